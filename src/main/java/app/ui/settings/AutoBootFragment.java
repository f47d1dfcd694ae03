/*
 * Shows a two-option settings screen that stores a yes/no auto-boot choice under key
 * "currentbootornot" in the private preferences file "setautobootoption". onCreateView picks one
 * of three layouts by device type and checks the box matching the stored value. It then wires both
 * boxes so that a click saves that box's value and clears the other box, keeping the two mutually
 * exclusive. A D-pad left press on either box calls focusSettingsList on the hosting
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

import androidx.fragment.app.Fragment;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.SettingActivity;
import com.staff.faciltv.R;

public class AutoBootFragment extends Fragment {

    /**
     * Refilled from the default display on every onCreateView; only densityDpi is read, as input
     * to the TV test.
     */
    public DisplayMetrics displayMetrics;
    /**
     * Read from the R.bool.isTablet resource, so it takes whichever variant of that resource the
     * current configuration selects.
     */
    public boolean isTablet;

    public AutoBootFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        View view;
        // The TV test runs first, so a device that passes it gets the TV layout even when isTablet
        // is true; only non-TV devices reach the tablet or mobile branch.
        if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
            view = inflater.inflate(R.layout.fragment_auto_boot_up_tv, container, false);
        } else if (isTablet) {
            view = inflater.inflate(R.layout.fragment_auto_boot_up, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_auto_boot_up_mobile, container, false);
        }
        // Inflation sits outside this try, so only lookup and wiring failures are caught; they are
        // printed and the inflated view is still returned, possibly without listeners.
        try {
            final CheckBox p1_checkbox = (CheckBox) view.findViewById(R.id.p1_checkbox);
            final CheckBox p2_checkbox = (CheckBox) view.findViewById(R.id.p2_checkbox);
            SharedPreferences sharedPreferencesautoboot = getActivity().getSharedPreferences("setautobootoption", Context.MODE_PRIVATE);
            // The default is the empty string, so before any choice is saved neither box starts
            // checked; any value other than "setyes" or "setno" likewise leaves both unchecked.
            String getbootornot = sharedPreferencesautoboot.getString("currentbootornot", "");
            if (getbootornot.equals("setyes")) {
                p1_checkbox.setChecked(true);
            }
            if (getbootornot.equals("setno")) {
                p2_checkbox.setChecked(true);
            }

            // Only the ACTION_DOWN of D-pad left triggers the call, and returning false leaves the
            // event unconsumed, so default focus handling still runs afterwards.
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


            // A CheckBox toggles itself before its click listener runs, so clicking an
            // already-checked box would uncheck it; setChecked(true) below restores it, and the
            // stored value is rewritten either way.
            p1_checkbox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SharedPreferences sharedPreferencesautoboot = getActivity().getSharedPreferences("setautobootoption", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editorautoboot = sharedPreferencesautoboot.edit();
                    editorautoboot.putString("currentbootornot", "setyes");
                    // commit() writes synchronously before returning; its boolean result is not
                    // checked.
                    editorautoboot.commit();
                    p1_checkbox.setChecked(true);
                    if (p2_checkbox.isChecked()) {
                        p2_checkbox.setChecked(false);
                    }
                }
            });

            // Mirror of the first listener: saves "setno", forces this box checked and clears p1,
            // so at most one box is checked after any click.
            p2_checkbox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SharedPreferences sharedPreferencesautoboot = getActivity().getSharedPreferences("setautobootoption", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editorautoboot = sharedPreferencesautoboot.edit();
                    editorautoboot.putString("currentbootornot", "setno");
                    editorautoboot.commit();
                    p2_checkbox.setChecked(true);
                    if (p1_checkbox.isChecked()) {
                        p1_checkbox.setChecked(false);
                    }
                }
            });
        }
        catch (Exception ex)
        {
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
