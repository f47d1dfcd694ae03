/*
 * Sets up the settings screen. onCreate picks a TV, tablet or phone layout, sets window flags,
 * checks the storage permission and loads a background image. It then fills a sixteen-entry menu
 * and swaps a fragment into settings_frame_container for whichever entry is selected or clicked,
 * opening on the network status page. The menu order is shared by the menuItems list, the switch
 * statements in the selection and click listeners, and the key listener's cases 1, 7 and 8, which
 * look pages up by tag. onActivityResult answers request code 79 by launching a package installer
 * for app.apk under apkPath, first sending the user to the unknown-sources settings on API 26 and
 * up when needed. A Volley request started at the end of onCreate hands its response to
 * SettingBackgroundLoader and its errors to VodErrorListener.
 */
package com.dalvaria.meplayerib4k;

import app.util.LocaleHelper;
import android.app.ActionBar;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import androidx.core.content.FileProvider;

import app.core.AllSettingsFragment;
import app.core.AppInfoFragment;
import app.core.ChangeBackgroundFragment;
import app.core.ClearCacheFragment;
import app.core.HideCategoryFragment;
import app.core.LivePlayerFragment;
import app.core.MainScreenFragment;
import app.core.NetworkStatusFragment;
import app.core.ParentalControlFragment;
import app.core.PlayerSettingsFragment;
import app.core.VodErrorListener;
import app.core.SettingBackgroundLoader;
import player.shared.common.WeatherTask;
import app.network.RequestQueueSingleton;
import app.core.UpdateFragment;
import app.core.StringListAdapter;
import app.ui.settings.AutoBootFragment;
import app.ui.settings.ContentStrategyFragment;
import app.ui.settings.LanguageFragment;
import app.ui.settings.LiveScreenFragment;
import app.ui.settings.LiveTvTypeFragment;
import com.android.volley.toolbox.StringRequest;

import com.staff.faciltv.R;

import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.util.Vector;

/**
 * Activity whose public fields are the state shared between onCreate, the anonymous listeners it
 * registers and onActivityResult; the listeners reach them through SettingActivity.this rather
 * than through copies.
 */
public class SettingActivity extends AppCompatActivity {

    /**
     * Filled in place from the default display in onCreate; its densityDpi goes to
     * HomeActivity.isAndroidTv both for the layout choice and for the adapter branch, so both
     * calls see the same value.
     */
    public DisplayMetrics displayMetrics;

    /**
     * Title label for the open menu entry. Every write to it is guarded by a null check, because
     * findViewById returns null when the chosen layout has no current_option view.
     */
    public TextView currentOptionText;
    /**
     * Menu list whose positions 0 to 15 are the indices of menuItems; the three switch statements
     * below rely on that order, so an entry moved here without moving its case opens the wrong
     * page.
     */
    public ListView settingsListView;

    /**
     * Root layout whose background Glide fills with back111, with colorSettingBackground shown
     * while the image loads or when loading fails.
     */
    public RelativeLayout topRelativeLayout;
    /**
     * Found in onCreate and set to GONE there; no other code in this class reads or shows it.
     */
    public Button firebaseUpdateButton;
    /**
     * Gate for onItemSelected. It starts false, so the first selection event opens nothing and
     * only sets it to true; from then on every selection opens its page.
     */
    public boolean itemSelectionReady;
    /**
     * Menu titles in display order. Index i must match case i in both listeners; for example,
     * index 7 is clear_cache and case 7 opens ClearCacheFragment under that title.
     */
    public Vector<String> menuItems = new Vector<>();
    /**
     * Directory prefix for the APK that onActivityResult installs; only the initializer assigns it
     * in this class. On API 24 and up it is joined to app.apk by string concatenation, so it needs
     * a trailing separator: /data/dl/ gives /data/dl/app.apk. Below API 24, new File(apkPath,
     * "app.apk") inserts the separator itself.
     */
    public String apkPath = "";
    /**
     * Read from R.bool.isTablet. When the device is not judged a TV it selects the tablet layout,
     * and whenever it is true the immersive window setup in onCreate runs.
     */
    public boolean isTablet;

