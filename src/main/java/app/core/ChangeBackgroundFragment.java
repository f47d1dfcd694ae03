/*
 * Lets the user pick one of twelve preset wallpapers from a grid of image views. onCreateView
 * chooses a TV, tablet or mobile layout and binds the twelve views with this fragment as their
 * click listener. It loads a scaled thumbnail into each view with Glide and posts a Refresh task
 * 500 ms later. A click maps the view id to a drawable name, and saveBackground writes that name
 * to shared preferences. Pressing D-pad left on images 1, 5 or 9 makes all twelve images
 * unfocusable and unclickable, moves focus to the SettingActivity list and schedules another
 * Refresh.
 */
package app.core;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.SettingActivity;
import com.staff.faciltv.R;

public class ChangeBackgroundFragment extends Fragment implements View.OnClickListener {
    /**
     * Declared in string order; bgImageN is bound to R.id.bg_mainN and shows drawable back(110+N),
     * so image 1 shows back111 and image 12 shows back122. All twelve are null until onCreateView
     * runs.
     */
    public ImageView bgImage1;
    public ImageView bgImage10;
    public ImageView bgImage11;
    public ImageView bgImage12;
    public ImageView bgImage2;
    public ImageView bgImage3;
    public ImageView bgImage4;
    public ImageView bgImage5;
    public ImageView bgImage6;
    public ImageView bgImage7;
    public ImageView bgImage8;
    public ImageView bgImage9;
    public boolean isTablet;
    public DisplayMetrics displayMetrics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // isTablet comes from a boolean resource, so the device's resource qualifiers decide it;
        // it is consulted only when the TV check fails.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        int layoutId;
        if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
            layoutId = R.layout.fragment_change_background_tv;
        } else if (isTablet) {
            layoutId = R.layout.fragment_change_background;
        } else {
            layoutId = R.layout.fragment_change_background_mobile;
        }
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(layoutId, container, false);
        // All three layouts must define bg_main1 to bg_main12. A missing id gives null, and the
        // setOnClickListener calls below then throw outside any try.
        this.bgImage1 = (ImageView) view.findViewById(R.id.bg_main1);
        this.bgImage2 = (ImageView) view.findViewById(R.id.bg_main2);
        this.bgImage3 = (ImageView) view.findViewById(R.id.bg_main3);
        this.bgImage4 = (ImageView) view.findViewById(R.id.bg_main4);
        this.bgImage5 = (ImageView) view.findViewById(R.id.bg_main5);
        this.bgImage6 = (ImageView) view.findViewById(R.id.bg_main6);
        this.bgImage7 = (ImageView) view.findViewById(R.id.bg_main7);
        this.bgImage8 = (ImageView) view.findViewById(R.id.bg_main8);
        this.bgImage9 = (ImageView) view.findViewById(R.id.bg_main9);
        this.bgImage10 = (ImageView) view.findViewById(R.id.bg_main10);
        this.bgImage11 = (ImageView) view.findViewById(R.id.bg_main11);
        this.bgImage12 = (ImageView) view.findViewById(R.id.bg_main12);
        // All twelve images share this fragment as their listener; onClick tells them apart by
        // view id.
        this.bgImage1.setOnClickListener(this);
        this.bgImage2.setOnClickListener(this);
        this.bgImage3.setOnClickListener(this);
        this.bgImage4.setOnClickListener(this);
        this.bgImage5.setOnClickListener(this);
        this.bgImage6.setOnClickListener(this);
        this.bgImage7.setOnClickListener(this);
        this.bgImage8.setOnClickListener(this);
        this.bgImage9.setOnClickListener(this);
        this.bgImage10.setOnClickListener(this);
        this.bgImage11.setOnClickListener(this);
        this.bgImage12.setOnClickListener(this);
        try {
            // new Handler() binds to the current thread's Looper, which is the main thread during
            // onCreateView, so Refresh runs on the UI thread after 500 ms.
            new Handler().postDelayed(new Refresh(this), 500L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only images 1, 5 and 9 get this handler. KEYCODE_DPAD_LEFT on ACTION_DOWN
        // leaves the grid for the settings list.
        this.bgImage1.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // All twelve images are made unfocusable before the list is asked to take
                    // focus, so focus search cannot land back on a grid image.
                    ChangeBackgroundFragment.this.disableImageFocus();
                    ((SettingActivity) ChangeBackgroundFragment.this.getActivity()).focusSettingsList();
                    ChangeBackgroundFragment.this.scheduleRefresh();
                    // Returning false in both branches lets the key event go on to default
                    // handling.
                    return false;
                }
                return false;
            }
        });
        // Same steps as the image 1 handler.
        this.bgImage5.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ChangeBackgroundFragment.this.disableImageFocus();
                    ((SettingActivity) ChangeBackgroundFragment.this.getActivity()).focusSettingsList();
                    ChangeBackgroundFragment.this.scheduleRefresh();
                    return false;
                }
                return false;
            }
        });
        // Same steps as the image 1 handler.
        this.bgImage9.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ChangeBackgroundFragment.this.disableImageFocus();
                    ((SettingActivity) ChangeBackgroundFragment.this.getActivity()).focusSettingsList();
                    ChangeBackgroundFragment.this.scheduleRefresh();
                    return false;
                }
                return false;
            }
        });
        try {
            // Integer.valueOf boxes the resource id so Glide loads it as a drawable resource. Each
            // thumbnail is decoded at 300x169 pixels, skips the memory cache, and is kept in the
            // disk cache, so a later visit reads it from disk instead of memory.
            Glide.with(getActivity()).load(Integer.valueOf(R.drawable.back111)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).override(300, 169).into(this.bgImage1);
            Glide.with(getActivity()).load(Integer.valueOf(R.drawable.back112)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).override(300, 169).into(this.bgImage2);
            Glide.with(getActivity()).load(Integer.valueOf(R.drawable.back113)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).override(300, 169).into(this.bgImage3);
            Glide.with(getActivity()).load(Integer.valueOf(R.drawable.back114)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).override(300, 169).into(this.bgImage4);
            Glide.with(getActivity()).load(Integer.valueOf(R.drawable.back115)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).override(300, 169).into(this.bgImage5);
            Glide.with(getActivity()).load(Integer.valueOf(R.drawable.back116)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).override(300, 169).into(this.bgImage6);
            Glide.with(getActivity()).load(Integer.valueOf(R.drawable.back117)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).override(300, 169).into(this.bgImage7);
            Glide.with(getActivity()).load(Integer.valueOf(R.drawable.back118)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).override(300, 169).into(this.bgImage8);
            Glide.with(getActivity()).load(Integer.valueOf(R.drawable.back119)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).override(300, 169).into(this.bgImage9);
            Glide.with(getActivity()).load(Integer.valueOf(R.drawable.back120)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).override(300, 169).into(this.bgImage10);
            Glide.with(getActivity()).load(Integer.valueOf(R.drawable.back121)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).override(300, 169).into(this.bgImage11);
            Glide.with(getActivity()).load(Integer.valueOf(R.drawable.back122)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).override(300, 169).into(this.bgImage12);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return view;
    }

    /**
     * Called from the D-pad left handlers just before focus moves to the settings list. The fields
     * must already be bound; the first null one throws, the exception is logged, and the later
     * images are left as they were.
     */
    public final void disableImageFocus() {
        try {
            this.bgImage1.setFocusable(false);
            this.bgImage1.setClickable(false);
            this.bgImage2.setFocusable(false);
            this.bgImage2.setClickable(false);
            this.bgImage3.setFocusable(false);
            this.bgImage3.setClickable(false);
            this.bgImage4.setFocusable(false);
            this.bgImage4.setClickable(false);
            this.bgImage5.setFocusable(false);
            this.bgImage5.setClickable(false);
            this.bgImage6.setFocusable(false);
            this.bgImage6.setClickable(false);
            this.bgImage7.setFocusable(false);
            this.bgImage7.setClickable(false);
            this.bgImage8.setFocusable(false);
            this.bgImage8.setClickable(false);
            this.bgImage9.setFocusable(false);
            this.bgImage9.setClickable(false);
            this.bgImage10.setFocusable(false);
            this.bgImage10.setClickable(false);
            this.bgImage11.setFocusable(false);
            this.bgImage11.setClickable(false);
            this.bgImage12.setFocusable(false);
            this.bgImage12.setClickable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a new Refresh for this fragment 500 ms later on the current thread's Looper. Each call
     * adds another task, so repeated presses queue several.
     */
    public final void scheduleRefresh() {
        try {
            new Handler().postDelayed(new Refresh(this), 500L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the name under "newbackgroundis" in the private "backgroundPref" file.
     * commit writes synchronously before the short toast is shown.
     */
    public void saveBackground(String backName) {
        try {
            // After the fragment is detached, getActivity returns null and this call throws; the
            // catch below logs it, and nothing is saved or shown.
            SharedPreferences backgroundPreference = getActivity().getSharedPreferences("backgroundPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor backgroundPreferenceEditor = backgroundPreference.edit();
            backgroundPreferenceEditor.putString("newbackgroundis", backName);
            backgroundPreferenceEditor.commit();
            Toast.makeText(getActivity(), getResources().getString(R.string.you_have_changed_main_screen_wall), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        String backgroundName;
        try {
            // Example: tapping bg_main7 sets backgroundName to back117 and saves it. An id outside
            // the twelve returns before saveBackground, so nothing is written.
            switch (v.getId()) {
                case R.id.bg_main1:
                    backgroundName = "back111";
                    break;
                case R.id.bg_main2:
                    backgroundName = "back112";
                    break;
                case R.id.bg_main3:
                    backgroundName = "back113";
                    break;
                case R.id.bg_main4:
                    backgroundName = "back114";
                    break;
                case R.id.bg_main5:
                    backgroundName = "back115";
                    break;
                case R.id.bg_main6:
                    backgroundName = "back116";
                    break;
                case R.id.bg_main7:
                    backgroundName = "back117";
                    break;
                case R.id.bg_main8:
                    backgroundName = "back118";
                    break;
                case R.id.bg_main9:
                    backgroundName = "back119";
                    break;
                case R.id.bg_main10:
                    backgroundName = "back120";
                    break;
                case R.id.bg_main11:
                    backgroundName = "back121";
                    break;
                case R.id.bg_main12:
                    backgroundName = "back122";
                    break;
                default:
                    return;
            }
            // Reached only after a case has matched, so backgroundName is always assigned here.
            saveBackground(backgroundName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
