package com.dalvaria.meplayerib4k;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the home screen when the device has booted, if auto boot is set to yes in the settings
 * (AutoBootFragment stores setyes or setno as currentbootornot in setautobootoption).
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && "setyes".equals(context
                .getSharedPreferences("setautobootoption", Context.MODE_PRIVATE).getString("currentbootornot", ""))) {
            context.startActivity(new Intent(context, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
