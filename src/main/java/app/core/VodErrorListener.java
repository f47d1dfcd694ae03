package app.core;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error listener of the requests whose failure is only logged: the screen keeps what it shows.
 */
public class VodErrorListener implements Response.ErrorListener {

    public final Context host;

    public VodErrorListener(Context host) {
        this.host = host;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d(host.getClass().getSimpleName(), "Volley error : " + error);
    }
}
