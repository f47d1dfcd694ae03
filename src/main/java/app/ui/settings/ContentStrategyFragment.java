/*
 * Lets the user choose between two content loading modes, stored as "loadonruntime" or
 * "loadallinone" under key "contenttype" in the private preferences file "sortContentPreferences".
 * onCreateView chooses a TV, tablet or mobile layout and checks the box for the saved mode. It
 * attaches listeners that persist a choice, show a restart-recommended toast and keep the two
 * boxes mutually exclusive. Left D-pad presses on either box call focusSettingsList on the hosting
 * SettingActivity.
 */
package app.ui.settings;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.SettingActivity;
import com.staff.faciltv.R;

public class ContentStrategyFragment extends Fragment {


    /**
     * Refilled from the default display in each onCreateView; its densityDpi feeds the TV check.
     */
    public DisplayMetrics displayMetrics;
    public boolean isTablet;


    public ContentStrategyFragment() {

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);

        View view;
        // TV is tested before the tablet flag, so this order decides which layout wins when both
        // conditions hold.
        if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
            view = inflater.inflate(R.layout.fragment_content_strategy_androidtv, container, false);
        } else if (isTablet) {
            view = inflater.inflate(R.layout.fragment_content_strategy, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_content_strategy_mobile, container, false);
        }
        try {
            final CheckBox p1_checkbox = (CheckBox) view.findViewById(R.id.p1_checkbox);
            final CheckBox p2_checkbox = (CheckBox) view.findViewById(R.id.p2_checkbox);

            SharedPreferences mPreferencescache = getActivity().getSharedPreferences("sortContentPreferences", Context.MODE_PRIVATE);
            // Defaults to "loadallinone", so p2 starts checked until the user saves a choice; a
            // stored value matching neither mode leaves both boxes unchecked.
            String contentType = mPreferencescache.getString("contenttype", "loadallinone");

            if (contentType.equals("loadonruntime")) {
                p1_checkbox.setChecked(true);
            }

            if (contentType.equals("loadallinone")) {
                p2_checkbox.setChecked(true);
            }


            // Only the key-down of D-pad left triggers the call; returning false lets the event
            // continue to normal handling afterwards.
            p1_checkbox.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        ((SettingActivity)getActivity()).focusSettingsList();
                    }
                    return false;
                }
            });
            p2_checkbox.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        ((SettingActivity)getActivity()).focusSettingsList();
                    }
                    return false;
                }
            });

            // The box has already toggled itself when this runs, so the explicit setChecked(true)
            // keeps a second click on a checked box from clearing it; the preference is committed
            // synchronously before the toast is shown.
            p1_checkbox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    SharedPreferences mPreferencesadjust = getActivity().getSharedPreferences("sortContentPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor mEditoradjust = mPreferencesadjust.edit();
                    mEditoradjust.putString("contenttype", "loadonruntime");
                    mEditoradjust.commit();

                    // Nothing in this fragment applies the new mode right away; the long toast
                    // recommends a restart instead.
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_restart_your_app_to_apply_changes_recommended), Toast.LENGTH_LONG).show();

                    p1_checkbox.setChecked(true);
                    if (p2_checkbox.isChecked()) {
                        p2_checkbox.setChecked(false);
                    }
                }
            });

            // Same steps as the p1 listener but with "loadallinone", ending with p2 checked and p1
            // cleared.
            p2_checkbox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SharedPreferences mPreferencesadjust = getActivity().getSharedPreferences("sortContentPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor mEditoradjust = mPreferencesadjust.edit();
                    mEditoradjust.putString("contenttype", "loadallinone");
                    mEditoradjust.commit();
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_restart_your_app_to_apply_changes_recommended), Toast.LENGTH_LONG).show();

                    p2_checkbox.setChecked(true);
                    if (p1_checkbox.isChecked()) {
                        p1_checkbox.setChecked(false);
                    }
                }
            });
        }
        catch (Exception ex)
        {
            // Errors after inflation are printed and swallowed, so the view is still returned even
            // if some listeners were not attached.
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
