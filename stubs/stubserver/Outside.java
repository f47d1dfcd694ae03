// Stand-in (stub server) for the outside services: the public IP echo, IP location and weather hosts, reached as a proxy.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/** Answers the hosts the code names as literals, by host and path, from outside.json. */
final class Outside {
    static final List<String> HOSTS = Arrays.asList("checkip.amazonaws.com", "ip-api.com", "api.openweathermap.org");

    private final StubData data;

    Outside(StubData data) {
        this.data = data;
    }

    void handle(StubServer.Request req) throws IOException, JSONException {
        switch (req.host) {
            case "checkip.amazonaws.com":
                req.sendText(200, "text/plain", data.outside.optString("public_ip") + "\n");
                break;
            case "ip-api.com":
                if (req.path.startsWith("/json/")) {
                    location(req, req.path.substring("/json/".length()));
                } else {
                    req.notFound();
                }
                break;
            default:
                if (req.path.equals("/data/2.5/weather")) {
                    weather(req);
                } else {
                    req.notFound();
                }
        }
    }

    /** The location of a listed address, or the service's failure reply. */
    private void location(StubServer.Request req, String ip) throws IOException, JSONException {
        JSONObject found = StubData.find(data.outside, "locations", "query", ip);
        if (found == null) {
            req.sendJson(new JSONObject().put("status", "fail").put("message", "invalid query").put("query", ip));
            return;
        }
        JSONObject reply = new JSONObject().put("status", "success");
        for (java.util.Iterator<String> keys = found.keys(); keys.hasNext(); ) {
            String key = keys.next();
            reply.put(key, found.get(key));
        }
        req.sendJson(reply);
    }

    /**
     * The weather of the listed place nearest to lat/lon, in the fields the home screen reads:
     * location, min_temp, max_temp, weather, imageCode. Without coordinates: 400, as the service does.
     */
    private void weather(StubServer.Request req) throws IOException, JSONException {
        double lat, lon;
        try {
            lat = Double.parseDouble(req.param("lat"));
            lon = Double.parseDouble(req.param("lon"));
        } catch (Exception e) {
            req.sendText(400, "application/json", "{\"cod\":\"400\",\"message\":\"wrong latitude\"}");
            return;
        }
        JSONArray places = data.outside.optJSONArray("weather");
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.optJSONObject(i);
            double d = Math.pow(p.optDouble("lat") - lat, 2) + Math.pow(p.optDouble("lon") - lon, 2);
            if (d < best) {
                best = d;
                nearest = p;
            }
        }
        req.sendJson(new JSONObject()
                .put("location", nearest.optString("location"))
                .put("min_temp", nearest.optString("min_temp"))
                .put("max_temp", nearest.optString("max_temp"))
                .put("weather", nearest.optString("weather"))
                .put("imageCode", nearest.optString("imageCode")));
    }
}
