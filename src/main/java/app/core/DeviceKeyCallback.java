/*
 * Handles a Volley response whose "data" field holds an encrypted JSON document. It decrypts that
 * field with CryptoUtil and AppConfig.keyPattern, shows the device key and QR URL in the
 * InstructionsActivity, and then loads a QR page for both values into the activity's web view.
 * Work stops at the first failing step, and any updates made before it stay on screen.
 */
package app.core;

import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.Response;
import com.dalvaria.meplayerib4k.InstructionsActivity;
import com.staff.faciltv.R;

import org.json.JSONObject;

public class DeviceKeyCallback implements Response.Listener {

    public final InstructionsActivity activity;

    public DeviceKeyCallback(InstructionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object result) {
        // This cast sits outside the try block, so a payload that is not a JSONObject throws
        // ClassCastException to the caller instead of being printed.
        JSONObject jSONObject = (JSONObject) result;
        try {
            String decrypted = CryptoUtil.decryptString(AppConfig.keyPattern, jSONObject.getString("data"));
            JSONObject response = new JSONObject(decrypted);
            activity.deviceKeyText.setText(response.getString("device_key"));
            ((TextView) activity.findViewById(R.id.playlist_url)).setText(response.getString("qr_url"));
            // Each value is URI-encoded on its own before they are joined with a literal pipe, so
            // a pipe inside either value is sent encoded and cannot be mistaken for the separator.
            String str_q = "https://qr-portal.example/QR/?url=" + Uri.encode(response.getString("qr_url")) + "|" + Uri.encode(response.getString("device_key"));
            WebView webView = (WebView) activity.findViewById(R.id.webview_main);
            webView.loadUrl(str_q);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
