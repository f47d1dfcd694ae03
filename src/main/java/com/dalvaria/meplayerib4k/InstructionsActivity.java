/*
 * Shows the device's MAC address and fetches a device key for it from the auth endpoint. onCreate
 * picks a TV, tablet or phone layout, paints the background and reads the first MAC address into
 * macAddress. It then sends an encrypted {mac_address, app_type} body through DeviceKeyRequest,
 * whose callback and error listener receive this activity. If building that request throws,
 * fetchServerUrl asks domainUrlEndpoint for a server URL, and requestDeviceKey posts the same body
 * there and shows the decrypted device_key; the OK button moves to HomeActivity in a fresh task.
 */
package com.dalvaria.meplayerib4k;

import app.util.LocaleHelper;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import app.network.RequestQueueSingleton;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.core.AppConfig;
import app.core.CryptoUtil;
import app.core.DeviceInfo;
import app.core.DeviceKeyCallback;
import app.core.DeviceKeyErrorListener;
import app.core.DeviceKeyRequest;
import com.staff.faciltv.R;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InstructionsActivity extends AppCompatActivity {
    public TextView deviceIdText, deviceKeyText;
    public Button okButton;
    public RelativeLayout topLayout;
    public boolean isTablet;
    public DisplayMetrics displayMetrics;
    /**
     * Empty until onCreate reads an address. If no address can be read it stays empty, and the key
     * request then sends an empty mac_address.
     */
    public String macAddress = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("InstructionsActivity", new StringBuilder("onCreate: ").append(isTablet).append(" ").append(displayMetrics.densityDpi).append(" ").append(displayMetrics.density).append(" ").append(displayMetrics.widthPixels).append(" ").append(displayMetrics.heightPixels).toString());
        // The TV layout wins over the tablet layout, and the tablet layout over the phone one. The
        // TV check uses the UI mode service and the density read just above, so displayMetrics
        // must be filled first.
        setContentView(HomeActivity.isAndroidTv((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi) ? R.layout.activity_instructions_tv : isTablet ? R.layout.activity_instructions : R.layout.activity_instructions_mobile);

        try {
            //set background image
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // The settings colour shows while loading or on failure, and the image replaces it
            // once ready. Glide skips the memory cache for this drawable but still caches it on
            // disk.
            Glide.with(this)
                    .load(R.drawable.settings_back11)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new CustomTarget() {
                        @Override
                        public void onResourceReady(Object resource, @Nullable Transition transition) {
                            Drawable resource1 = (Drawable) resource;
                            topLayout.setBackground(resource1);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(InstructionsActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(InstructionsActivity.this, R.color.colorSettingBackground));
                        }
                    });
        } catch (Exception ex) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            ex.printStackTrace();
        }
        // Here the window flags are set after setContentView; tablets also hide the system bars
        // and the action bar.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            if (getActionBar() != null) {
                getActionBar().hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        ((TextView) findViewById(R.id.settings_text)).setTypeface(Typeface.createFromAsset(getAssets(), "santor.otf"));

        deviceIdText = (TextView) findViewById(R.id.device_id);
        deviceKeyText = (TextView) findViewById(R.id.device_key);
        okButton = (Button) findViewById(R.id.ok_button);

        try {
            // Both branches take the first address. The encoded form replaces each ':' with "%3A",
            // so "00:1A" becomes "00%3A1A". An empty array throws on addresses[0], the exception
            // is caught, and macAddress stays empty.
            String[] addresses = DeviceInfo.getMacAddresses(this);
            if (addresses.length > 1) {
                DeviceInfo.setEncodedMacAddress(addresses[0].replace(":", "%3A"));
                macAddress = addresses[0];
            } else {
                macAddress = addresses[0];
                DeviceInfo.setEncodedMacAddress(addresses[0].replace(":", "%3A"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        deviceIdText.setText(macAddress);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(InstructionsActivity.this, HomeActivity.class);
                    i.putExtra("playlist", "yes");
                    // NEW_TASK together with CLEAR_TASK removes this activity and the rest of its
                    // task, so Back from HomeActivity does not return here.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // The body is {"data": X}, where X is the JSON {mac_address, app_type} after
        // CryptoUtil.decryptHandy with AppConfig.keyPattern.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mac_address", macAddress);
            jsonObject.put("app_type", AppConfig.platformName);
            String encrypted = CryptoUtil.decryptHandy(AppConfig.keyPattern, jsonObject.toString());
            JSONObject requestBody = new JSONObject();
            requestBody.put("data", encrypted);

            // The first attempt uses the configured base URL, with a 9-second timeout, one retry
            // and no growth of the timeout between tries.
            final String url = AppConfig.baseUrl + AppConfig.authPath;
            RequestQueue requestQueue = RequestQueueSingleton.getInstance(this).getRequestQueue();
            Request request = new DeviceKeyRequest(this,Request.Method.POST,
                    url,
                    requestBody,
                    new DeviceKeyCallback(this),
                    new DeviceKeyErrorListener(this));

            request.setRetryPolicy(new DefaultRetryPolicy(9000, 1, 1.0f));
            request.setShouldCache(false); // Disable caching
            requestQueue.add(request);
        } catch (Exception e) {
            // Only a failure while building or queuing the request falls back to looking up the
            // server URL; network errors go to DeviceKeyErrorListener instead.
            fetchServerUrl();
            e.printStackTrace();
        }
    }

    /**
     * GETs domainUrlEndpoint, expects a JSON object with a "url" field, and requests the device
     * key at that value plus authPath. For example, a reply {"url": U} leads to a POST to U +
     * authPath. Errors and a reply without "url" are only printed, so no key is requested.
     */
    public final void fetchServerUrl() {
        try {
            RequestQueue requestQueue = RequestQueueSingleton.getInstance(this).getRequestQueue();
            StringRequest stringRequest = new StringRequest(Request.Method.GET, AppConfig.domainUrlEndpoint,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                startDeviceKeyRequest(InstructionsActivity.this, obj.getString("url") + AppConfig.authPath);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    /**
     * Static entry point that forwards to fetchServerUrl on the given activity.
     */
    public static void startServerUrlFetch(InstructionsActivity context) {
        context.fetchServerUrl();
    }

    /**
     * Static entry point that forwards to requestDeviceKey on the given activity with the full
     * URL.
     */
    public static void startDeviceKeyRequest(InstructionsActivity context, String url) {
        context.requestDeviceKey(url);
    }

    /**
     * Builds the same encrypted body as onCreate and POSTs it as JSON to url. The reply must look
     * like {"data": ...}: data is decrypted with CryptoUtil.decryptString and the same key
     * pattern, then parsed as JSON, and its device_key is shown. Any failure is printed and leaves
     * the key text unchanged.
     */
    public final void requestDeviceKey(String url) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mac_address", macAddress);
            jsonObject.put("app_type", AppConfig.platformName);
            String encrypted = CryptoUtil.decryptHandy(AppConfig.keyPattern, jsonObject.toString());
            JSONObject requestBody = new JSONObject();
            requestBody.put("data", encrypted);

            RequestQueue requestQueue = RequestQueueSingleton.getInstance(InstructionsActivity.this).getRequestQueue();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, requestBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String encrypted = response.getString("data");
                                String decryptedString = CryptoUtil.decryptString(AppConfig.keyPattern, encrypted);
                                JSONObject obj1 = new JSONObject(decryptedString);
                                deviceKeyText.setText(obj1.getString("device_key"));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // The JSON body is sent with an explicit UTF-8 JSON content type.
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };
            // Same 9-second timeout and single retry as the first device-key request.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    9000,
                    1,
                    1.0f));
            jsonObjectRequest.setShouldCache(false);
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
