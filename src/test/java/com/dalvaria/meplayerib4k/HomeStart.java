package com.dalvaria.meplayerib4k;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.staff.faciltv.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;
import testsupport.HttpCalls;
import testsupport.Stub;

/**
 * The start: the stub server, then HomeActivity on a TV box (1920x1080, Ethernet) as a first launch runs it
 * (it opens InstructionsActivity) and as a later launch runs it. Prints what each screen shows and
 * writes the home screen to target/home.png. Run with
 * mvn -B test -Dtest=HomeStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class HomeStart {

    @Test
    public void start() throws Exception {
        StubServer server = Stub.server();
        HttpCalls calls = HttpCalls.install();
        Application app = RuntimeEnvironment.getApplication();
        Stub.television();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0,
                        true, NetworkInfo.State.CONNECTED));
        say("Stub server at " + server.baseUrl() + " (portal, M3U, vendor services, weather chain, remote config);"
                + " its licence server refuses every activation.");

        // First launch: no home_prefs_1111 yet. HomeActivity seeds the defaults, opens the
        // instructions and finishes in onCreate, so Android does not resume it.
        HomeActivity first = Robolectric.buildActivity(HomeActivity.class).create().get();
        Intent instructionsIntent = shadowOf(first).getNextStartedActivity();
        say("First launch: HomeActivity finishing=" + first.isFinishing() + ", opens "
                + instructionsIntent.getComponent().getShortClassName());
        InstructionsActivity instructions = Robolectric.buildActivity(InstructionsActivity.class, instructionsIntent)
                .setup().get();
        // The device-key request is tried twice (its retry policy), the home screen's first once.
        Stub.waitFor(() -> calls.inOrder("/api/auth 403", "/api/auth 403", "/api/media/domain_Url 200",
                "/api/auth 403", "/api/auth 403"));
        show(instructions);
        say("  device-key requests: " + calls.matching("/api/auth", "/api/media/domain_Url"));

        // Continue: HomeActivity again, now a later launch.
        instructions.okButton.performClick();
        Intent homeIntent = shadowOf(instructions).getNextStartedActivity();
        int firstChain = calls.matching("/api/auth", "/api/media/domain_Url").size();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        TextView contact = home.findViewById(R.id.scrollText);
        boolean ready = Stub.waitWithClock(() -> home.cityTv.getText().length() > 0 && contact.getText().length() > 0
                && calls.matching("/api/auth", "/api/media/domain_Url").size() >= firstChain + 4
                && home.findViewById(R.id.connecting_indicator).getVisibility() == View.GONE);
        say("Continue: a later launch of HomeActivity" + (ready ? "" : " (still waiting for the network)"));
        show(home);
        List<String> activation = calls.matching("/api/auth", "/api/media/domain_Url");
        say("  activation requests: " + activation.subList(firstChain, activation.size()));
        say("  activation: " + (home.playlistInfo == null && home.usernameTv.getText().length() == 0
                ? "not activated (the licence server refused; no account, no playlist)" : "activated"));
        HttpCalls.uninstall();

        View root = home.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/home.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("Screenshot of the home screen: " + png.getPath() + " (" + shot.getWidth() + "x" + shot.getHeight() + ")");
    }

    /** Prints the screen's name and every text it shows, with the view's id name where it has one. */
    private static void show(Activity screen) {
        say(screen.getClass().getSimpleName() + " shows:");
        show(screen.getWindow().getDecorView());
    }

    private static void show(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            say("  " + id + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void say(String line) {
        System.out.println(line);
    }
}
