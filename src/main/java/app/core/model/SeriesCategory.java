package app.core.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/** A portal series category (an item of get_series_categories) with the series filed into it. */
public class SeriesCategory {
    public String categoryId;
    public String categoryName;
    public Vector<SeriesItem> seriesList = new Vector<SeriesItem>();

    /** Categories by id. */
    public static Map<String, SeriesCategory> categories = new HashMap<String, SeriesCategory>();

    public String getCategoryName() {
        return categoryName;
    }
}
