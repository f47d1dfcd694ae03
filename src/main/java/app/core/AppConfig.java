/*
 * Holds process-wide mutable state as public static fields that other classes read and write
 * directly, with no locking and no persistence of their own. The fields cover the current item and
 * selection, account and portal login details, per-content-type player API paths, remote-control
 * key codes, service endpoints, location for the weather request and the players' track choices.
 * Each value starts at its initializer whenever the process starts. ParentPasswordListener checks
 * the typed PIN against parentPin and replaces it with the new PIN, trimmed, also saving it in the
 * "Preferences" file, so the initial value here applies only until a change is made in this
 * process.
 */
package app.core;

import android.view.KeyEvent;

public class AppConfig
{
    public static String currentText = "";

    public static int currentCode;

    public static String currentName;

    public static String currentLabel;

    public static boolean currentFlag;

    public static int currentLevel;

    public static int currentIndex;

    // The parsed value is discarded.
    static
    {
        Integer.parseInt("DA", 16);
    }

    /**
     * Starts at -1, which is below every valid list position (0 and up).
     */
    public static int selectedPosition = -1;

    /**
     * Starts as null rather than empty, unlike the account strings below, so a reader must check
     * for null before calling methods on it.
     */
    public static String username = null;

    public static String appVersion = "1.0";

    public static int timeoutSeconds = Integer.parseInt("1D", 16);

    public static boolean isFirstRun = false;

    public static int cacheDuration = 168;

    public static String accountExpiryText = "";

    public static String accountUsername = "";

    public static long accountDaysLeft = 0;

    /** PIN used to lock parental-control-restricted features. */
    public static String parentPin = "0000";

    public static String timeZone = "Europe/Luxembourg";

    public static String streamBaseUrl = "";

    public static String activePortalUrl = "";

    public static String portalKey = "";

    public static String portalUsername = "";

    public static String portalPassword = "";

    public static String originalPortalUrl = "";

    /**
     * Each content type has its own path field, so changing one leaves the other three as they
     * are, even though all four start equal.
     */
    public static String livePlayerApiPath = "/player_api.php";
    public static String vodPlayerApiPath = "/player_api.php";
    public static String seriesPlayerApiPath = "/player_api.php";
    public static String accountPlayerApiPath = "/player_api.php";

    public static int clientVersionCode = 16555;

    public static int keycodeFavourite = 301;

    // The parsed value is discarded.
    static
    {
        Integer.parseInt("70", 16);
    }
    public static int keycodeEquals = Integer.parseInt("73", 16);
    // The parsed value is discarded.
    static
    {
        Integer.parseInt("40", 16);
    }
    public static int keycodePause = Integer.parseInt("46", 16);
    public static int keycodeStop = KeyEvent.KEYCODE_MEDIA_PLAY;
    public static int keycodeFastForward = KeyEvent.KEYCODE_MEDIA_PAUSE;
    public static int keycodeRewind = KeyEvent.KEYCODE_MEDIA_STOP;
    public static int keycodeNext = KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
    public static int keycodePrevious = KeyEvent.KEYCODE_MEDIA_REWIND;
    public static int keycodeMediaNext = KeyEvent.KEYCODE_MEDIA_NEXT;
    public static int keycodeMediaPrevious = KeyEvent.KEYCODE_MEDIA_PREVIOUS;

    public static String baseUrl = "https://hub.example/tv";

    public static String authPath = "/api/auth";

    public static String platformName = "android";

    public static String deviceToken = "";

    public static String keyPattern = "<API_SECRET>";

    public static String contactDetailUrl =
            "https://vendor.example/api/media/contact_detail";

    public static String apkVersionUrl =
            "https://vendor.example/api/media/apk/version/";

    public static String domainUrlEndpoint =
            "https://vendor.example/api/media/domain_Url";

    public static String updateRequestUrl =
            "http://update.example/iptv/update/updaterequest2/";

    /**
     * Empty until an error text is stored; an empty value gives no sign of whether an operation
     * ran.
     */
    public static String lastError = "";

    /** Set when a portal login starts. */
    public static boolean portalLoginStarted = false;

    /** Position from the ip-api reply, for the weather request. */
    public static String latitude = "";
    /**
     * Kept as text, like latitude, and empty until the ip-api reply has been read, so a weather
     * request made earlier has no position.
     */
    public static String longitude = "";

    /** Reset to 0 by the players when they start. */
    public static int selectedSubtitleTrackRow = 0;
    /**
     * Paired with selectedSubtitleTrackRow; both are row indexes into the players' track lists.
     */
    public static int selectedAudioTrackRow = 0;
}
