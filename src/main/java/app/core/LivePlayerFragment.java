/*
 * Settings page for choosing which of three players plays live TV. The choice is stored in
 * "liveplayerPreferences1" under "liveappplayer1" as "liveandroidplayer1", "liveexoplayer1" or
 * "livevlcplayer1", and the exo value counts as chosen when nothing is stored. The three check
 * boxes behave like a radio group. Each click commits its value and unticks the other two, so the
 * stored value and the ticked box stay in step. The layout is chosen in the order TV, then tablet,
 * then mobile, as on the other settings pages.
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

public class LivePlayerFragment extends Fragment
{

    public boolean isTablet;
    public DisplayMetrics displayMetrics;
    public LivePlayerFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View contentView;
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(
                Context.UI_MODE_SERVICE);
        // TV is tested first, so a TV that is also flagged as a tablet gets the TV layout.
        if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi))
        {
            contentView = inflater.inflate(
                    R.layout.fragment_live_player_options_tv, container,
                    false);
        }
        else if (isTablet)
        {
            contentView = inflater
                    .inflate(R.layout.fragment_live_player_options,
                            container, false);
        }
        else
        {
            contentView = inflater.inflate(
                    R.layout.fragment_live_player_options_mobile, container,
                    false);
        }
        // One try covers the look-ups and every listener set-up, so an exception part way through
        // returns the view with only the earlier boxes wired.
        try
        {
            final CheckBox androidPlayerCheckbox = (CheckBox) contentView
                    .findViewById(R.id.android_player_checkbox);
            final CheckBox exoPlayerCheckbox = (CheckBox) contentView
                    .findViewById(R.id.exo_player_checkbox);
            final CheckBox vlcPlayerCheckbox = (CheckBox) contentView
                    .findViewById(R.id.vlc_player_checkbox);

            SharedPreferences sharedPreferences = getActivity()
                    .getSharedPreferences("liveplayerPreferences1", 0);
            // The stored value ticks at most one box; for example "livevlcplayer1" ticks only the
            // VLC box. A value that matches none of the three ticks no box until one is clicked.
            String currentlivePlayer = sharedPreferences
                    .getString("liveappplayer1", "liveexoplayer1");
            if (currentlivePlayer.equals("liveandroidplayer1"))
            {
                androidPlayerCheckbox.setChecked(true);
            }
            if (currentlivePlayer.equals("liveexoplayer1"))
            {
                exoPlayerCheckbox.setChecked(true);
            }
            if (currentlivePlayer.equals("livevlcplayer1"))
            {
                vlcPlayerCheckbox.setChecked(true);
            }
            // Only the android-player box handles DPAD_LEFT. The cast requires getActivity() to return a
            // SettingActivity; otherwise ClassCastException is thrown when the key is pressed,
            // outside the surrounding try.
            androidPlayerCheckbox.setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
                {
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                            && (keyEvent.getAction() == KeyEvent.ACTION_DOWN))
                    {
                        ((SettingActivity) getActivity()).focusSettingsList();
                    }
                    // Returns false so the key is not consumed and its usual handling still
                    // happens after the list has been asked to take focus.
                    return false;
                }
            });
            androidPlayerCheckbox
                    .setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            SharedPreferences preferences = getActivity()
                                    .getSharedPreferences(
                                            "liveplayerPreferences1", 0);
                            SharedPreferences.Editor editor = preferences
                                    .edit();
                            editor.putString("liveappplayer1",
                                    "liveandroidplayer1");
                            // commit() writes synchronously, so the choice is on disk before the
                            // click returns and a player started right after reads the new value.
                            editor.commit();
                            // A click has already toggled the box, so clicking a ticked box would
                            // untick it; setting it ticked again keeps exactly one box ticked.
                            androidPlayerCheckbox.setChecked(true);
                            if (exoPlayerCheckbox.isChecked())
                            {
                                exoPlayerCheckbox.setChecked(false);
                            }
                            if (vlcPlayerCheckbox.isChecked())
                            {
                                vlcPlayerCheckbox.setChecked(false);
                            }
                        }
                    });
            exoPlayerCheckbox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    SharedPreferences preferences = getActivity().getSharedPreferences(
                            "liveplayerPreferences1", 0);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("liveappplayer1", "liveexoplayer1");
                    editor.commit();
                    // Same pattern as the android box: write the value, re-tick this box after the
                    // click toggle, then untick the other two.
                    exoPlayerCheckbox.setChecked(true);
                    if (vlcPlayerCheckbox.isChecked())
                    {
                        vlcPlayerCheckbox.setChecked(false);
                    }
                    if (androidPlayerCheckbox.isChecked())
                    {
                        androidPlayerCheckbox.setChecked(false);
                    }
                }
            });
            vlcPlayerCheckbox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    SharedPreferences preferences = getActivity().getSharedPreferences(
                            "liveplayerPreferences1", 0);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("liveappplayer1", "livevlcplayer1");
                    editor.commit();
                    // Re-ticked for the same reason, so clicking an already chosen VLC box leaves
                    // it chosen.
                    vlcPlayerCheckbox.setChecked(true);
                    if (androidPlayerCheckbox.isChecked())
                    {
                        androidPlayerCheckbox.setChecked(false);
                    }
                    if (exoPlayerCheckbox.isChecked())
                    {
                        exoPlayerCheckbox.setChecked(false);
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
