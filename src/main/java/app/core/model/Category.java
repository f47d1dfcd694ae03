package app.core.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/** A portal VOD category (an item of get_vod_categories) with the movies Movie.parse files into it. */
public class Category {
    public String categoryId;
    public String categoryName;
    public Vector<Movie> movies = new Vector<Movie>();

    /** Categories by id. */
    public static Map<String, Category> categories = new HashMap<String, Category>();
}
