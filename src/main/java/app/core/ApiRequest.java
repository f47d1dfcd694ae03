/*
 * Sends portal API calls as Volley string requests whose parameters travel as a URL-encoded form
 * body. The four screen constructors only choose that screen's map (seriesInfoParams for
 * TvSeriesOneActivity, requestParams for the others) and pass it to the main constructor. The map
 * is stored by reference and copied only when Volley asks getParams for the body, so the screen
 * must fill it before the request is queued.
 */
package app.core;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dalvaria.meplayerib4k.HideCatActivity;
import com.dalvaria.meplayerib4k.HideMobileCatActivity;
import com.dalvaria.meplayerib4k.MoviesOneActivity;
import com.dalvaria.meplayerib4k.TvSeriesOneActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * A portal API request whose form fields (username, password, action, ...) are the given
 * parameters, or those the given screen put together just before making it.
 */
public class ApiRequest extends StringRequest {

    /**
     * The caller's map itself, not a copy; edits made before sending are seen.
     */
    private final Map<String, String> params;

    public ApiRequest(int method, String url, Map<String, String> params,
                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.params = params;
    }

    public ApiRequest(MoviesOneActivity activity, int method, String url,
                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The screen field is read once here, so if the screen later assigns a new map, this
        // request keeps the old one.
        this(method, url, activity.requestParams, listener, errorListener);
    }

    public ApiRequest(TvSeriesOneActivity activity, int method, String url,
                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(method, url, activity.seriesInfoParams, listener, errorListener);
    }

    public ApiRequest(HideCatActivity activity, int method, String url,
                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(method, url, activity.requestParams, listener, errorListener);
    }

    public ApiRequest(HideMobileCatActivity activity, int method, String url,
                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(method, url, activity.requestParams, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // Form encoding matches how Volley serialises the getParams map into the body.
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    /** A copy of the screen's parameters, or null (no form body) when it had none. */
    @Override
    public Map<String, String> getParams() {
        if (params == null) {
            return null;
        }
        return new HashMap<>(params);
    }
}
