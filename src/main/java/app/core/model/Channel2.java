package app.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One entry of an M3U playlist: its #EXTINF name, its tvg-logo ("" when absent) and its stream
 * URL. M3uPlaylistLoader files each entry by name in the map of its section, and the screens find
 * favourites and history entries there by name.
 */
public class Channel2 {
    public String name;
    public String url;
    public String logo;

    /** Live entries by name. */
    public static Map<String, Channel2> byName = new HashMap<String, Channel2>();
    /** Movie entries by name. */
    public static Map<String, Channel2> channelsByKey = new HashMap<String, Channel2>();
    /** Series entries by name. */
    public static Map<String, Channel2> byId = new HashMap<String, Channel2>();
}
