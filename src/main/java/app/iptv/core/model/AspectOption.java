package app.iptv.core.model;

/**
 * A row of the player's aspect dialog: a resize mode (ExoPlayer screen) or a ratio such as 16:9
 * (VLC screen), and the selected row's position (-1 when this row is not the chosen one).
 */
public class AspectOption {
    public int mode;
    public String ratio;
    public int selected = -1;

    public AspectOption(int mode, int selected) {
        this.mode = mode;
        this.selected = selected;
    }

    public AspectOption(String ratio) {
        this.ratio = ratio;
    }
}
