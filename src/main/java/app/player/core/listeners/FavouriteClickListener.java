package app.player.core.listeners;

import android.view.View;
import android.widget.Toast;

import app.core.AppConfig;

import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxIjkNormalTvPlayerActivity;
import com.staff.faciltv.R;

/**
 * The live screen's favourite button: adds the playing channel to the favourites, or removes it.
 * A removal sets keepSelection so the next exitFullscreen keeps the list where it is. The
 * favourite names are then rebuilt and the list redrawn; the button label is refreshed unless
 * the history list is showing.
 */
public class FavouriteClickListener implements View.OnClickListener {

    public final M3uTvBoxIjkNormalTvPlayerActivity activity;

    public FavouriteClickListener(M3uTvBoxIjkNormalTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            if (activity.currentChannel == null || M3uTvBoxIjkNormalTvPlayerActivity.fs == null) {
                return;
            }
            String key = AppConfig.activePortalUrl + activity.currentChannel.name;
            if (M3uTvBoxIjkNormalTvPlayerActivity.fs.getList().contains(key)) {
                M3uTvBoxIjkNormalTvPlayerActivity.fs.remove(key);
                activity.keepSelection = true;
                Toast.makeText(activity.getApplicationContext(),
                        activity.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_SHORT).show();
            } else {
                M3uTvBoxIjkNormalTvPlayerActivity.fs.add(key);
                Toast.makeText(activity.getApplicationContext(),
                        activity.getResources().getString(R.string.added_to_favourites), Toast.LENGTH_SHORT).show();
            }
            activity.updateFavouriteChIdsList("yes");
            if (!activity.showingHistory && activity.favouriteButton != null) {
                activity.favouriteButton.setText(activity.getResources().getString(
                        M3uTvBoxIjkNormalTvPlayerActivity.fs.getList().contains(key)
                                ? R.string.remove_from_favourites : R.string.add_to_favourite));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
