/*
 * Maps the active network reported by ConnectivityManager to a short type string;
 * getConnectionType gives the same result as getNetworkType.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Names the active connection for the network icon: "wifi", "eth", "mobile", or "none" when
 * there is no connection.
 */
public class NetworkTypeHelper {

    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as none.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return "none";
        }
        switch (activeNetwork.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_ETHERNET:
                return "eth";
            // Every other transport type, Bluetooth or VPN included, is reported as "mobile".
            default:
                return "mobile";
        }
    }

    public static String getConnectionType(Context context) {
        return getNetworkType(context);
    }
}
