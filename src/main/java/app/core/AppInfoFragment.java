/*
 * Picks a TV, tablet or mobile layout, then fills it from this package's PackageInfo, from
 * AppConfig and from LocaleHelper. All filling runs in one outer try. A failure at any step stops
 * the later fields from being set and leaves them as the layout defines them, and the inflated
 * view is still returned. The MAC lookups have their own inner try, so a failure there is logged
 * and does not reach the outer handler.
 */
package app.core;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.LocaleHelper;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.staff.faciltv.R;

/**
 * Shows the version name and code, AppConfig.deviceToken, and two device identifiers from LocaleHelper (the primary and secondary MAC).
 */
public class AppInfoFragment extends Fragment {
    public boolean isTablet;
    public DisplayMetrics displayMetrics;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        // densityDpi from these metrics feeds the TV check below; isTablet decides the layout only
        // when that check fails.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        int layoutId;
        if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
            layoutId = R.layout.fragment_app_info_tv;
        } else if (isTablet) {
            layoutId = R.layout.fragment_app_info;
        } else {
            layoutId = R.layout.fragment_app_info_mobile;
        }
        View view = inflater.inflate(layoutId, container, false);
        try {
            // Flag 0 asks for basic package data only; getPackageInfo declares
            // NameNotFoundException, which the outer catch absorbs.
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            TextView appVersion = (TextView) view.findViewById(R.id.app_version);
            TextView appVersionCode = (TextView) view.findViewById(R.id.app_versioncode);
            TextView appVersionInfo = (TextView) view.findViewById(R.id.appversioninfo);
            TextView appExpiry = (TextView) view.findViewById(R.id.app_expiry);
            // Concatenating with an empty string turns the int, or a null versionName or
            // deviceToken, into text; a null shows as the word null.
            appVersion.setText("" + versionName);
            appVersionCode.setText("" + versionCode);
            // The version name is appended straight after the resource string, with no separator
            // added here.
            appVersionInfo.setText(getResources().getString(R.string.current_application_version) + versionName);
            appExpiry.setText("" + AppConfig.deviceToken);
            TextView macIdPrimary = (TextView) view.findViewById(R.id.app_mac1);
            TextView macIdFallback = (TextView) view.findViewById(R.id.app_mac2);
            try {
                // getPrimaryMac is called up to three times, once per check and once for the text. Null or
                // empty falls back to the "no MAC id" string.
                if (LocaleHelper.getPrimaryMac(getActivity()) == null || LocaleHelper.getPrimaryMac(getActivity()).isEmpty()) {
                    macIdPrimary.setText(getResources().getString(R.string.no_macid_available));
                } else {
                    macIdPrimary.setText("" + LocaleHelper.getPrimaryMac(getActivity()));
                }

                // The secondary value follows the same null-or-empty rule as the primary, but its
                // lookup takes no Context.
                if (LocaleHelper.getSecondaryMac() == null || LocaleHelper.getSecondaryMac().isEmpty()) {
                    macIdFallback.setText(getResources().getString(R.string.no_macid_available));
                } else {
                    macIdFallback.setText("" + LocaleHelper.getSecondaryMac());
                }
            } catch (Exception e) {
                // A failure here leaves both MAC fields unset, while the version fields above are
                // already filled.
                e.printStackTrace();
            }
        } catch (Exception e2) {
        }
        return view;
    }
}
