/*
 * Shows catch-up TV as a category list beside a grid of channels, and opens the programme listing
 * for a channel when it is clicked. Both list and grid are fed from ChannelRepository. The grid
 * shows visibleChannels, a Vector that the code clears and refills in place whenever the category
 * changes. Clicking a category filters the grid at once. Moving the selection shows the sample
 * image, and sampleHideRunnable filters only after the selection has rested for over 500 ms. It
 * shares selectedCategoryIndex, lastCategoryClickTime and sampleHidden with the selection
 * listener.
 */
package com.dalvaria.meplayerib4k;

import app.util.LocaleHelper;
import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;

import app.core.CategoryAdapter;
import app.core.ChannelRepository;
import app.core.adapter.ItemAdapter;
import app.core.model.Channel;

import com.staff.faciltv.R;

import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Vector;

public class CatchUpTvActivity extends AppCompatActivity {
    public ListView categoryList;
    public GridView channelGrid;
    public RelativeLayout mainLayout;
    public ItemAdapter channelAdapter;
    /**
     * Given to channelAdapter when it is built; every filter clears and refills this same Vector
     * and then calls notifyDataSetChanged, so the grid positions index into it.
     */
    public Vector<Channel> visibleChannels = new Vector<>();
    /**
     * Stays false until the first onItemSelected callback, which only sets it; the sample/filter
     * wait starts from the second selection on.
     */
    public boolean categorySelectedOnce;
    public boolean isTablet;
    public DisplayMetrics displayMetrics;
    public ImageView sampleImage;
    /**
     * Position in the category list; 0 means all channels, any other value indexes
     * getCategoryIds(). Read later by sampleHideRunnable, so it holds the latest selection when
     * the wait ends.
     */
    public int selectedCategoryIndex;
    /**
     * Set true by sampleHideRunnable when it hides the sample image; while false the runnable
     * keeps re-posting itself every 100 ms.
     */
    public boolean sampleHidden;
    /**
     * Uptime in ms of the most recent selection change after the first; sampleHideRunnable
     * measures the quiet time from here.
     */
    public long lastCategoryClickTime;
    public UiModeManager uiModeManager;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from a boolean resource, so its value comes from whichever resource folder applies
        // to the device.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("CatchUpTvActivity", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // The layout is chosen by Android TV first, then tablet, then phone; the channel adapter
        // below uses the same order to pick its item layout.
        setContentView(HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi) ? R.layout.activity_catch_up_and_tv : isTablet ? R.layout.activity_catch_up_tv : R.layout.activity_catch_up_mobile);

        // Both branches go fullscreen; tablets also hide the action bar and system UI, while
        // phones keep the screen on instead.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);

            ActionBar actionBar = getActionBar();
            if (actionBar != null)
                actionBar.hide();
            HomeActivity.hideSystemUi(CatchUpTvActivity.this);
        }else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try {
            mainLayout = findViewById(R.id.main_relative_layout);
            // Glide loads the background image asynchronously; a plain setting colour is shown
            // when the load starts and if it fails, and onLoadCleared leaves the background as it
            // is.
            Glide.with(this).load(Integer.valueOf(R.drawable.back1133)).into(new CustomTarget() {

                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    mainLayout.setBackground((Drawable) resource);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    mainLayout.setBackgroundColor(ContextCompat.getColor(CatchUpTvActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable placeholder) {
                    mainLayout.setBackgroundColor(ContextCompat.getColor(CatchUpTvActivity.this, R.color.colorSettingBackground));

                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
        } catch (Exception e) {
            // If starting the load throws, the same plain colour is used.
            mainLayout.setBackgroundColor(ContextCompat.getColor(CatchUpTvActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        // Starts with every channel so the grid matches category index 0 before the user picks
        // anything.
        visibleChannels.clear();
        visibleChannels.addAll(ChannelRepository.channels);
        categoryList = findViewById(R.id.cat_list);
        channelGrid = findViewById(R.id.chan_list);
        sampleImage = findViewById(R.id.sample_img);
        categorySelectedOnce = false;
        // Six columns on TV or tablet, five on phones; the grid's left-key handler reads
        // getNumColumns, so it follows whichever count is set here.
        channelGrid.setNumColumns(HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi) || isTablet ? 6 : 5);

        // Right on the category list moves focus to the first grid item; false is still returned,
        // so the event is not consumed.
        categoryList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    try {
                        Log.d("CatchUpTvActivity", "onKey: calls");
                        channelGrid.setSelection(0);
                        channelGrid.requestFocus();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
                return false;
            }
        });
        channelGrid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // With 6 columns, position 12 gives 12 % 6 = 0 and focus returns to the list,
                // while position 13 gives 1 and focus stays in the grid.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    try {
                        if(channelGrid!=null) {
                            // A position divisible by the column count is the first column of a
                            // row. Only from there does left move focus back to the category list.
                            int pos = channelGrid.getSelectedItemPosition() % channelGrid.getNumColumns();
                            Log.d("CatchUpTvActivity", "onKey: " + pos);
                            if (pos == 0) {
                                categoryList.requestFocus();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();


                    }
                }
                return false;
            }
        });

        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Log.d("CatchUpTvActivity", "onItemSelected: catList called...");
                    // If the sample image is already visible, a wait is running, so only its start
                    // time is pushed back. Otherwise a fresh wait begins: sampleHidden is cleared,
                    // the runnable is posted for 100 ms and the sample is shown.
                    if (categorySelectedOnce) {
                        selectedCategoryIndex = position;
                        if (sampleImage.getVisibility() == View.VISIBLE) {
                            lastCategoryClickTime = SystemClock.uptimeMillis();
                        } else {
                            sampleHidden = false;
                            new Handler().postDelayed(sampleHideRunnable, 100);
                            lastCategoryClickTime = SystemClock.uptimeMillis();
                            sampleImage.setVisibility(View.VISIBLE);
                        }
                    }
                    categorySelectedOnce = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // A click filters at once, with none of the delay that selection goes through.
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    //Filter the channels as per the category of the selected item
                    visibleChannels.clear();
                    selectedCategoryIndex = position;
                    // Index 0 means all channels. Any other position is looked up in
                    // getCategoryIds() by the same index, so that list must line up with
                    // getCatchUpCategoryNames().
                    if (selectedCategoryIndex == 0) {
                        visibleChannels.addAll(ChannelRepository.channels);
                        channelAdapter.notifyDataSetChanged();
                        channelGrid.setAdapter(channelAdapter);
                    } else {
                        // The id is compared with equals against each channel's categoryId, so
                        // only exact string matches are kept.
                        String category = (String) ChannelRepository.getCategoryIds().get(selectedCategoryIndex);
                        for (Channel channel : ChannelRepository.channels) {
                            if (channel.categoryId.equals(category))
                                visibleChannels.add(channel);
                        }
                        channelAdapter.notifyDataSetChanged();
                        channelGrid.setAdapter(channelAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position indexes visibleChannels, the list the grid currently shows
                    // under the active filter.
                    Channel clickChannel = visibleChannels.get(position);
                    // catch-up days converted to hours
                    int duration = Integer.parseInt(clickChannel.catchupDays) * 24;
                    Intent intent = new Intent(CatchUpTvActivity.this, EpgListingsActivity.class);
                    intent.putExtra("chid", clickChannel.streamId);
                    intent.putExtra("logo", clickChannel.logoUrl);
                    intent.putExtra("duration", duration);
                    // Opens EpgListingsActivity with the stream id, logo URL and hour count as the
                    // extras "chid", "logo" and "duration".
                    startActivityForResult(intent, 12219);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {

            // All three branches give the category list the same adapter and names; only the
            // channel item layout below differs by device.
            if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi))
                categoryList.setAdapter(new CategoryAdapter(CatchUpTvActivity.this, ChannelRepository.getCatchUpCategoryNames()));
            else if (isTablet)
                categoryList.setAdapter(new CategoryAdapter(CatchUpTvActivity.this, ChannelRepository.getCatchUpCategoryNames()));
            else {
                categoryList.setAdapter(new CategoryAdapter(CatchUpTvActivity.this, ChannelRepository.getCatchUpCategoryNames()));
            }
            if(HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi))
            channelAdapter = new ItemAdapter(CatchUpTvActivity.this, R.layout.text_catchup_tv, visibleChannels);
            else if(isTablet)
            channelAdapter = new ItemAdapter(CatchUpTvActivity.this, R.layout.text_catchup_item, visibleChannels);
            else
              channelAdapter = new ItemAdapter(CatchUpTvActivity.this,R.layout.text_catchup_mobile,visibleChannels);

            // channelAdapter is assigned only here, and the category listeners and
            // sampleHideRunnable call it when they filter.
            channelGrid.setAdapter(channelAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key straight to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Polls about every 100 ms until more than 500 ms have passed since lastCategoryClickTime,
     * then hides the sample and filters. For example, a selection at t=1000 re-posts at 1100
     * through 1500, since the gaps are 100 to 500 and none exceeds 500, and it filters near 1600.
     */
    public Runnable sampleHideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if ((SystemClock.uptimeMillis() - lastCategoryClickTime) > 500) {
                    sampleHidden = true;
                    sampleImage.setVisibility(View.GONE);
                    try {
                        // Repeats the category-click filtering, using whatever
                        // selectedCategoryIndex holds when the wait ends.
                        visibleChannels.clear();
                        if(selectedCategoryIndex == 0){
                            visibleChannels.addAll(ChannelRepository.channels);
                            channelAdapter.notifyDataSetChanged();
                            channelGrid.setAdapter(channelAdapter);
                        } else {
                            String category = (String) ChannelRepository.getCategoryIds().get(selectedCategoryIndex);
                            for (Channel channel : ChannelRepository.channels) {
                                if (channel.categoryId.equals(category))
                                    visibleChannels.add(channel);
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelGrid.setAdapter(channelAdapter);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    // Once the sample is hidden the loop stops; the next selection change has to
                    // post it again.
                    if(!sampleHidden)
                        new Handler().postDelayed(sampleHideRunnable,100);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
