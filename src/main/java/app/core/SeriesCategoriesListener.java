/*
 * Reads a JSON array of category objects into the host screen's series name list, then lets that
 * screen build its lists. The constructor used decides which of the two host fields is set; the
 * other stays null, and each later step branches on the TV screen field first.
 */
package app.core;

import com.android.volley.Response;
import com.dalvaria.meplayerib4k.HideCatActivity;
import com.dalvaria.meplayerib4k.HideMobileCatActivity;

import org.json.JSONArray;

import java.util.Vector;

/**
 * Fills the category-hiding screen's series list from the get_series_categories reply, the last
 * of its three requests, then shows the three lists.
 */
public class SeriesCategoriesListener implements Response.Listener<String> {

    public final HideCatActivity hideCatActivity;
    public final HideMobileCatActivity hideMobileCatActivity;

    public SeriesCategoriesListener(HideCatActivity activity) {
        hideCatActivity = activity;
        hideMobileCatActivity = null;
    }

    public SeriesCategoriesListener(HideMobileCatActivity activity) {
        hideCatActivity = null;
        hideMobileCatActivity = activity;
    }

    @Override
    public void onResponse(String response) {
        try {
            // The mobile field is read only when the TV field is null, so exactly one host must
            // have been given.
            Vector<String> seriesCategories = hideCatActivity != null
                    ? hideCatActivity.seriesCategories : hideMobileCatActivity.seriesCategories;
            // Cleared before parsing, so a repeated reply replaces the names instead of appending;
            // a failure part way leaves only the names read so far.
            seriesCategories.clear();
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                // getString throws on an item without category_name, which ends the loop and skips
                // the list setup below.
                seriesCategories.add(jsonArray.getJSONObject(i).getString("category_name"));
            }
            if (hideCatActivity != null) {
                // The TV screen builds its adapters and then drops its connecting indicator; the
                // mobile screen only sets up its category lists.
                hideCatActivity.setupAdapters();
                hideCatActivity.hideConnectingIndicator();
            } else {
                hideMobileCatActivity.setupCategoryLists();
            }
        } catch (Exception e) {
            // After any parse error the lists are not set up, and the TV screen's connecting
            // indicator stays shown.
            e.printStackTrace();
        }
    }
}
