/*
 * Handles a tap on a season row by reading the season number from the row's text and storing it as
 * the activity's selected season. It then refills the activity's episode list from the matching
 * ChannelRepository.seasons entry. Next it notifies either the TV or the mobile episode adapter,
 * depending on HomeActivity.isAndroidTv, and invalidates the episode list view.
 */
package app.core;

import android.app.UiModeManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.core.model.Season;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.TvSeriesMobileDetailActivity;
import com.staff.faciltv.R;

public class SeasonClickListener implements AdapterView.OnItemClickListener {
 public final TvSeriesMobileDetailActivity.SeasonListLoader detailListener;
 public final UiModeManager uiModeManager;

 public SeasonClickListener(TvSeriesMobileDetailActivity.SeasonListLoader detailListener, UiModeManager uiModeManager) {
  this.detailListener = detailListener;
  this.uiModeManager = uiModeManager;
 }

 @Override // android.widget.AdapterView.OnItemClickListener
 public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
  try {
   TextView textView = (TextView) view.findViewById(R.id.season_number);
   // Text that is not a number throws here and goes to the catch below before the episode list is
   // touched.
   this.detailListener.activity.selectedSeason = Integer.parseInt(textView.getText().toString().trim());
   // The list is cleared before the season lookup, so a lookup that fails leaves it empty and no
   // adapter is notified.
   this.detailListener.activity.episodeList.clear();
   Season seasonInfo = ChannelRepository.seasons.get(this.detailListener.activity.selectedSeason);
   for (int i2 = 0; i2 < seasonInfo.episodes.size(); i2++) {
    this.detailListener.activity.episodeList.add(seasonInfo.episodes.get(i2));
   }
   ((HomeActivity.isAndroidTv(uiModeManager, this.detailListener.activity.displayMetrics.densityDpi) ? this.detailListener.activity.tvEpisodeAdapter : this.detailListener.activity.episodeAdapter)).notifyDataSetChanged();
   this.detailListener.activity.episodeListView.invalidate();
  } catch (Exception e) {
   e.printStackTrace();
  }
 }
}
