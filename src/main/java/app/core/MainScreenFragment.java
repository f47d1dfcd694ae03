/*
 * Settings page for choosing the home screen style, grid or italic, stored in
 * "MainScreenPreferences" under "stbmainscreen". The two check boxes work as a pair of radio
 * options. Each click commits its value, ticks its own box, unticks the other and shows a toast
 * asking for a restart to apply the change. The DPAD key listeners send focus back to
 * SettingActivity's settings list. The whole set-up, layout inflation included, is in one try, so
 * a failure is printed rather than thrown.
 */
package app.core;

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

public class MainScreenFragment extends Fragment
{

    public DisplayMetrics displayMetrics;
    public boolean isTablet;
    public MainScreenFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Starts as null so that, if an exception is thrown before or during inflation,
        // onCreateView returns null and the fragment shows no view.
        View contentView = null;
        try
        {
            isTablet = getResources().getBoolean(R.bool.isTablet);
            displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay()
                    .getMetrics(displayMetrics);
            UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(
                    Context.UI_MODE_SERVICE);
            // TV is tested first, then the tablet flag, with the mobile layout as the fallback.
            if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi))
            {
                contentView = inflater
                        .inflate(R.layout.fragment_change_main_screen_tv,
                                container, false);
            }
            else if (isTablet)
            {
                contentView = inflater
                        .inflate(R.layout.fragment_change_main_screen,
                                container, false);
            }
            else
            {
                contentView = inflater.inflate(
                        R.layout.fragment_change_main_screen_mobile, container,
                        false);
            }
            final CheckBox gridCheckbox = (CheckBox) contentView
                    .findViewById(R.id.grid_checkbox);
            final CheckBox italicCheckbox = (CheckBox) contentView
                    .findViewById(R.id.italic_checkbox);
            // The cast to SettingActivity in these key listeners requires getActivity() to return a
            // SettingActivity. Otherwise a ClassCastException is thrown when the key is pressed,
            // outside the surrounding try, since the listener runs later.
            gridCheckbox.setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
                {
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                            && (keyEvent.getAction() == KeyEvent.ACTION_DOWN))
                    {
                        ((SettingActivity) getActivity()).focusSettingsList();
                    }
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_UP)
                            && (keyEvent.getAction() == KeyEvent.ACTION_DOWN))
                    {
                        ((SettingActivity) getActivity()).focusSettingsList();
                    }

                    return false;
                }
            });
            // The italic box only reacts to UP; LEFT and the other keys get their usual handling.
            italicCheckbox.setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
                {
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_UP)
                            && (keyEvent.getAction() == KeyEvent.ACTION_DOWN))
                    {
                        ((SettingActivity) getActivity()).focusSettingsList();
                    }
                    return false;
                }
            });
            SharedPreferences sharedPreferences = getActivity()
                    .getSharedPreferences("MainScreenPreferences", 0);
            // With nothing stored, the italic style counts as selected, as in HomeActivity. A stored
            // value other than the two known ones ticks neither box.
            String currentMainScreen = sharedPreferences
                    .getString("stbmainscreen", "stbmainscreenitalic");
            if (currentMainScreen.equals("stbmainscreengrid"))
            {
                gridCheckbox.setChecked(true);
            }
            if (currentMainScreen.equals("stbmainscreenitalic"))
            {
                italicCheckbox.setChecked(true);
            }

            gridCheckbox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    SharedPreferences preferences = getActivity()
                            .getSharedPreferences("MainScreenPreferences", 0);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("stbmainscreen", "stbmainscreengrid");
                    // commit() writes before the click returns, so the value is on disk by the
                    // time the restart toast appears.
                    editor.commit();
                    Toast.makeText(getActivity(), getResources().getString(
                            R.string.please_restart_your_app_to_apply_changes),
                            Toast.LENGTH_LONG).show();

                    // The click has already toggled this box, so it is ticked again; clicking the
                    // ticked grid box keeps it ticked instead of leaving neither box ticked.
                    gridCheckbox.setChecked(true);
                    if (italicCheckbox.isChecked())
                    {
                        italicCheckbox.setChecked(false);
                    }
                }
            });
            italicCheckbox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    SharedPreferences preferences = getActivity()
                            .getSharedPreferences("MainScreenPreferences", 0);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("stbmainscreen", "stbmainscreenitalic");
                    editor.commit();
                    Toast.makeText(getActivity(), getResources().getString(
                            R.string.please_restart_your_app_to_apply_changes),
                            Toast.LENGTH_LONG).show();

                    // Re-ticked after the click toggle, mirroring the grid box, so exactly one
                    // option stays ticked.
                    italicCheckbox.setChecked(true);
                    if (gridCheckbox.isChecked())
                    {
                        gridCheckbox.setChecked(false);
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }


}
