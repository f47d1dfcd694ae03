// Stand-in (stub server) for the outside services: the vendor's licence server, domain, contacts, versions, APK and remote config.
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The vendor's services, computed from vendor.json and the request. */
final class Vendor {
    static final String PREFIX = "/api/media/";
    static final String DOMAIN_PATH = PREFIX + "domain_Url";
    static final String CONTACT_PATH = PREFIX + "contact_detail";
    static final String VERSION_PATH = PREFIX + "apk/version/";
    static final String UPDATE_PATH = "/iptv/update/updaterequest2/";
    static final String APK_PATH = "/apk/";
    static final String FIREBASE_PATH = "/rtdb";

    private final StubData data;

    Vendor(StubData data) {
        this.data = data;
    }

    /** The licence server: it refuses every activation, whatever the request holds. */
    void activation(StubServer.Request req) throws IOException {
        req.sendText(403, "application/json", "{\"status\":false,\"message\":\"activation refused\"}");
    }

    void handle(StubServer.Request req) throws IOException, JSONException {
        String path = req.path;
        if (path.equals(DOMAIN_PATH)) {
            req.sendJson(new JSONObject().put("url", req.base));
        } else if (path.equals(CONTACT_PATH)) {
            JSONObject contact = data.vendor.optJSONObject("contact");
            req.sendJson(new JSONObject().put("info", contact.optString("info"))
                    .put("email", contact.optString("email")).put("phone", contact.optString("phone")));
        } else if (path.startsWith(VERSION_PATH) || path.startsWith(UPDATE_PATH)) {
            update(req, path.substring(path.startsWith(VERSION_PATH) ? VERSION_PATH.length() : UPDATE_PATH.length()));
        } else if (path.startsWith(APK_PATH) && path.endsWith(".apk")) {
            apk(req, path.substring(APK_PATH.length(), path.length() - 4));
        } else if (path.startsWith(FIREBASE_PATH + "/") && path.endsWith(".json")) {
            remoteConfig(req, path.substring(FIREBASE_PATH.length() + 1, path.length() - 5));
        } else {
            req.notFound();
        }
    }

    /** "[]" when the asked version is the newest (or not a number), else the newest with its APK. */
    private void update(StubServer.Request req, String current) throws IOException, JSONException {
        String newest = data.newestVersion();
        boolean newer;
        try {
            newer = Double.parseDouble(newest) > Double.parseDouble(current);
        } catch (Exception e) {
            newer = false;
        }
        if (newer) {
            req.sendJson(new JSONObject().put("version", newest).put("file", apkUrl(req.base, newest)));
        } else {
            req.sendText(200, "application/json", "[]");
        }
    }

    private static String apkUrl(String base, String version) {
        return base + APK_PATH + "app-" + version + ".apk";
    }

    /** A small zip for a listed version, its size from the data; sent with Content-Length. */
    private void apk(StubServer.Request req, String name) throws IOException {
        String version = name.startsWith("app-") ? name.substring(4) : name;
        JSONObject entry = StubData.find(data.vendor, "versions", "version", version);
        if (entry == null) {
            req.notFound();
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.setLevel(0);
            // The zip holds only this one zero-padded entry, with no AndroidManifest.xml, so
            // unlike a real APK, Android's package installer cannot install it.
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(("version=" + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.write(new byte[entry.optInt("size_kb") * 1024]);
            zip.closeEntry();
        }
        req.send(200, "application/vnd.android.package-archive", bytes.toByteArray());
    }

    /** The remote-config tree as the database's REST reads give it: <path>.json, "null" when absent. */
    private void remoteConfig(StubServer.Request req, String path) throws IOException, JSONException {
        // The Firebase Realtime Database REST API applies query parameters such as shallow or
        // orderBy, but this stub ignores them. It also rebuilds the tree from vendor.json on every
        // read instead of keeping stored data.
        String newest = data.newestVersion();
        JSONObject node = new JSONObject()
                .put("mpii_isupdate", data.vendor.optJSONObject("remote_config").optString("mpii_isupdate"))
                .put("mpii_url", apkUrl(req.base, newest))
                .put("mpii_ver", newest)
                .put("mpii_domain", req.base);
        JSONObject root = new JSONObject().put("Data", node);
        Object value = root;
        for (String key : path.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            value = value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
        }
        req.sendText(200, "application/json", value == null ? "null" : value instanceof String
                ? JSONObject.quote((String) value) : value.toString());
    }
}
