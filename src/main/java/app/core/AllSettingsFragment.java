/*
 * Shows a settings page with one button that opens the system Settings screen. onCreateView
 * chooses among three layouts: a TV layout when HomeActivity.isAndroidTv accepts the UI mode
 * service and screen density, otherwise a tablet or mobile layout picked by the isTablet boolean
 * resource. A D-pad left press on the button asks the host SettingActivity to focus its settings
 * list.
 */
package app.core;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.SettingActivity;
import com.staff.faciltv.R;

public class AllSettingsFragment extends Fragment {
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
        // displayMetrics must be filled before the TV check below, which reads its densityDpi;
        // isTablet matters only when that check fails.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        int layout;
        if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi))
            layout = R.layout.fragment_all_settings_tv;
        else if (isTablet)
            layout = R.layout.fragment_all_settings;
        else
            layout = R.layout.fragment_all_settings_mobile;
        View view = inflater.inflate(layout, container, false);
        Button openAllSettingsButton = (Button) view.findViewById(R.id.open_all_settings_btn);
        openAllSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
            }
        });
        openAllSettingsButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ((SettingActivity) getActivity()).focusSettingsList();
                }
                // Returning false even after moving focus lets the key event continue to default
                // handling.
                return false;
            }
        });
        return view;
    }
}
