/*
 * Settings fragment that lets the user pick one of three video players. The choice is stored under
 * the key "appplayer" in the "playerPreferences" SharedPreferences. On creation it checks the box
 * matching the stored value. Each box's click listener writes its own value, forces itself checked
 * and unchecks the other two, so the three boxes act like a radio group. Left on the first box
 * returns focus to the hosting SettingActivity's list.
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

import androidx.fragment.app.Fragment;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.SettingActivity;
import com.staff.faciltv.R;

public class PlayerSettingsFragment extends Fragment {

    public boolean isTablet;
    public DisplayMetrics displayMetrics;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        (getActivity()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        boolean isTV = HomeActivity.isAndroidTv((UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi);
        // Inflate the layout for this fragment
        View view = inflater.inflate((isTV ? R.layout.fragment_video_player_tv : isTablet ? R.layout.fragment_video_player : R.layout.fragment_video_player_mobile), container, false);
        try {
            CheckBox androidPlayer = (CheckBox) view.findViewById(R.id.android_player_checkbox);
            CheckBox exoPlayer = (CheckBox) view.findViewById(R.id.exo_player_checkbox);
            CheckBox vlcPlayer = (CheckBox) view.findViewById(R.id.vlc_player_checkbox);
            SharedPreferences shrd = getActivity().getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
            // With nothing stored yet, "vodexoplayer" is the default, so the exo box starts
            // checked. A stored value matching none of the three strings leaves every box
            // unchecked.
            String value = shrd.getString("appplayer", "vodexoplayer");
            if (value.equals("vodijkplayer")) {
                androidPlayer.setChecked(true);
            }
            if (value.equals("vodexoplayer")) {
                exoPlayer.setChecked(true);
            }
            if (value.equals("vodvlcplayer")) {
                vlcPlayer.setChecked(true);
            }
            // Only this box has a key listener. Left hands focus to the settings list, and
            // returning false still lets the key through.
            androidPlayer.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        SettingActivity activity = (SettingActivity) getActivity();
                        activity.focusSettingsList();
                    }
                    return false;
                }
            });
            // The listeners capture the three local CheckBox variables. This works because those
            // locals are never reassigned after the lookups.
            androidPlayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences shrd = getActivity().getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = shrd.edit();
                    edit.putString("appplayer", "vodijkplayer");
                    // commit writes synchronously on the UI thread, so the new choice is on disk
                    // before the click handler returns.
                    edit.commit();
                    // A CheckBox toggles itself before its click listener runs. Forcing it back to
                    // checked stops a click on the selected box from leaving no player selected.
                    androidPlayer.setChecked(true);
                    if (exoPlayer.isChecked()) {
                        exoPlayer.setChecked(false);
                    }
                    if (vlcPlayer.isChecked()) {
                        vlcPlayer.setChecked(false);
                    }
                }
            });
            exoPlayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences shrd = getActivity().getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = shrd.edit();
                    edit.putString("appplayer", "vodexoplayer");
                    edit.commit();
                    // Same pattern as the first box: store "vodexoplayer", keep this box checked
                    // and clear the other two.
                    exoPlayer.setChecked(true);
                    if (vlcPlayer.isChecked()) {
                        vlcPlayer.setChecked(false);
                    }
                    if (androidPlayer.isChecked()) {
                        androidPlayer.setChecked(false);
                    }
                }
            });
            vlcPlayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences shrd = getActivity().getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = shrd.edit();
                    edit.putString("appplayer", "vodvlcplayer");
                    edit.commit();
                    // Same pattern again with "vodvlcplayer", leaving exactly one box checked
                    // after each click.
                    vlcPlayer.setChecked(true);
                    if (androidPlayer.isChecked()) {
                        androidPlayer.setChecked(false);
                    }
                    if (exoPlayer.isChecked()) {
                        exoPlayer.setChecked(false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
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
    public void onDetach() { super.onDetach(); }
}
