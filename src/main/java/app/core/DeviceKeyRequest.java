package app.core;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalvaria.meplayerib4k.InstructionsActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts the device-key request body as JSON to the activation server.
 */
public class DeviceKeyRequest extends JsonObjectRequest {

    /** The activation screen passes itself; the request needs nothing of it. */
    public DeviceKeyRequest(InstructionsActivity activity, int method, String url, JSONObject body,
                            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
    }
}
