package app.core;

import android.widget.ImageView;

/**
 * Makes the twelve wallpaper thumbnails focusable and clickable again, after disableImageFocus
 * took them out while the focus went back to the settings menu.
 */
public class Refresh implements Runnable {

    public final ChangeBackgroundFragment host;

    public Refresh(ChangeBackgroundFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        try {
            ImageView[] images = {host.bgImage1, host.bgImage2, host.bgImage3, host.bgImage4,
                    host.bgImage5, host.bgImage6, host.bgImage7, host.bgImage8, host.bgImage9,
                    host.bgImage10, host.bgImage11, host.bgImage12};
            for (ImageView image : images) {
                image.setFocusable(true);
                image.setClickable(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
