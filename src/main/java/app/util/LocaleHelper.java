package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.Locale;

/**
 * Applies the UI language chosen on the language settings page, and reads the device's two MAC
 * addresses.
 */
public class LocaleHelper {

    /**
     * Every activity passes its base context through here in attachBaseContext. The language
     * code saved under stblanguagepref/stblanguageis is applied; with none saved the context is
     * returned unchanged.
     */
    public static Context wrap(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("stblanguagepref", Context.MODE_PRIVATE);
        String language = preferences.getString("stblanguageis", null);
        if (language == null || language.isEmpty()) {
            return context;
        }
        return setLocale(context, language);
    }

    /**
     * Makes the language the default and returns a context whose resources use it.
     */
    public static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Nothing to prepare: wrap reads the saved language on every call.
     */
    public static void init() {
    }

    /**
     * The wired (eth0) address, or the Wi-Fi address the system reports when there is no wired
     * one.
     */
    public static String getPrimaryMac(Context context) {
        String mac = macOf("eth0");
        if (mac.isEmpty()) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            mac = wifiManager.getConnectionInfo().getMacAddress();
        }
        return mac;
    }

    /** The Wi-Fi (wlan0) address, or "" when the device has none. */
    public static String getSecondaryMac() {
        return macOf("wlan0");
    }

    /** The interface's hardware address as "aa:bb:cc:dd:ee:ff", or "" if it has none. */
    private static String macOf(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            byte[] address = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder mac = new StringBuilder();
            for (byte b : address) {
                mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02x", b));
            }
            return mac.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
