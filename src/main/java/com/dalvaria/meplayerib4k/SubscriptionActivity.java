package com.dalvaria.meplayerib4k;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.LocaleHelper;

import com.staff.faciltv.R;

/**
 * Shown when the activation reply says the subscription has expired. It shows the device key from
 * the "key" extra, which the user gives to the provider to renew.
 */
public class SubscriptionActivity extends AppCompatActivity {
    public TextView deviceKeyText;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        deviceKeyText = findViewById(R.id.subscription_device_key);
        // A missing extra (no device_key in the reply) shows an empty key.
        String key = getIntent().getStringExtra("key");
        deviceKeyText.setText(getString(R.string.subscription_device_key, key == null ? "" : key));
    }
}
