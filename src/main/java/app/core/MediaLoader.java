package app.core;

import android.content.Context;

import app.iptv.core.VodCategory;
import app.iptv.core.VodItem;
import app.util.LocaleHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls to the stalker-style portal of the VOD players.
 */
public class MediaLoader {

    /**
     * Ends the portal session of token; the players run it off the main thread on every pause.
     * The callers pass null as mac. Failures (no portal or token yet, no connection) are thrown
     * to the caller.
     */
    public static void logout(String portal, String mac, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                portal + "?type=stb&action=logout&JsHttpRequest=1-xml").openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.getResponseCode();
        connection.disconnect();
    }

    /**
     * Outcome of the last portal call: 0 when the portal answered, its HTTP code otherwise (403 =
     * the token is no longer valid), -1 when no answer could be read. The players drop a link
     * when it is not 0.
     */
    public static int lastStatus;

    /** Asks the portal for a new session token (action handshake); "" when none came back. */
    public static String getToken(String portal, String mac) {
        JSONObject js = call(portal, mac, null, "type=stb&action=handshake&token=");
        return js == null ? "" : js.optString("token");
    }

    public static String fetchToken(String portal, String mac) {
        return getToken(portal, mac);
    }

    /**
     * Opens the session of token for this device (action get_profile, the device's MAC when
     * none is given) and returns the profile status: 0 ready, 2 login needed, other values
     * refused; lastStatus when the portal gave no answer.
     */
    public static int handshake(String portal, String mac, String token, Context context) {
        JSONObject js = call(portal, mac != null ? mac : LocaleHelper.getPrimaryMac(context), token,
                "type=stb&action=get_profile&hd=1");
        return js == null ? lastStatus : js.optInt("status");
    }

    public static int authenticate(String portal, String mac, String token, Context context) {
        return handshake(portal, mac, token, context);
    }

    /**
     * The playable URL the portal makes for cmd (a /media/... path or the item's command) and
     * series number; the portal's "ffmpeg " style prefix is dropped. "" when none came back.
     */
    public static String createLink(String portal, String mac, String token, String cmd, String series,
                                    String forcedStorage) {
        JSONObject js = call(portal, mac, token, "type=vod&action=create_link&cmd=" + encode(cmd)
                + "&series=" + encode(series) + "&forced_storage=" + encode(forcedStorage)
                + "&disable_ad=0&download=0");
        String link = js == null ? "" : js.optString("cmd");
        return link.substring(link.indexOf(' ') + 1);
    }

    /**
     * Id of the media file of a series season (action get_ordered_list with movie_id, season_id
     * and episode_id), which createLink then turns into a link as /media/file_id.mpg; "" when
     * the list is empty.
     */
    public static String fetchEpisodeLink(String portal, String mac, String token, String category, int episodeId,
                                          int page, String movieId, String seasonId) {
        JSONObject js = call(portal, mac, token, "type=vod&action=get_ordered_list&category=" + encode(category)
                + "&movie_id=" + encode(movieId) + "&season_id=" + encode(seasonId) + "&episode_id="
                + episodeId + "&p=" + page);
        JSONArray data = js == null ? null : js.optJSONArray("data");
        return data == null || data.length() == 0 ? "" : data.optJSONObject(0).optString("id");
    }

    public static String getSeriesFileId(String portal, String mac, String token, String category, int episodeId,
                                         int page, String movieId, String seasonId) {
        return fetchEpisodeLink(portal, mac, token, category, episodeId, page, movieId, seasonId);
    }

    /**
     * The items of category's pages from page up to (not including) endPage, counted from 0
     * (the portal counts its pages p from 1).
     */
    public static List<VodItem> getMovies(String portal, String mac, String token, VodCategory category, int page,
                                          int endPage) {
        List<VodItem> items = new ArrayList<VodItem>();
        for (int p = page; p < endPage; p++) {
            JSONObject js = call(portal, mac, token, "type=vod&action=get_ordered_list&category=" + category.id
                    + "&genre=*&sortby=added&p=" + (p + 1));
            JSONArray data = js == null ? null : js.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject json = data.optJSONObject(i);
                VodItem item = new VodItem();
                item.id = item.mediaId = json.optString("id");
                item.name = json.optString("name");
                item.description = json.optString("description");
                item.logo = json.optString("screenshot_uri");
                item.year = json.optString("year");
                item.genre = json.optString("genre_str");
                item.cmd = json.optString("cmd");
                item.linkParam = "";
                items.add(item);
            }
        }
        return items;
    }

    public static List<VodItem> fetchCategoryPage(String portal, String mac, String token, VodCategory category,
                                                  int page, int endPage) {
        return getMovies(portal, mac, token, category, page, endPage);
    }

    /** GET portal?query&JsHttpRequest=1-xml; the reply's "js" object, or null (see lastStatus). */
    private static JSONObject call(String portal, String mac, String token, String query) {
        lastStatus = -1;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    portal + "?" + query + "&JsHttpRequest=1-xml").openConnection();
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (mac != null) {
                connection.setRequestProperty("Cookie", "mac=" + encode(mac));
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                lastStatus = code;
                connection.disconnect();
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = null;
            try {
                in = connection.getInputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            } finally {
                if (in != null) {
                    in.close();
                }
                connection.disconnect();
            }
            JSONObject js = new JSONObject(body.toString("UTF-8")).getJSONObject("js");
            lastStatus = 0;
            return js;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
