/*
 * Stores a choice between two live TV list styles as "ltt_set_normal" (p1) or "ltt_set_modern"
 * (p2) under key "ltt_key" in the private preferences file "ltt_pref_file". onCreateView inflates
 * a TV, tablet or mobile layout, checks the box for the saved style, and installs listeners. D-pad
 * left on either box calls focusSettingsList on the hosting SettingActivity. A click shows a
 * restart toast, commits the choice and keeps only the clicked box checked.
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

public class LiveTvTypeFragment extends Fragment {

    /**
     * Filled from the default display on each onCreateView; its densityDpi goes into the TV test.
     */
    public DisplayMetrics displayMetrics;
    public boolean isTablet;
    public LiveTvTypeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);


        View view;
        // The TV test wins over isTablet because it is checked first.
        if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
            view = inflater.inflate(R.layout.fragment_live_tv_type_tv, container, false);
        } else if (isTablet) {
            view = inflater.inflate(R.layout.fragment_live_tv_type, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_live_tv_typ_mobile, container, false);
        }
        // Inflation sits outside this try, so an inflation failure propagates, while later lookup
        // or wiring failures are printed and the view is still returned.
        try {
            final CheckBox p1_checkbox = (CheckBox) view.findViewById(R.id.p1_checkbox);
            final CheckBox p2_checkbox = (CheckBox) view.findViewById(R.id.p2_checkbox);

            SharedPreferences sharedPreferencesltt_API;
            sharedPreferencesltt_API = getActivity().getSharedPreferences("ltt_pref_file", Context.MODE_PRIVATE);
            // Defaults to "ltt_set_normal", so p1 is checked until another value is saved; any
            // unknown stored value leaves both boxes unchecked.
            String onlineList = sharedPreferencesltt_API.getString("ltt_key", "ltt_set_normal");
            if (onlineList.equals("ltt_set_normal")) {
                p1_checkbox.setChecked(true);
            }
            if (onlineList.equals("ltt_set_modern")) {
                p2_checkbox.setChecked(true);
            }

            // Acts only on the key-down of D-pad left; returning false keeps default focus
            // handling running.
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


            // The toast appears before the preference is written, and the commit is synchronous.
            // Because the box toggles itself before this listener runs, setChecked(true) keeps a
            // repeated click from unchecking it.
            p1_checkbox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_restart_your_app_to_apply_changes), Toast.LENGTH_SHORT).show();
                    SharedPreferences sharedPreferencesitt_API = getActivity().getSharedPreferences("ltt_pref_file", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editorltt_API = sharedPreferencesitt_API.edit();
                    editorltt_API.putString("ltt_key", "ltt_set_normal");
                    editorltt_API.commit();
                    p1_checkbox.setChecked(true);
                    if (p2_checkbox.isChecked()) {
                        p2_checkbox.setChecked(false);
                    }
                }
            });

            // Same steps with "ltt_set_modern", leaving p2 checked and p1 cleared.
            p2_checkbox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Toast.makeText(getActivity(), getResources()
                            .getString(R.string.please_restart_your_app_to_apply_changes), Toast.LENGTH_SHORT).show();
                    SharedPreferences sharedPreferencesitt_API = getActivity().getSharedPreferences("ltt_pref_file", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editorltt_API = sharedPreferencesitt_API.edit();
                    editorltt_API.putString("ltt_key", "ltt_set_modern");
                    editorltt_API.commit();
                    p2_checkbox.setChecked(true);
                    if (p1_checkbox.isChecked()) {
                        p1_checkbox.setChecked(false);
                    }
                }
            });
        }
        catch (Exception ex)
        {
            // Failures after inflation are printed and swallowed, so the view is returned even if
            // some listeners were not attached.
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
