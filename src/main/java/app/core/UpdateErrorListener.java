package app.core;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed update check is shown as "no update available".
 */
public class UpdateErrorListener implements Response.ErrorListener {

    public final UpdateFragment host;

    public UpdateErrorListener(UpdateFragment host) {
        this.host = host;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        host.showNoUpdate();
    }
}
