package app.core;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dalvaria.meplayerib4k.SettingActivity;

/**
 * Key listener of the fields and buttons of the PIN-style settings pages: D-pad left goes back to
 * the settings menu. The key is not consumed, so the view still handles it.
 */
public class PinKeyListener implements View.OnKeyListener {

    public final Fragment host;

    public PinKeyListener(Fragment host) {
        this.host = host;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
            ((SettingActivity) host.getActivity()).focusSettingsList();
        }
        return false;
    }
}
