package app.core.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/** A group-title of the movie entries of an M3U playlist, with its entries in playlist order. */
public class CategoryItem {
    public String name;
    public Vector<Channel2> channels = new Vector<Channel2>();

    /** The movie groups by name, so M3uPlaylistLoader files each entry into its group. */
    public static Map<String, CategoryItem> items = new HashMap<String, CategoryItem>();
}
