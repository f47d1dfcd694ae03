package app.core.model;

import org.json.JSONObject;

/**
 * A playlist entry of the activation reply's urls list: the portal address (name), the M3U
 * playlist address (url) and the portal credentials. Missing keys stay null; a JSON null reads as
 * the text null, which the callers treat as missing.
 */
public class ServerEntry {
    public String name;
    public String url;
    public String username;
    public String password;

    public static ServerEntry fromJson(JSONObject object) {
        ServerEntry entry = new ServerEntry();
        entry.name = object.optString("name", null);
        entry.url = object.optString("url", null);
        entry.username = object.optString("username", null);
        entry.password = object.optString("password", null);
        return entry;
    }
}
