/*
 * Opens the live screen's search dialog by calling showSearchDialog on the activity it was built
 * with. It keeps no state of its own.
 */
package app.player.core.listeners;

import android.view.View;

import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxIjkNormalTvPlayerActivity;

/**
 * The live screen's search button: opens the search dialog.
 */
public class SearchClickListener implements View.OnClickListener {

    public final M3uTvBoxIjkNormalTvPlayerActivity activity;

    public SearchClickListener(M3uTvBoxIjkNormalTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showSearchDialog();
    }
}
