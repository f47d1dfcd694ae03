/*
 * Offers two live screen styles, stored as "Livescreenclassic" (lite box) or "Livescreennormal"
 * (general box) under key "Livemainscreen" in the private preferences file
 * "LiveScreenPreferences". onCreateView picks a TV, tablet or mobile layout and wires D-pad
 * listeners that call focusSettingsList on the hosting SettingActivity. It then checks the box for
 * the saved style. Click listeners save a style immediately and keep the two boxes mutually
 * exclusive, with no toast shown.
 */
package app.ui.settings;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.SettingActivity;
import com.staff.faciltv.R;

public class LiveScreenFragment extends Fragment {

    /**
     * Refilled on each onCreateView from the default display, for the density used in the TV
     * check.
     */
    public DisplayMetrics displayMetrics;
    public boolean isTablet;

    public LiveScreenFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Remains null, and is returned as such, if an exception occurs before any layout is
        // inflated.
        View view = null;
        try {
            isTablet = getResources().getBoolean(R.bool.isTablet);
            displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);


            // TV is checked before isTablet, so that order decides the layout when both conditions
            // hold.
            if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
                view = inflater.inflate(R.layout.fragment_change_live_screen_tv, container, false);
            } else if (isTablet) {
                view = inflater.inflate(R.layout.fragment_change_live_screen, container, false);
            } else {
                view = inflater.inflate(R.layout.fragment_change_live_screen_mobile, container, false);
            }

            final CheckBox lite_checkbox = (CheckBox) view.findViewById(R.id.lite_checkbox);
            final CheckBox general_checkbox = (CheckBox) view.findViewById(R.id.general_checkbox);
            // The lite box responds to both D-pad left and up, while the general box responds to
            // up only; each call happens on ACTION_DOWN, and returning false lets default handling
            // continue.
            lite_checkbox.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((SettingActivity) getActivity()).focusSettingsList();
                    }

                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((SettingActivity) getActivity()).focusSettingsList();
                    }
                    return false;
                }
            });

            // There is no left handling here, so D-pad left on the general box gets only the
            // default focus movement.
            general_checkbox.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((SettingActivity) getActivity()).focusSettingsList();
                    }
                    return false;
                }
            });

            SharedPreferences mPreferencesscreen = getActivity().getSharedPreferences("LiveScreenPreferences", Context.MODE_PRIVATE);
            // Defaults to "Livescreenclassic", as HomeActivity reads an unset value, so the lite box
            // starts checked before any choice is saved. An unknown value leaves both unchecked.
            String screentype = mPreferencesscreen.getString("Livemainscreen", "Livescreenclassic");
            // Logs the resolved value, including the default, each time the view is created.
            Log.d("FragmentChangeLiveScree", "onCreateView: " + screentype);
            // setChecked does not fire click listeners, so restoring the saved state writes
            // nothing back to the preferences.
            if (screentype.equals("Livescreenclassic")) {
                lite_checkbox.setChecked(true);
            }

            if (screentype.equals("Livescreennormal")) {
                general_checkbox.setChecked(true);
            }

            // By the time this runs the CheckBox has toggled itself, so setChecked(true) below
            // keeps a second click on the checked box from leaving it cleared; the commit is
            // synchronous.
            lite_checkbox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    /*经典模式*/
                    SharedPreferences mPreferencesfocus = getActivity().getSharedPreferences("LiveScreenPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor meditorfocus = mPreferencesfocus.edit();
                    meditorfocus.putString("Livemainscreen", "Livescreenclassic");
                    meditorfocus.commit();
                    lite_checkbox.setChecked(true);

                    if (general_checkbox.isChecked()) {
                        general_checkbox.setChecked(false);
                    }
                }
            });

            // Same sequence for "Livescreennormal", leaving general checked and lite cleared.
            general_checkbox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    /*普通模式*/
                    SharedPreferences mPreferencesfocus = getActivity().getSharedPreferences("LiveScreenPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor meditorfocus = mPreferencesfocus.edit();
                    meditorfocus.putString("Livemainscreen", "Livescreennormal");
                    meditorfocus.commit();
                    general_checkbox.setChecked(true);

                    if (lite_checkbox.isChecked()) {
                        lite_checkbox.setChecked(false);
                    }
                }
            });

        } catch (Exception ex) {
            // Any failure, inflation included, is printed and swallowed; the result may be null or
            // a view missing some listeners.
            ex.printStackTrace();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");

        }
    }
}
