package app.core;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvaria.meplayerib4k.InstructionsActivity;

/**
 * When the device-key request fails, asks the domain endpoint for another server and repeats the
 * request there.
 */
public class DeviceKeyErrorListener implements Response.ErrorListener {

    public final InstructionsActivity activity;

    public DeviceKeyErrorListener(InstructionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        InstructionsActivity.startServerUrlFetch(activity);
    }
}
