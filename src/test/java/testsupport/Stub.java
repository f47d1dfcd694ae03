package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AdapterView;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;

/** The stub server for the tests, and waiting for the network while the main looper runs. */
public final class Stub {
    private Stub() {
    }

    /** Starts the stub server (once per JVM) and points the app at it. */
    public static StubServer server() {
        return StubServer.start().configure();
    }

    /**
     * As waitFor, but the main looper's clock moves on 100 ms a round (for at most ~20 s of it), so
     * delayed posts (a screen's polls and timers) run too.
     */
    public static boolean waitWithClock(BooleanSupplier condition) {
        for (int round = 0; round < 200; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Makes the device a TV as HomeActivity.isAndroidTv reads it: the UI mode type television. */
    public static void television() {
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
    }

    /** Clicks a list's row as a touch does: with the view its adapter makes for that row. */
    public static void clickRow(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** A key press (down) sent to the screen. */
    public static void key(Activity screen, int code) {
        screen.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /** FileProvider keeps the folders of the first test that used it; each test has folders of its own. */
    public static void forgetFileProviderPaths() throws Exception {
        Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
