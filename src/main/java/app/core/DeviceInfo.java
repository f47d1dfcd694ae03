package app.core;

import android.content.Context;

import app.util.LocaleHelper;

/**
 * The device's MAC addresses, as sent to the activation server and shown as the device id.
 */
public class DeviceInfo {

    /** The first MAC address with its colons written as %3A, ready to go into a URL. */
    public static String encodedMacAddress = "";

    /**
     * The primary address first, then the Wi-Fi address when the device has a separate one.
     */
    public static String[] getMacAddresses(Context context) {
        String primary = LocaleHelper.getPrimaryMac(context);
        String secondary = LocaleHelper.getSecondaryMac();
        if (secondary.isEmpty() || secondary.equals(primary)) {
            return new String[]{primary};
        }
        return new String[]{primary, secondary};
    }

    public static void setEncodedMacAddress(String encodedMac) {
        encodedMacAddress = encodedMac;
    }
}
