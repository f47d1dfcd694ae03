/*
 * Handles a click on a season row in a TvSeriesMobileDetailActivity. It reads the season number
 * from the row's text, stores it as the selected season, and refills the activity's episode list
 * from ChannelRepository.seasons. It then tells the episode adapter to redraw. The activity is
 * reached through the SeasonListLoader passed to the constructor.
 */
package app.core;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.core.model.Season;

import com.dalvaria.meplayerib4k.TvSeriesMobileDetailActivity;
import com.staff.faciltv.R;

public class SeasonClickListener2 implements  AdapterView.OnItemClickListener {

    public final TvSeriesMobileDetailActivity.SeasonListLoader outer;

    public SeasonClickListener2(TvSeriesMobileDetailActivity.SeasonListLoader outer) {
        this.outer = outer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Log.d("MoviesVivaDramaDetailAc", "onItemSelected: called...");
            // The season number is taken from the row's visible text, not from the position
            // argument, so the text must parse as an integer.
            TextView seasonTextView = (TextView) view.findViewById(R.id.season_number);
            String seasonString = seasonTextView.getText().toString().trim();
            outer.activity.selectedSeason = Integer.parseInt(seasonString);
            // The list is cleared before the lookup. A parse failure leaves it untouched, but an
            // exception from the lookup or its episodes is caught after the clear and leaves the
            // list empty.
            outer.activity.episodeList.clear();
            Season seasonInfo = ChannelRepository.seasons.get(outer.activity.selectedSeason);
            for (int i = 0; i < seasonInfo.episodes.size(); i++) {
                outer.activity.episodeList.add(seasonInfo.episodes.get(i));
            }
            // Notifying the adapter is what makes the refilled list appear; changing episodeList
            // alone does not redraw the view.
            outer.activity.episodeAdapter.notifyDataSetChanged();
            outer.activity.episodeListView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
