/*
 * Settings fragment that shows whether the device is connected and whether the active network is
 * Wi-Fi or Ethernet. onCreateView picks a layout for TV, tablet or phone, finds the views, fills
 * them once through checkNetworkStatus, and wires two buttons. The check button hides the details,
 * shows a spinner, and refreshes after two seconds. The other button opens the system Wi-Fi
 * settings. D-pad key listeners on both buttons hand focus back to the hosting SettingActivity's
 * list.
 */
package app.core;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.SettingActivity;
import com.staff.faciltv.R;

public class NetworkStatusFragment extends Fragment {

    public TextView statusView;
    public TextView typeView;
    public ImageView networkIcon;
    public ProgressBar progressBar;
    public Button checkButton;
    public Button settingsButton;
    /**
     * connected, connectionType and connectionStatus hold the results of the last
     * checkNetworkStatus run. connectionType starts empty and changes only when a Wi-Fi or
     * Ethernet network is active.
     */
    public boolean connected = false;
    public String connectionType = "";
    public String connectionStatus = "";
    public boolean isTablet;
    public DisplayMetrics displayMetrics;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        (getActivity()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        boolean isTV = HomeActivity.isAndroidTv((UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi);
        // The TV check takes priority over the tablet flag, and the mobile layout is used only
        // when neither applies.
        View view = layoutInflater.inflate((isTV ? R.layout.fragment_fragment_wifi_tv : isTablet ? R.layout.fragment_fragment_wifi : R.layout.fragment_fragment_wifi_mobile), viewGroup, false);

        // Initialize views
        statusView = (TextView) view.findViewById(R.id.net_status);
        typeView = (TextView) view.findViewById(R.id.net_type);
        networkIcon = (ImageView) view.findViewById(R.id.net_iv);
        progressBar = (ProgressBar) view.findViewById(R.id.main_progress);
        checkButton = (Button) view.findViewById(R.id.check_network_btn);
        settingsButton = (Button) view.findViewById(R.id.open_network_btn);

        // Left or Up on the check button sends focus back to the settings list. Returning false
        // still lets the default focus handling see the key. The cast throws ClassCastException
        // unless getActivity() is a SettingActivity.
        checkButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    SettingActivity activity = (SettingActivity) getActivity();
                    activity.focusSettingsList();
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                    SettingActivity activity = (SettingActivity) getActivity();
                    activity.focusSettingsList();
                }
                return false;
            }
        });
        // Unlike the check button, this button reacts only to Left. Returning false lets the
        // default focus movement still handle the key.
        settingsButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    SettingActivity activity = (SettingActivity) getActivity();
                    activity.focusSettingsList();
                }
                return false;
            }
        });
        // This call must come after the view lookups, because checkNetworkStatus writes into
        // statusView, typeView and networkIcon.
        checkNetworkStatus();

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Hide network details and show loading
                    statusView.setVisibility(View.INVISIBLE);
                    typeView.setVisibility(View.INVISIBLE);
                    networkIcon.setVisibility(View.INVISIBLE);

                    progressBar.setVisibility(View.VISIBLE);

                    // Refresh the status after a short delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The refresh runs before the details are made visible again, so
                                // the views show the new values when they reappear.
                                refreshNetworkStatus(NetworkStatusFragment.this);
                                // Show network details and hide loading
                                statusView.setVisibility(View.VISIBLE);
                                typeView.setVisibility(View.VISIBLE);
                                networkIcon.setVisibility(View.VISIBLE);

                                progressBar.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 2000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The Wi-Fi settings screen opens even when the current connection is
                    // Ethernet.
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    NetworkStatusFragment.this.startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    /**
     * The type label and icon change only for TYPE_WIFI or TYPE_ETHERNET. With no active network,
     * or any other type, the previous label and icon stay, and the label is "" before any match.
     * The connected flag is worked out separately, so the status can read connected while the type
     * label is blank.
     */
    public final void checkNetworkStatus() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netI = cm.getActiveNetworkInfo();
            if (netI != null) {
                if (netI.getType() == ConnectivityManager.TYPE_WIFI) {
                    connectionType = getResources().getString(R.string.wifi);
                    networkIcon.setBackgroundResource(R.drawable.wifi_net);
                }
                if (netI.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    connectionType = getResources().getString(R.string.ethernet_wire);
                    networkIcon.setBackgroundResource(R.drawable.ethernet_net);
                }
            }
            connected = isInternetConnected(getActivity());
            connectionStatus = connected ? getResources().getString(R.string.connected) : getResources().getString(R.string.not_connected);
            statusView.setText(connectionStatus);
            typeView.setText(connectionType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true as soon as any network reported by getAllNetworkInfo is in the CONNECTED state,
     * active or not. This is link state only; no host is contacted. A null manager, a null array
     * or an exception all give false.
     */
    private static boolean isInternetConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo netInfo[] = cm.getAllNetworkInfo();
                if (netInfo != null) {
                    for (int i = 0; i < netInfo.length; i++) {
                        if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    @Override
    public void onDetach() { super.onDetach(); }

    /**
     * Static entry point used by the delayed Runnable; it only forwards to the instance method.
     */
    public static void refreshNetworkStatus(NetworkStatusFragment fragment) {
        fragment.checkNetworkStatus();
    }
}
