package app.core;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalvaria.meplayerib4k.SettingActivity;

import org.json.JSONObject;

/**
 * Reads the settings screen's remote background reply. When its JSON has a "back" image URL, the
 * image is loaded into SettingBackgroundTarget; otherwise the background stays as it is.
 */
public class SettingBackgroundLoader implements Response.Listener<String> {

    public final SettingActivity settingActivity;

    public SettingBackgroundLoader(SettingActivity settingActivity) {
        this.settingActivity = settingActivity;
    }

    @Override
    public void onResponse(String response) {
        if (response == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("back")) {
                Glide.with(settingActivity).load(jsonObject.getString("back")).skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(new SettingBackgroundTarget(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
