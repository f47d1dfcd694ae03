// Stand-in (stub server) for the outside services: the sample data set, read from stubs/data at start.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

/** The data files, one JSON object each, and the look-ups the answers are computed with. */
final class StubData {
    final JSONObject portal, live, epg, movies, series, vendor, outside;

    private StubData(File dir) throws IOException {
        portal = read(dir, "portal.json");
        live = read(dir, "live.json");
        epg = read(dir, "epg.json");
        movies = read(dir, "movies.json");
        series = read(dir, "series.json");
        vendor = read(dir, "vendor.json");
        outside = read(dir, "outside.json");
    }

    static StubData load(File dir) throws IOException {
        return new StubData(dir);
    }

    private static JSONObject read(File dir, String name) throws IOException {
        File f = new File(dir, name);
        try (InputStream in = new FileInputStream(f)) {
            return new JSONObject(new String(StubServer.readAll(in), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(f + ": " + e.getMessage(), e);
        }
    }

    TimeZone timeZone() {
        return TimeZone.getTimeZone(portal.optJSONObject("server").optString("timezone", "UTC"));
    }

    /** The account with this username and password, or null. */
    JSONObject account(String username, String password) {
        JSONArray accounts = portal.optJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.optJSONObject(i);
            if (a.optString("username").equals(username) && a.optString("password").equals(password)) {
                return a;
            }
        }
        return null;
    }

    JSONObject activeAccount() {
        JSONArray accounts = portal.optJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if ("Active".equalsIgnoreCase(accounts.optJSONObject(i).optString("status"))) {
                return accounts.optJSONObject(i);
            }
        }
        return accounts.optJSONObject(0);
    }

    /** The item of set.array whose field equals value (compared as text), or null. */
    static JSONObject find(JSONObject set, String array, String field, String value) {
        JSONArray items = set.optJSONArray(array);
        for (int i = 0; value != null && i < items.length(); i++) {
            if (items.optJSONObject(i).optString(field).equals(value)) {
                return items.optJSONObject(i);
            }
        }
        return null;
    }

    /** The episode with this id, with its season number put in "season", or null. */
    JSONObject episode(String id) {
        JSONArray all = series.optJSONArray("series");
        for (int i = 0; i < all.length(); i++) {
            JSONArray seasons = all.optJSONObject(i).optJSONArray("seasons");
            for (int s = 0; s < seasons.length(); s++) {
                JSONArray episodes = seasons.optJSONObject(s).optJSONArray("episodes");
                for (int e = 0; e < episodes.length(); e++) {
                    if (episodes.optJSONObject(e).optString("id").equals(id)) {
                        return episodes.optJSONObject(e);
                    }
                }
            }
        }
        return null;
    }

    /** Whether an image of this kind and id belongs to an item of the data. */
    boolean hasImage(String kind, String id) {
        switch (kind) {
            case "logo":
                return find(live, "streams", "stream_id", id) != null;
            case "poster":
            case "backdrop":
                return id.startsWith("m") ? find(movies, "streams", "stream_id", id.substring(1)) != null
                        : id.startsWith("s") && find(series, "series", "series_id", id.substring(1)) != null;
            case "still":
                return episode(id) != null;
            default:
                return false;
        }
    }

    /** The newest version listed in vendor.json, compared as numbers. */
    String newestVersion() {
        JSONArray versions = vendor.optJSONArray("versions");
        String newest = null;
        for (int i = 0; i < versions.length(); i++) {
            String v = versions.optJSONObject(i).optString("version");
            if (newest == null || Double.parseDouble(v) > Double.parseDouble(newest)) {
                newest = v;
            }
        }
        return newest;
    }
}
