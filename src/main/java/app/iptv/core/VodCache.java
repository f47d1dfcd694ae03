package app.iptv.core;

import java.util.List;
import java.util.Vector;

/**
 * The Stalker-style portal VOD state the player walks: the loaded items of the open category, the
 * item and category being played, and the series whose episodes are stepped through.
 */
public class VodCache {
    public static Vector<VodItem> items = new Vector<VodItem>();
    public static VodItem selectedItem;
    public static VodCategory selectedCategory;
    public static VodItem selectedSeries;

    /** Appends a loaded page. */
    public static void addItems(List<VodItem> page) {
        if (page != null) {
            items.addAll(page);
        }
    }
}
