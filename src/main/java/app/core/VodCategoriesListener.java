/*
 * Reads a JSON array of category objects into the host screen's VOD name list and then hands
 * control to that screen's series loading, which chains the requests in order. Each constructor
 * sets one host field and leaves the other null; every step picks its branch by testing the TV
 * screen field.
 */
package app.core;

import com.android.volley.Response;
import com.dalvaria.meplayerib4k.HideCatActivity;
import com.dalvaria.meplayerib4k.HideMobileCatActivity;

import org.json.JSONArray;

import java.util.Vector;

/**
 * Fills the category-hiding screen's VOD list from the get_vod_categories reply, then starts the
 * series request. If the reply does not parse, the series request is not made.
 */
public class VodCategoriesListener implements Response.Listener<String> {

    public final HideCatActivity hideCatActivity;
    public final HideMobileCatActivity hideMobileCatActivity;

    public VodCategoriesListener(HideCatActivity activity) {
        hideCatActivity = activity;
        hideMobileCatActivity = null;
    }

    public VodCategoriesListener(HideMobileCatActivity activity) {
        hideCatActivity = null;
        hideMobileCatActivity = activity;
    }

    @Override
    public void onResponse(String response) {
        try {
            Vector<String> vodCategories = hideCatActivity != null
                    ? hideCatActivity.vodCategories : hideMobileCatActivity.vodCategories;
            // Cleared first, so a new reply replaces earlier names rather than adding to them.
            vodCategories.clear();
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                // An item without category_name throws here, ending the loop before
                // loadSeriesCategories is reached.
                vodCategories.add(jsonArray.getJSONObject(i).getString("category_name"));
            }
            if (hideCatActivity != null) {
                // The TV screen's series load is a static method taking the screen; the mobile one
                // is an instance method.
                HideCatActivity.loadSeriesCategories(hideCatActivity);
            } else {
                hideMobileCatActivity.loadSeriesCategories();
            }
        } catch (Exception e) {
            // Parse errors are only printed; the VOD list keeps whatever names were added before
            // the failure.
            e.printStackTrace();
        }
    }
}
