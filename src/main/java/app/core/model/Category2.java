package app.core.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A portal live category (an item of get_live_categories) with the streams Channel.parse files
 * into it. Both live chains of HomeActivity keep their categories here by id, and list the visible
 * ones in ChannelRepository.liveCategories, where the live screen reads them.
 */
public class Category2 {
    public String categoryId;
    public String categoryName;
    public String parentId;
    /** Place in the list: Favourite 1, History 2, server categories from 3. */
    public int order;
    public Vector<Channel> channels = new Vector<Channel>();

    /** Categories by id. */
    public static Map<String, Category2> categories = new HashMap<String, Category2>();

    public Category2() {
    }

    public Category2(String categoryId, String categoryName, String parentId, int order) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.parentId = parentId;
        this.order = order;
    }

    public Vector<Channel> getChannels() {
        return channels;
    }

    public static Category2 fromJson(JSONObject object, int order) {
        Category2 category = new Category2(object.optString("category_id"), object.optString("category_name"),
                object.optString("parent_id"), order);
        categories.put(category.categoryId, category);
        return category;
    }
}
