/*
 * Lists a channel's past programmes and plays one from the archive. onCreate reads the channel id,
 * logo and span from the intent, binds the adapter to programs and starts loadListings. The POST
 * reply, delivered by Volley on the main thread, refills programs and redraws the list. A row
 * click hands its programme to playProgram, which builds a timeshift URL from the shared AppConfig
 * credentials and opens IjkVideoPlayerActivity.
 */
package com.dalvaria.meplayerib4k;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.bumptech.glide.Glide;

import app.core.ApiRequest;
import app.core.AppConfig;
import app.core.EpgListingAdapter;
import app.core.VodErrorListener;
import app.core.model.EpgProgram;
import app.network.RequestQueueSingleton;
import app.util.LocaleHelper;

import com.staff.faciltv.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Catch-up listings of one channel: the programmes of the last "duration" hours that the portal
 * keeps in its archive. A click plays the programme's archive stream.
 */
public class EpgListingsActivity extends AppCompatActivity {
    public String channelId;
    public String logo;
    public int duration;
    public ListView listingsList;
    public Vector<EpgProgram> programs = new Vector<>();
    public EpgListingAdapter adapter;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg_listings);
        // CatchUpTvActivity sends the channel's stream id, its logo and the archive span in hours.
        channelId = String.valueOf(getIntent().getExtras().get("chid"));
        logo = getIntent().getExtras().getString("logo");
        // getInt yields 0 when the extra is absent. The window then runs from now to now, and
        // almost no programme fits.
        duration = getIntent().getExtras().getInt("duration");

        Glide.with(this).load(logo).placeholder(R.drawable.placefinal).into((ImageView) findViewById(R.id.epg_listings_logo));
        listingsList = findViewById(R.id.epg_listings_list);
        // The empty view shows while programs is empty: before the reply arrives, and after a
        // failed load.
        listingsList.setEmptyView(findViewById(R.id.epg_listings_empty));
        adapter = new EpgListingAdapter(programs, this);
        listingsList.setAdapter(adapter);
        listingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes programs directly, because the adapter was built on this
                // same vector.
                playProgram(programs.get(position));
            }
        });
        loadListings();
    }

    /**
     * POSTs get_simple_data_table for the channel and keeps the programmes that have ended within
     * the last "duration" hours.
     */
    public final void loadListings() {
        Map<String, String> params = new HashMap<>();
        params.put("username", AppConfig.portalUsername);
        params.put("password", AppConfig.portalPassword);
        params.put("action", "get_simple_data_table");
        params.put("stream_id", channelId);
        // Network failures go to VodErrorListener. A reply that fails to parse leaves the shown
        // list untouched.
        ApiRequest request = new ApiRequest(1, AppConfig.activePortalUrl + AppConfig.livePlayerApiPath, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray listings = new JSONObject(response).getJSONArray("epg_listings");
                    // Epoch seconds, the unit of the reply's timestamps. With duration 48, from =
                    // now − 48 × 3600 = now − 172800. The 3600L keeps the product in long
                    // arithmetic.
                    long now = System.currentTimeMillis() / 1000;
                    long from = now - duration * 3600L;
                    Vector<EpgProgram> loaded = new Vector<>();
                    for (int i = 0; i < listings.length(); i++) {
                        JSONObject item = listings.getJSONObject(i);
                        // Keeps only programmes that started at or after from and ended by now.
                        // One still on air, or one that began before the window, is skipped even
                        // if it is partly inside.
                        if (item.getLong("start_timestamp") < from || item.getLong("stop_timestamp") > now) {
                            continue;
                        }
                        EpgProgram program = new EpgProgram();
                        // The portal sends titles base64-encoded.
                        program.title = new String(Base64.decode(item.getString("title"), Base64.DEFAULT), "UTF-8");
                        program.startTime = item.getString("start");
                        program.endTime = item.getString("end");
                        loaded.add(program);
                    }
                    // Programmes are built in loaded first and swapped in, so the adapter only
                    // ever sees a complete list.
                    programs.clear();
                    programs.addAll(loaded);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new VodErrorListener(this));
        RequestQueueSingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Plays the programme from the archive: the portal's timeshift URL takes the length in
     * minutes and the start as yyyy-MM-dd:HH-mm, e.g. .../timeshift/user/pass/60/2024-05-01:20-00/12.ts
     */
    public final void playProgram(EpgProgram program) {
        try {
            // Start and end must have this exact layout and are read in the device's time zone.
            // Any other layout throws, the catch below takes it, and no player opens.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date start = format.parse(program.startTime);
            Date end = format.parse(program.endTime);
            // Whole minutes, truncated. A start of 20:00:00 and an end of 20:45:30 give 2730000 ms
            // / 60000 = 45.
            long minutes = (end.getTime() - start.getTime()) / 60000;
            // The start is written again as yyyy-MM-dd:HH-mm, which drops its seconds.
            String url = AppConfig.streamBaseUrl + "/timeshift/" + AppConfig.portalUsername + "/" + AppConfig.portalPassword
                    + "/" + minutes + "/" + new SimpleDateFormat("yyyy-MM-dd:HH-mm").format(start) + "/" + channelId + ".ts";
            Intent intent = new Intent(this, IjkVideoPlayerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("name", program.title);
            intent.putExtra("logo", logo);
            // A live channel's programme: the player shows the channel logo instead of the VOD block.
            intent.putExtra("isTv", true);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
