package app.core;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Reads the update server's reply. An empty reply, "[]" or an HTML page means no update;
 * otherwise its "file" is the APK to download and the update button is shown.
 */
public class UpdateResponseListener implements Response.Listener<String> {

    public final UpdateFragment host;

    public UpdateResponseListener(UpdateFragment host) {
        this.host = host;
    }

    @Override
    public void onResponse(String response) {
        try {
            if (response.trim().equals("[]") || response.isEmpty() || response.startsWith("<!DOCTYPE")) {
                host.showNoUpdate();
                return;
            }
            host.downloadUrl = new JSONObject(response).getString("file");
            host.showUpdateAvailable();
        } catch (Exception e) {
            e.printStackTrace();
            host.showNoUpdate();
        }
    }
}
