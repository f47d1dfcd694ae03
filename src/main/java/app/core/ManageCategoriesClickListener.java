/*
 * Click handler on the hide-category fragment that picks a management screen by device type.
 * HideCatActivity opens when the fragment reports a tablet, or when HomeActivity judges the device
 * an Android TV from its UI mode and screen density; HideMobileCatActivity opens otherwise.
 */
package app.core;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dalvaria.meplayerib4k.HideCatActivity;
import com.dalvaria.meplayerib4k.HideMobileCatActivity;
import com.dalvaria.meplayerib4k.HomeActivity;

/**
 * Opens category management: the checkbox screen on TVs and tablets, the lock-icon screen on
 * phones.
 */
public class ManageCategoriesClickListener implements View.OnClickListener {

    public final HideCategoryFragment host;

    public ManageCategoriesClickListener(HideCategoryFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        // Any failure, such as getActivity returning null on a detached fragment, is printed, and
        // the click then does nothing.
        try {
            UiModeManager uiModeManager = (UiModeManager) host.getActivity().getSystemService(Context.UI_MODE_SERVICE);
            boolean largeScreen = host.isTablet
                    || HomeActivity.isAndroidTv(uiModeManager, host.displayMetrics.densityDpi);
            host.startActivity(new Intent(host.getActivity(),
                    largeScreen ? HideCatActivity.class : HideMobileCatActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