    /**
     * Install flow driven by results. Only request code 79 is acted on, and resultCode is not
     * read, so every return from an activity started with code 79 runs the install attempt again.
     * On API 26 and up that means the unknown-sources screen keeps reopening until the app may
     * install packages, and only then is the installer started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Calling super first lets AppCompatActivity's fragment support deliver results for
        // requests that its fragments started, before this method looks at the code.
        super.onActivityResult(requestCode, resultCode, intent);
        // 79 is also the code used below to reopen the unknown-sources screen, so that screen's
        // return comes back through this same branch.
        if (requestCode == 79) {
            Log.d("SettingActivity", "onActivityResult: called ");
            try {
                Log.d("SettingActivity", "installApkProgramatically: " + this.apkPath);
                // Built on every pass but used only when the install permission is absent on API
                // 26 and up. The data URI package:<this package> points the settings screen at
                // this application's own toggle.
                Intent intent2 = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES").setData(Uri.parse(String.format("package:%s", getPackageName())));
                // API 26 added the per-app permission to install packages, so
                // canRequestPackageInstalls is checked only on that path.
                if (Build.VERSION.SDK_INT >= 26) {
                    Log.d("SettingActivity", "installApkProgramatically: called0");
                    if (!getPackageManager().canRequestPackageInstalls()) {
                        Log.d("SettingActivity", "installApkProgramatically: called1");
                        // The settings screen is started with code 79 and the method returns at
                        // once. When the user comes back, this method runs again and re-checks, so
                        // the installer is only reached once the toggle is on.
                        startActivityForResult(intent2, 79);
                        return;
                    }
                    Log.d("SettingActivity", "installApkProgramatically: called2");
                    // The content URI uses the authority packageName.provider.
                    // FileProvider.getUriForFile throws IllegalArgumentException when no provider
                    // with that authority covers the file, and the catch below logs it.
                    Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(this.apkPath + "app.apk"));
                    Intent intent3 = new Intent("android.intent.action.VIEW", uri);
                    intent3.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);
                    // setDataAndType sets the URI and the APK MIME type together, since a separate
                    // setType call would clear the data set by the constructor. The APK MIME type
                    // is what routes the intent to the package installer.
                    intent3.setDataAndType(uri, "application/vnd.android.package-archive");
                    // NEW_TASK starts the installer in its own task, and CLEAR_TASK clears any
                    // activities already in that task first.
                    intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI. It
                    // has to come after setFlags, because setFlags replaces every flag set before
                    // it.
                    intent3.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Request code 0 falls outside the branch above, so this method ignores the
                    // installer's result.
                    startActivityForResult(intent3, 0);
                } else if (Build.VERSION.SDK_INT >= 24) {
                    Intent intent4 = new Intent("android.intent.action.VIEW");
                    // API 24 and 25 also need a content URI, because passing file URIs outside the
                    // app fails from API 24. This branch uses a fixed authority string, which
                    // equals the API 26 branch's authority only when the package name is
                    // com.dalvaria.meplayerib4k.
                    intent4.setDataAndType(FileProvider.getUriForFile(this, "com.dalvaria.meplayerib4k.provider", new File(this.apkPath + "app.apk")), "application/vnd.android.package-archive");
                    // A new task alone, without clearing the task as on API 26 and up.
                    intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION; it lets the installer open the
                    // content URI and is added after setFlags so that call does not overwrite it.
                    intent4.addFlags(1);
                    startActivityForResult(intent4, 0);
                } else {
                    // Below API 24 a plain file URI may be handed to another app. Here the
                    // two-argument File constructor joins directory and name, unlike the string
                    // concatenation in the branches above.
                    Uri fromFile = Uri.fromFile(new File(this.apkPath, "app.apk"));
                    Intent intent5 = new Intent("android.intent.action.VIEW");
                    intent5.setDataAndType(fromFile, "application/vnd.android.package-archive");
                    // 268435456 is 0x10000000, the value of Intent.FLAG_ACTIVITY_NEW_TASK, so this
                    // branch starts the installer in a new task as the API 24 branch does.
                    intent5.setFlags(268435456);
                    startActivityForResult(intent5, 0);
                }
            } catch (Exception e) {
                // Any failure ends the attempt and is logged at info level: a provider that cannot
                // serve the file, or no activity able to handle the intent
                // (ActivityNotFoundException).
                Log.i("SettingActivity", "" + e.getMessage());
            }
        }
    }

    /**
     * Builds the screen in a fixed order: window and layout, permission check, background, menu
     * data, list listeners, title font, first fragment, network request, title text. The first
     * fragment is committed on every call, including re-creation after a configuration change, so
     * the network page is shown again each time the activity is created.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Read before the layout choice, because the layout and the window setup below both branch
        // on it.
        this.isTablet = getResources().getBoolean(R.bool.isTablet);
        this.displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        Log.d("SettingActivity", "onCreate: " + this.isTablet + " " + this.displayMetrics.densityDpi + " " + this.displayMetrics.density + " " + this.displayMetrics.widthPixels + " " + this.displayMetrics.heightPixels);
        // "uimode" is the value of Context.UI_MODE_SERVICE. The manager and densityDpi go to
        // HomeActivity.isAndroidTv, which decides the TV layout.
        UiModeManager uiModeManager = (UiModeManager) getSystemService("uimode");
        // Layout priority is TV first, then tablet, then phone; a device where isAndroidTv is
        // false and isTablet is true gets activity_mainsettings. Every layout must contain
        // settings_lv, firebase_update_button and settings_text, which are used below without null
        // checks.
        setContentView(HomeActivity.isAndroidTv(uiModeManager, this.displayMetrics.densityDpi) ? R.layout.activity_mainsettings_tv : this.isTablet ? R.layout.activity_mainsettings : R.layout.activity_mainsettings_mobile);
        if (this.isTablet) {
            // Both branches set the same two flags, just in a different order.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            // getActionBar returns the framework action bar, not the AppCompat one from
            // getSupportActionBar, and it is null when the theme has none; hence the check.
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            // Called last in this branch, after the window flags and decor view flags above are
            // set.
            HomeActivity.hideSystemUi((Activity) this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The loop stops at the first permission that is not granted.
        // With one entry this is simply a check of WRITE_EXTERNAL_STORAGE.
        String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        int length = permissions.length;
        int i = 0;
        // Starts true, so an empty permission array counts as granted and no request is made.
        boolean granted = true;
        while (true) {
            if (i >= length) {
                break;
            } else if (checkCallingOrSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            } else {
                i++;
            }
        }
        // When the check failed, the permission is requested. onCreate does not wait for the
        // user's answer and goes on building the screen straight away.
        if (!granted) {
            String[] requestedPermissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
            // Activity.requestPermissions exists from API 23, where runtime permissions began; on
            // older versions the permission is granted at install time, so nothing is requested.
            // 4123 is the request code the result callback carries.
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(requestedPermissions, 4123);
            }
        }
        try {
            // Found before the Glide load starts, because every callback of the target writes to
            // this view.
            this.topRelativeLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Glide loads the drawable resource back111 and reports through the target's
            // callbacks. The raw CustomTarget receives the result as Object, which onResourceReady
            // casts to Drawable.
            Glide.with(this).load(Integer.valueOf(R.drawable.back111)).into(new CustomTarget() {

                // Success path: the loaded drawable replaces the placeholder colour set when the
                // load began.
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    SettingActivity.this.topRelativeLayout.setBackground((Drawable) resource);
                }

                @Override
                public void onLoadStarted(Drawable drawable) {
                    SettingActivity settingActivity = SettingActivity.this;
                    settingActivity.topRelativeLayout.setBackgroundColor(ContextCompat.getColor(settingActivity, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    SettingActivity settingActivity = SettingActivity.this;
                    settingActivity.topRelativeLayout.setBackgroundColor(ContextCompat.getColor(settingActivity, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable drawable) {
                }
            });
        } catch (Exception e) {
            // Fallback when setting up the Glide load throws: the plain setting colour is used
            // instead of the image, and the stack trace is printed.
            this.topRelativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        // Reset before the list gets its adapter and listeners, so the gate starts closed for each
        // activity instance.
        this.itemSelectionReady = false;
        try {
            // Emptied first so the list holds exactly the entries added below. If one getString
            // call throws, the catch keeps the entries added before it, and the list is shorter
            // than the sixteen positions the switches expect.
            this.menuItems.clear();
            // Index 0. Case 0 in both listeners opens NetworkStatusFragment, the same page
            // committed near the end of onCreate.
            this.menuItems.add(getResources().getString(R.string.set_network));
            // Index 1. Its fragment gets the tag FragmentParentalControl, which the key listener
            // uses to move focus into it.
            this.menuItems.add(getResources().getString(R.string.set_parental_control));
            this.menuItems.add(getResources().getString(R.string.set_check_for_updates));
            this.menuItems.add(getResources().getString(R.string.set_main_screen_options));
            this.menuItems.add(getResources().getString(R.string.live_screen_options));
            this.menuItems.add(getResources().getString(R.string.set_language_options));
            this.menuItems.add(getResources().getString(R.string.set_app_info));
            // Index 7. Its fragment is tagged FragmentClearCache for the key listener's case 7.
            this.menuItems.add(getResources().getString(R.string.clear_cache));
            // Index 8. Its fragment is tagged HideCatFragment for the key listener's case 8.
            this.menuItems.add(getResources().getString(R.string.set_manage_categories));
            this.menuItems.add(getResources().getString(R.string.set_choose_live_player));
            this.menuItems.add(getResources().getString(R.string.set_choose_vod_player));
            this.menuItems.add(getResources().getString(R.string.set_change_main_wall));
            this.menuItems.add(getResources().getString(R.string.set_content_strategy));
            this.menuItems.add(getResources().getString(R.string.live_tv_type));
            this.menuItems.add(getResources().getString(R.string.auto_boot));
            // Index 15, the last entry; positions above 15 have no case in any of the switches.
            this.menuItems.add(getResources().getString(R.string.set_all_settings));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Used without a null check, so every layout variant must contain settings_lv.
        this.settingsListView = (ListView) findViewById(R.id.settings_lv);
        // Each branch builds the same StringListAdapter over menuItems, so the menu content is the
        // same on TV, tablet and phone; only the layout around it differs.
        if (HomeActivity.isAndroidTv(uiModeManager, this.displayMetrics.densityDpi)) {
            this.settingsListView.setAdapter(new StringListAdapter(this, this.menuItems));
        } else if (this.isTablet) {
            this.settingsListView.setAdapter(new StringListAdapter(this, this.menuItems));
        } else {
            this.settingsListView.setAdapter(new StringListAdapter(this, this.menuItems));
        }
        // ListView reports a selection change when focus moves through the items, for example with
        // the D-pad, so on TV moving through the menu opens each page without a click.
        this.settingsListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                // The first selection event only arms the listener; later ones open the option.
                if (SettingActivity.this.itemSelectionReady) {
                    // Each case builds a new fragment, replaces the container's content with it,
                    // commits, then sets the title. Returning straight after means the gate line
                    // at the end is skipped, which is harmless because the gate is already true on
                    // this path.
                    switch (i) {
                        case 0:
                            try {
                                NetworkStatusFragment networkStatusFragment = new NetworkStatusFragment();
                                FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                                // A null tag: the key listener never looks this page up, so it has
                                // no need to be found again.
                                transaction.replace(R.id.settings_frame_container, networkStatusFragment, null);
                                // commit only schedules the replace; the fragment manager carries
                                // it out later on the main thread, not inside this call.
                                transaction.commit();
                                if (SettingActivity.this.currentOptionText != null) {
                                    SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.set_network));
                                    return;
                                }
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        case 1:
                            try {
                                ParentalControlFragment parentalControlFragment = new ParentalControlFragment();
                                FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                                // This tag must match the string used in the key listener's
                                // findFragmentByTag for position 1, or the D-pad-right hook will
                                // not find the page.
                                transaction.replace(R.id.settings_frame_container, parentalControlFragment, "FragmentParentalControl");
                                transaction.commit();
                                if (SettingActivity.this.currentOptionText != null) {
                                    SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.set_parental_control));
                                    return;
                                }
                                return;
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                return;
                            }
                        case 2:
                            try {
                                UpdateFragment updateFragment = new UpdateFragment();
                                FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.settings_frame_container, updateFragment, null);
                                transaction.commit();
                                if (SettingActivity.this.currentOptionText != null) {
                                    SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.set_check_for_updates));
                                    return;
                                }
                                return;
                            } catch (Exception e3) {
                                e3.printStackTrace();
                                return;
                            }
                        case 3:
                            try {
                                // Positions 2 to 6 and 9 to 15 are committed with a null tag, so
                                // nothing in this class can find those pages again by tag; they
                                // are only reachable as the container's current content.
                                MainScreenFragment mainScreenFragment = new MainScreenFragment();
                                FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.settings_frame_container, mainScreenFragment, null);
                                transaction.commit();
                                if (SettingActivity.this.currentOptionText != null) {
                                    SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.set_main_screen_options));
                                    return;
                                }
                                return;
                            } catch (Exception e4) {
                                e4.printStackTrace();
                                return;
                            }
                        case 4:
                            try {
                                LiveScreenFragment liveScreenFragment = new LiveScreenFragment();
                                FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.settings_frame_container, liveScreenFragment, null);
                                transaction.commit();
                                if (SettingActivity.this.currentOptionText != null) {
                                    SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.live_screen_options));
                                    return;
                                }
                                return;
                            } catch (Exception e5) {
                                e5.printStackTrace();
                                return;
                            }
                        case 5:
                            try {
                                LanguageFragment languageFragment = new LanguageFragment();
                                FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.settings_frame_container, languageFragment, null);
                                transaction.commit();
                                if (SettingActivity.this.currentOptionText != null) {
                                    SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.set_language_options));
                                    return;
                                }
                                return;
                            } catch (Exception e6) {
                                e6.printStackTrace();
                                return;
                            }
                        case 6:
                            try {
                                AppInfoFragment appInfoFragment = new AppInfoFragment();
                                FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.settings_frame_container, appInfoFragment, null);
                                transaction.commit();
                                if (SettingActivity.this.currentOptionText != null) {
                                    SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.set_app_info));
                                    return;
                                }
                                return;
                            } catch (Exception e7) {
                                e7.printStackTrace();
                                return;
                            }
                        case 7:
                            try {
                                ClearCacheFragment clearCacheFragment = new ClearCacheFragment();
                                FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                                // The tag FragmentClearCache lets the D-pad-right handler call
                                // focusClearButton on this page.
                                transaction.replace(R.id.settings_frame_container, clearCacheFragment, "FragmentClearCache");
                                transaction.commit();
                                if (SettingActivity.this.currentOptionText != null) {
                                    SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.clear_cache));
                                    return;
                                }
                                return;
                            } catch (Exception e8) {
                                e8.printStackTrace();
                                return;
                            }
                        case 8:
                            try {
                                HideCategoryFragment hideCategoryFragment = new HideCategoryFragment();
                                FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                                // The tag HideCatFragment links this page to the key listener's
                                // case 8 and its call to focusInitialField.
                                transaction.replace(R.id.settings_frame_container, hideCategoryFragment, "HideCatFragment");
                                transaction.commit();
                                if (SettingActivity.this.currentOptionText != null) {
                                    SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.set_manage_categories));
                                    return;
                                }
                                return;
                            } catch (Exception e9) {
                                e9.printStackTrace();
                                return;
                            }
                        case 9:
                            try {
                                LivePlayerFragment livePlayerFragment = new LivePlayerFragment();
                                FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.settings_frame_container, livePlayerFragment, null);
                                transaction.commit();
                                if (SettingActivity.this.currentOptionText != null) {
                                    SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.set_choose_live_player));
                                    return;
                                }
                                return;
                            } catch (Exception e10) {
                                e10.printStackTrace();
                                return;
                            }
                        case 10:
                            try {
                                PlayerSettingsFragment playerSettingsFragment = new PlayerSettingsFragment();
                                FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.settings_frame_container, playerSettingsFragment, null);
                                transaction.commit();
                                if (SettingActivity.this.currentOptionText != null) {
                                    SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.set_choose_vod_player));
                                    return;
                                }
                                return;
                            } catch (Exception e11) {
                                e11.printStackTrace();
                                return;
                            }
                        case 11:
                            try {
                                ChangeBackgroundFragment changeBackgroundFragment = new ChangeBackgroundFragment();
                                FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.settings_frame_container, changeBackgroundFragment, null);
                                transaction.commit();
                                if (SettingActivity.this.currentOptionText != null) {
                                    SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.set_change_main_wall));
                                    return;
                                }
                                return;
                            } catch (Exception e12) {
                                e12.printStackTrace();
                                return;
                            }
                        case 12:
                            try {
                                ContentStrategyFragment contentStrategyFragment = new ContentStrategyFragment();
                                FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.settings_frame_container, contentStrategyFragment, null);
                                transaction.commit();
                                if (SettingActivity.this.currentOptionText != null) {
                                    SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.set_content_strategy));
                                    return;
                                }
                                return;
                            } catch (Exception e13) {
                                e13.printStackTrace();
                                return;
                            }
                        case 13:
                            try {
                                LiveTvTypeFragment liveTvTypeFragment = new LiveTvTypeFragment();
                                FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.settings_frame_container, liveTvTypeFragment, null);
                                transaction.commit();
                                if (SettingActivity.this.currentOptionText != null) {
                                    SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.live_tv_type));
                                    return;
                                }
                                return;
                            } catch (Exception e14) {
                                e14.printStackTrace();
                                return;
                            }
                        case 14:
                            try {
                                AutoBootFragment autoBootFragment = new AutoBootFragment();
                                FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.settings_frame_container, autoBootFragment, null);
                                transaction.commit();
                                if (SettingActivity.this.currentOptionText != null) {
                                    SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.auto_boot));
                                    return;
                                }
                                return;
                            } catch (Exception e15) {
                                e15.printStackTrace();
                                return;
                            }
                        case 15:
                            try {
                                AllSettingsFragment allSettingsFragment = new AllSettingsFragment();
                                FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.settings_frame_container, allSettingsFragment, null);
                                transaction.commit();
                                if (SettingActivity.this.currentOptionText != null) {
                                    SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.set_all_settings));
                                    return;
                                }
                                return;
                            } catch (Exception e16) {
                                e16.printStackTrace();
                                return;
                            }
                    }
                }
                // Reached when the gate was closed or the position had no case (any value outside
                // 0 to 15); either way it opens the gate. Trace: the first event at position 0
                // skips the switch and sets true; the next event at position 2 opens
                // UpdateFragment and returns before this line.
                SettingActivity.this.itemSelectionReady = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Every path in this handler returns false, so the list still handles the key itself after
        // a fragment has been asked to take focus.
        this.settingsListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // D-pad right moves focus into the fragment shown for the selected option.
                if (i != 22 || keyEvent.getAction() != 0 || SettingActivity.this.settingsListView == null) {
                    return false;
                }
                // Only positions 1, 7 and 8 have pages with focus hooks. The tag lookup finds a
                // page only while it is added under that tag; otherwise the result is null and the
                // key passes through with nothing moved.
                switch (SettingActivity.this.settingsListView.getSelectedItemPosition()) {
                    case 1:
                        ParentalControlFragment parentalControlFragment = (ParentalControlFragment) SettingActivity.this.getSupportFragmentManager().findFragmentByTag("FragmentParentalControl");
                        if (parentalControlFragment == null) {
                            return false;
                        }
                        // Which field inside the page takes focus is decided by
                        // ParentalControlFragment; this listener only triggers it.
                        parentalControlFragment.focusIncompleteField();
                        return false;
                    case 7:
                        ClearCacheFragment clearCacheFragment = (ClearCacheFragment) SettingActivity.this.getSupportFragmentManager().findFragmentByTag("FragmentClearCache");
                        if (clearCacheFragment == null) {
                            return false;
                        }
                        clearCacheFragment.focusClearButton();
                        return false;
                    case 8:
                        HideCategoryFragment hideCategoryFragment = (HideCategoryFragment) SettingActivity.this.getSupportFragmentManager().findFragmentByTag("HideCatFragment");
                        if (hideCategoryFragment == null) {
                            return false;
                        }
                        hideCategoryFragment.focusInitialField();
                        return false;
                    default:
                        return false;
                }
            }
        });
        // Same position-to-page mapping as onItemSelected, but without the gate, so a touch or
        // OK-button click opens its page even on the first event. Any change to the menu order
        // must be made in both switches and in menuItems.
        this.settingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // Positions outside 0 to 15 hit the default case and do nothing.
                switch (i) {
                    case 0:
                        try {
                            // replace removes whatever page the container showed, even one of the
                            // same type, and adds a new instance, so clicking the open entry
                            // rebuilds its page.
                            NetworkStatusFragment networkStatusFragment = new NetworkStatusFragment();
                            FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.settings_frame_container, networkStatusFragment, null);
                            transaction.commit();
                            if (SettingActivity.this.currentOptionText != null) {
                                SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.set_network));
                                return;
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    case 1:
                        try {
                            ParentalControlFragment parentalControlFragment = new ParentalControlFragment();
                            FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                            // The same tag as in the selection listener, so the key listener finds
                            // this page whether it was opened by selection or by click.
                            transaction.replace(R.id.settings_frame_container, parentalControlFragment, "FragmentParentalControl");
                            transaction.commit();
                            if (SettingActivity.this.currentOptionText != null) {
                                SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.set_parental_control));
                                return;
                            }
                            return;
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            return;
                        }
                    case 2:
                        try {
                            UpdateFragment updateFragment = new UpdateFragment();
                            FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.settings_frame_container, updateFragment, null);
                            transaction.commit();
                            if (SettingActivity.this.currentOptionText != null) {
                                SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.set_check_for_updates));
                                return;
                            }
                            return;
                        } catch (Exception e3) {
                            e3.printStackTrace();
                            return;
                        }
                    case 3:
                        try {
                            MainScreenFragment mainScreenFragment = new MainScreenFragment();
                            FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.settings_frame_container, mainScreenFragment, null);
                            transaction.commit();
                            if (SettingActivity.this.currentOptionText != null) {
                                SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.set_main_screen_options));
                                return;
                            }
                            return;
                        } catch (Exception e4) {
                            e4.printStackTrace();
                            return;
                        }
                    case 4:
                        try {
                            LiveScreenFragment liveScreenFragment = new LiveScreenFragment();
                            FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.settings_frame_container, liveScreenFragment, null);
                            transaction.commit();
                            if (SettingActivity.this.currentOptionText != null) {
                                SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.live_screen_options));
                                return;
                            }
                            return;
                        } catch (Exception e5) {
                            e5.printStackTrace();
                            return;
                        }
                    case 5:
                        try {
                            LanguageFragment languageFragment = new LanguageFragment();
                            FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.settings_frame_container, languageFragment, null);
                            transaction.commit();
                            if (SettingActivity.this.currentOptionText != null) {
                                SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.set_language_options));
                                return;
                            }
                            return;
                        } catch (Exception e6) {
                            e6.printStackTrace();
                            return;
                        }
                    case 6:
                        try {
                            AppInfoFragment appInfoFragment = new AppInfoFragment();
                            FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.settings_frame_container, appInfoFragment, null);
                            transaction.commit();
                            if (SettingActivity.this.currentOptionText != null) {
                                SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.set_app_info));
                                return;
                            }
                            return;
                        } catch (Exception e7) {
                            e7.printStackTrace();
                            return;
                        }
                    case 7:
                        try {
                            ClearCacheFragment clearCacheFragment = new ClearCacheFragment();
                            FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                            // Tagged as in the selection listener's case 7, so focusClearButton
                            // can reach a page opened by click.
                            transaction.replace(R.id.settings_frame_container, clearCacheFragment, "FragmentClearCache");
                            transaction.commit();
                            if (SettingActivity.this.currentOptionText != null) {
                                SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.clear_cache));
                                return;
                            }
                            return;
                        } catch (Exception e8) {
                            e8.printStackTrace();
                            return;
                        }
                    case 8:
                        try {
                            HideCategoryFragment hideCategoryFragment = new HideCategoryFragment();
                            FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                            // Tagged as in the selection listener's case 8, for the same
                            // key-listener lookup.
                            transaction.replace(R.id.settings_frame_container, hideCategoryFragment, "HideCatFragment");
                            transaction.commit();
                            if (SettingActivity.this.currentOptionText != null) {
                                SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.set_manage_categories));
                                return;
                            }
                            return;
                        } catch (Exception e9) {
                            e9.printStackTrace();
                            return;
                        }
                    case 9:
                        try {
                            LivePlayerFragment livePlayerFragment = new LivePlayerFragment();
                            FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.settings_frame_container, livePlayerFragment, null);
                            transaction.commit();
                            if (SettingActivity.this.currentOptionText != null) {
                                SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.set_choose_live_player));
                                return;
                            }
                            return;
                        } catch (Exception e10) {
                            e10.printStackTrace();
                            return;
                        }
                    case 10:
                        try {
                            PlayerSettingsFragment playerSettingsFragment = new PlayerSettingsFragment();
                            FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.settings_frame_container, playerSettingsFragment, null);
                            transaction.commit();
                            if (SettingActivity.this.currentOptionText != null) {
                                SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.set_choose_vod_player));
                                return;
                            }
                            return;
                        } catch (Exception e11) {
                            e11.printStackTrace();
                            return;
                        }
                    case 11:
                        try {
                            ChangeBackgroundFragment changeBackgroundFragment = new ChangeBackgroundFragment();
                            FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.settings_frame_container, changeBackgroundFragment, null);
                            transaction.commit();
                            if (SettingActivity.this.currentOptionText != null) {
                                SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.set_change_main_wall));
                                return;
                            }
                            return;
                        } catch (Exception e12) {
                            e12.printStackTrace();
                            return;
                        }
                    case 12:
                        try {
                            ContentStrategyFragment contentStrategyFragment = new ContentStrategyFragment();
                            FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.settings_frame_container, contentStrategyFragment, null);
                            transaction.commit();
                            if (SettingActivity.this.currentOptionText != null) {
                                SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.set_content_strategy));
                                return;
                            }
                            return;
                        } catch (Exception e13) {
                            e13.printStackTrace();
                            return;
                        }
                    case 13:
                        try {
                            LiveTvTypeFragment liveTvTypeFragment = new LiveTvTypeFragment();
                            FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.settings_frame_container, liveTvTypeFragment, null);
                            transaction.commit();
                            if (SettingActivity.this.currentOptionText != null) {
                                SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.live_tv_type));
                                return;
                            }
                            return;
                        } catch (Exception e14) {
                            e14.printStackTrace();
                            return;
                        }
                    case 14:
                        try {
                            AutoBootFragment autoBootFragment = new AutoBootFragment();
                            FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.settings_frame_container, autoBootFragment, null);
                            transaction.commit();
                            if (SettingActivity.this.currentOptionText != null) {
                                SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.auto_boot));
                                return;
                            }
                            return;
                        } catch (Exception e15) {
                            e15.printStackTrace();
                            return;
                        }
                    case 15:
                        try {
                            AllSettingsFragment allSettingsFragment = new AllSettingsFragment();
                            FragmentTransaction transaction = SettingActivity.this.getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.settings_frame_container, allSettingsFragment, null);
                            transaction.commit();
                            if (SettingActivity.this.currentOptionText != null) {
                                SettingActivity.this.currentOptionText.setText(SettingActivity.this.getResources().getString(R.string.set_all_settings));
                                return;
                            }
                            return;
                        } catch (Exception e16) {
                            e16.printStackTrace();
                            return;
                        }
                    default:
                        return;
                }
            }
        });
        // May be null if the layout has no current_option view; each setText on it, in the
        // listeners and at the end of onCreate, is guarded.
        this.currentOptionText = (TextView) findViewById(R.id.current_option);
        this.firebaseUpdateButton = (Button) findViewById(R.id.firebase_update_button);
        // Hidden on every layout; no code in this class makes it visible again.
        this.firebaseUpdateButton.setVisibility(View.GONE);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
        InputMethodManager inputMethodManager2 = (InputMethodManager) getSystemService("input_method");
        ((TextView) findViewById(R.id.settings_text)).setTypeface(Typeface.createFromAsset(getAssets(), "santor.otf"));
        // The network page matches menu index 0 and the title set at the end, so the screen opens
        // on the first entry. This commit runs on every onCreate and replaces any fragment
        // restored from saved state.
        NetworkStatusFragment networkStatusFragment = new NetworkStatusFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.settings_frame_container, networkStatusFragment, null);
        transaction.commit();
        try {
            // Method 0 is Volley's Request.Method.GET. The URL comes from WeatherTask.decrypt; the
            // string response goes to SettingBackgroundLoader and errors go to VodErrorListener,
            // both built with this activity. Exceptions from decrypting or queueing are caught and
            // printed, so the screen still opens.
            RequestQueueSingleton.getInstance(this).addToRequestQueue(new StringRequest(0, WeatherTask.decrypt("JxszghSZ8jBp8rydLbkzb8960Q4q3i8T11FahaWl-czeeiloLvTTcvkkyKYVx0zD7UNLCnNIA_pKq5qQtS08Uw==", "PLACEHOLDER_KEY_".getBytes()), new SettingBackgroundLoader(this), new VodErrorListener(this)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copied into a local before the null check; the title shown first is the network entry,
        // matching the page committed above.
        TextView textView = this.currentOptionText;
        if (textView != null) {
            textView.setText(getResources().getString(R.string.set_network));
        }
    }

    /**
     * Runs before onCreate. The context returned by LocaleHelper.wrap becomes the base context, so
     * every resource lookup in this activity goes through it, including the sixteen menu strings
     * and the isTablet flag.
     */
    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleHelper.wrap(context));
    }

    /**
     * Public hook that gives focus back to the menu list. Any exception, for example when
     * settingsListView is still null before onCreate has run, is printed and swallowed.
     */
    public void focusSettingsList() {
        try {
            this.settingsListView.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
