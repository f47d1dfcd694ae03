// Stand-in (stub server) for the outside services: the portal (player_api.php, get.php playlist, stream URLs).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The portal's answers, computed from the data, the request and the clock. */
final class Portal {
    private static final long DAY = 86400;

    private final StubData data;

    Portal(StubData data) {
        this.data = data;
    }

    void handle(StubServer.Request req) throws IOException, JSONException {
        if (req.path.equals("/player_api.php")) {
            api(req);
        } else if (req.path.equals("/get.php")) {
            playlist(req);
        } else if (req.path.equals("/streaming/timeshift.php")) {
            timeshift(req, req.param("username"), req.param("password"), req.param("stream"), req.param("start"),
                    "ts");
        } else {
            stream(req);
        }
    }

    // ---- player_api.php ----

    private void api(StubServer.Request req) throws IOException, JSONException {
        JSONObject account = data.account(req.param("username"), req.param("password"));
        String action = req.param("action");
        if (account == null) {
            req.sendJson(new JSONObject().put("user_info", new JSONObject().put("auth", 0)));
            return;
        }
        if (action == null || action.isEmpty()) {
            req.sendJson(new JSONObject().put("user_info", userInfo(account)).put("server_info", serverInfo(req)));
            return;
        }
        if (!active(account)) {
            req.sendJson(new JSONObject().put("user_info", userInfo(account)));
            return;
        }
        String base = req.base;
        switch (action) {
            case "get_live_categories":
                req.sendJson(data.live.optJSONArray("categories"));
                break;
            case "get_vod_categories":
                req.sendJson(data.movies.optJSONArray("categories"));
                break;
            case "get_series_categories":
                req.sendJson(data.series.optJSONArray("categories"));
                break;
            case "get_live_streams":
                req.sendJson(liveStreams(base, req.param("category_id")));
                break;
            case "get_vod_streams":
                req.sendJson(vodStreams(base, req.param("category_id")));
                break;
            case "get_series":
                req.sendJson(seriesList(base, req.param("category_id")));
                break;
            case "get_vod_info":
                req.sendJson(vodInfo(base, req.param("vod_id")));
                break;
            case "get_series_info":
                req.sendJson(seriesInfo(base, req.param("series_id")));
                break;
            case "get_short_epg":
                req.sendJson(shortEpg(req.param("stream_id"), req.param("limit")));
                break;
            case "get_simple_data_table":
                req.sendJson(dataTable(req.param("stream_id")));
                break;
            default:
                req.sendJson(new JSONArray());
        }
    }

    private static boolean active(JSONObject account) {
        return "Active".equalsIgnoreCase(account.optString("status"));
    }

    private JSONObject userInfo(JSONObject a) throws JSONException {
        long today = midnight(0);
        // The active_cons field is always "0" here, whereas a real portal reports the account's
        // open connections. The exp_date and created_at fields are day offsets from today's local
        // midnight, not stored dates.
        return new JSONObject()
                .put("username", a.optString("username"))
                .put("password", a.optString("password"))
                .put("message", "")
                .put("auth", 1)
                .put("status", a.optString("status"))
                .put("exp_date", String.valueOf(today + a.optLong("exp_days") * DAY))
                .put("is_trial", a.optString("is_trial", "0"))
                .put("active_cons", "0")
                .put("created_at", String.valueOf(today - a.optLong("created_days") * DAY))
                .put("max_connections", a.optString("max_connections", "1"))
                .put("allowed_output_formats", new JSONArray().put("m3u8").put("ts"));
    }

    private JSONObject serverInfo(StubServer.Request req) throws JSONException {
        JSONObject server = data.portal.optJSONObject("server");
        String port = req.base.replaceFirst(".*:(\\d+)$", "$1");
        if (!port.matches("\\d+")) {
            port = "80";
        }
        long now = System.currentTimeMillis() / 1000;
        return new JSONObject()
                .put("url", req.host)
                .put("port", port)
                .put("https_port", port)
                .put("server_protocol", server.optString("server_protocol", "http"))
                .put("rtmp_port", "0")
                .put("timezone", data.timeZone().getID())
                .put("timestamp_now", now)
                .put("time_now", format(now));
    }

    private JSONArray liveStreams(String base, String categoryId) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray streams = data.live.optJSONArray("streams");
        for (int i = 0; i < streams.length(); i++) {
            JSONObject s = streams.optJSONObject(i);
            if (categoryId != null && !categoryId.isEmpty() && !categoryId.equals(s.optString("category_id"))) {
                continue;
            }
            out.put(new JSONObject()
                    .put("num", i + 1)
                    .put("name", s.optString("name"))
                    .put("stream_type", "live")
                    .put("stream_id", s.optInt("stream_id"))
                    .put("stream_icon", Images.url(base, "logo", s.optString("stream_id")))
                    .put("epg_channel_id", s.optString("epg_channel_id"))
                    .put("added", String.valueOf(midnight(0) - s.optLong("added_days") * DAY))
                    .put("category_id", s.optString("category_id"))
                    .put("custom_sid", "")
                    .put("tv_archive", s.optInt("tv_archive"))
                    .put("direct_source", "")
                    .put("tv_archive_duration", s.optInt("tv_archive_duration")));
        }
        return out;
    }

    private JSONArray vodStreams(String base, String categoryId) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray streams = data.movies.optJSONArray("streams");
        for (int i = 0; i < streams.length(); i++) {
            JSONObject s = streams.optJSONObject(i);
            if (categoryId != null && !categoryId.isEmpty() && !categoryId.equals(s.optString("category_id"))) {
                continue;
            }
            out.put(movieData(s)
                    .put("num", i + 1)
                    .put("stream_type", "movie")
                    .put("stream_icon", Images.url(base, "poster", "m" + s.optString("stream_id")))
                    .put("rating", s.optString("rating"))
                    .put("rating_5based", s.optDouble("rating", 0) / 2));
        }
        return out;
    }

    private JSONObject movieData(JSONObject s) throws JSONException {
        return new JSONObject()
                .put("stream_id", s.optInt("stream_id"))
                .put("name", s.optString("name"))
                .put("added", String.valueOf(midnight(0) - s.optLong("added_days") * DAY))
                .put("category_id", s.optString("category_id"))
                .put("container_extension", s.optString("container_extension"))
                .put("custom_sid", "")
                .put("direct_source", "");
    }

    private JSONObject vodInfo(String base, String vodId) throws JSONException {
        JSONObject s = StubData.find(data.movies, "streams", "stream_id", vodId);
        if (s == null) {
            return new JSONObject().put("info", new JSONArray()).put("movie_data", new JSONArray());
        }
        JSONObject given = s.optJSONObject("info");
        JSONObject info = new JSONObject()
                .put("name", s.optString("name"))
                .put("movie_image", Images.url(base, "poster", "m" + vodId))
                .put("backdrop_path", new JSONArray().put(Images.url(base, "backdrop", "m" + vodId)))
                .put("rating", s.optString("rating"));
        for (java.util.Iterator<String> keys = given.keys(); keys.hasNext(); ) {
            String key = keys.next();
            info.put(key, given.get(key));
        }
        info.put("duration", clock(given.optLong("duration_secs")));
        return new JSONObject().put("info", info).put("movie_data", movieData(s));
    }

    private JSONObject seriesFields(String base, JSONObject s) throws JSONException {
        String id = s.optString("series_id");
        return new JSONObject()
                .put("name", s.optString("name"))
                .put("series_id", s.optInt("series_id"))
                .put("cover", Images.url(base, "poster", "s" + id))
                .put("plot", s.optString("plot"))
                .put("cast", s.optString("cast"))
                .put("director", s.optString("director"))
                .put("genre", s.optString("genre"))
                .put("releaseDate", s.optString("releaseDate"))
                .put("last_modified", String.valueOf(midnight(0) - s.optLong("modified_days") * DAY))
                .put("rating", s.optString("rating"))
                .put("rating_5based", s.optDouble("rating", 0) / 2)
                .put("backdrop_path", new JSONArray().put(Images.url(base, "backdrop", "s" + id)))
                .put("youtube_trailer", s.optString("youtube_trailer"))
                .put("episode_run_time", s.optString("episode_run_time"))
                .put("category_id", s.optString("category_id"));
    }

    private JSONArray seriesList(String base, String categoryId) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray all = data.series.optJSONArray("series");
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.optJSONObject(i);
            if (categoryId != null && !categoryId.isEmpty() && !categoryId.equals(s.optString("category_id"))) {
                continue;
            }
            out.put(seriesFields(base, s).put("num", i + 1));
        }
        return out;
    }

    private JSONObject seriesInfo(String base, String seriesId) throws JSONException {
        JSONObject s = StubData.find(data.series, "series", "series_id", seriesId);
        if (s == null) {
            return new JSONObject().put("seasons", new JSONArray()).put("info", new JSONArray())
                    .put("episodes", new JSONArray());
        }
        JSONArray seasons = new JSONArray();
        JSONObject episodes = new JSONObject();
        JSONArray given = s.optJSONArray("seasons");
        for (int i = 0; i < given.length(); i++) {
            JSONObject season = given.optJSONObject(i);
            int number = season.optInt("season_number");
            JSONArray list = season.optJSONArray("episodes");
            seasons.put(new JSONObject()
                    .put("air_date", season.optString("air_date"))
                    .put("episode_count", list.length())
                    .put("id", s.optInt("series_id") * 100 + number)
                    .put("name", "Season " + number)
                    .put("overview", "")
                    .put("season_number", number)
                    .put("cover", Images.url(base, "poster", "s" + seriesId))
                    .put("cover_big", Images.url(base, "poster", "s" + seriesId)));
            JSONArray out = new JSONArray();
            for (int e = 0; e < list.length(); e++) {
                JSONObject ep = list.optJSONObject(e);
                out.put(new JSONObject()
                        .put("id", ep.optString("id"))
                        .put("episode_num", e + 1)
                        .put("title", episodeName(s, number, e + 1) + " - " + ep.optString("title"))
                        .put("container_extension", ep.optString("container_extension"))
                        .put("info", new JSONObject()
                                .put("movie_image", Images.url(base, "still", ep.optString("id")))
                                .put("plot", ep.optString("plot"))
                                .put("duration_secs", ep.optLong("duration_secs"))
                                .put("duration", clock(ep.optLong("duration_secs")))
                                .put("releasedate", season.optString("air_date"))
                                .put("rating", s.optString("rating")))
                        .put("custom_sid", "")
                        .put("added", String.valueOf(midnight(0) - s.optLong("modified_days") * DAY))
                        .put("season", number)
                        .put("direct_source", ""));
            }
            episodes.put(String.valueOf(number), out);
        }
        return new JSONObject().put("seasons", seasons).put("info", seriesFields(base, s)).put("episodes", episodes);
    }

    private static String episodeName(JSONObject series, int season, int episode) {
        return String.format(Locale.US, "%s - S%02dE%02d", series.optString("name"), season, episode);
    }

    // ---- EPG ----

    /** One programme of a channel's day schedule, placed on the clock. */
    private static final class Programme {
        final long start, end;
        final JSONObject entry;

        Programme(long start, long end, JSONObject entry) {
            this.start = start;
            this.end = end;
            this.entry = entry;
        }
    }

    /** The programmes of a channel that overlap [from, to), its schedule repeated from each local midnight. */
    private List<Programme> programmes(JSONObject channel, long from, long to) {
        List<Programme> out = new ArrayList<>();
        JSONArray schedule = data.epg.optJSONObject("schedules").optJSONArray(channel.optString("schedule"));
        if (schedule == null || schedule.length() == 0) {
            return out;
        }
        Calendar day = Calendar.getInstance(data.timeZone());
        day.setTimeInMillis(from * 1000);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // The guide is one day's schedule from the data, repeated from each local midnight and
        // wrapping round the list until the day ends, rather than a channel's real programme
        // guide.
        while (day.getTimeInMillis() / 1000 < to) {
            long t = day.getTimeInMillis() / 1000;
            day.add(Calendar.DAY_OF_MONTH, 1);
            long next = day.getTimeInMillis() / 1000;
            for (int i = 0; t < next; i = (i + 1) % schedule.length()) {
                JSONObject entry = schedule.optJSONObject(i);
                long end = Math.min(next, t + Math.max(1, entry.optLong("minutes")) * 60);
                if (end > from && t < to) {
                    out.add(new Programme(t, end, entry));
                }
                t = end;
            }
        }
        return out;
    }

    private JSONObject listing(JSONObject channel, Programme p) throws JSONException {
        return new JSONObject()
                .put("id", channel.optString("stream_id") + p.start)
                .put("epg_id", channel.optString("stream_id"))
                .put("title", base64(p.entry.optString("title")))
                .put("lang", "en")
                .put("start", format(p.start))
                .put("end", format(p.end))
                .put("description", base64(p.entry.optString("description")))
                .put("channel_id", channel.optString("epg_channel_id"))
                .put("start_timestamp", String.valueOf(p.start))
                .put("stop_timestamp", String.valueOf(p.end))
                .put("stream_id", channel.optString("stream_id"));
    }

    /** The current and next programmes, at most limit (4 when not given). */
    private JSONObject shortEpg(String streamId, String limit) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject channel = StubData.find(data.live, "streams", "stream_id", streamId);
        if (channel != null) {
            int max = limit != null && limit.matches("\\d+") ? Integer.parseInt(limit) : 4;
            long now = System.currentTimeMillis() / 1000;
            for (Programme p : programmes(channel, now, now + 2 * DAY)) {
                if (out.length() >= max) {
                    break;
                }
                out.put(listing(channel, p));
            }
        }
        return new JSONObject().put("epg_listings", out);
    }

    /** Today and tomorrow, plus the archive days before today, with now_playing and has_archive. */
    private JSONObject dataTable(String streamId) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject channel = StubData.find(data.live, "streams", "stream_id", streamId);
        if (channel != null) {
            long now = System.currentTimeMillis() / 1000;
            int archiveDays = channel.optInt("tv_archive") == 1 ? channel.optInt("tv_archive_duration") : 0;
            for (Programme p : programmes(channel, midnight(-archiveDays), midnight(2))) {
                out.put(listing(channel, p)
                        .put("now_playing", p.start <= now && now < p.end ? 1 : 0)
                        .put("has_archive", archived(channel, p.start, p.end, now) ? 1 : 0));
            }
        }
        return new JSONObject().put("epg_listings", out);
    }

    private static boolean archived(JSONObject channel, long start, long end, long now) {
        return channel.optInt("tv_archive") == 1 && end <= now
                && start >= now - channel.optLong("tv_archive_duration") * DAY;
    }

    // ---- get.php playlist ----

    private void playlist(StubServer.Request req) throws IOException {
        JSONObject account = data.account(req.param("username"), req.param("password"));
        if (account == null || !active(account)) {
            req.sendText(403, "text/plain", "");
            return;
        }
        boolean plus = !"m3u".equals(req.param("type"));
        String liveExt = "m3u8".equals(req.param("output")) || "hls".equals(req.param("output")) ? "m3u8" : "ts";
        String cred = "/" + account.optString("username") + "/" + account.optString("password") + "/";
        String base = req.base;
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        JSONArray streams = data.live.optJSONArray("streams");
        for (int i = 0; i < streams.length(); i++) {
            JSONObject s = streams.optJSONObject(i);
            String id = s.optString("stream_id");
            entry(m3u, plus, s.optString("epg_channel_id"), s.optString("name"), Images.url(base, "logo", id),
                    group(data.live, s), base + "/live" + cred + id + "." + liveExt);
        }
        JSONArray movies = data.movies.optJSONArray("streams");
        for (int i = 0; i < movies.length(); i++) {
            JSONObject s = movies.optJSONObject(i);
            String id = s.optString("stream_id");
            entry(m3u, plus, "", s.optString("name"), Images.url(base, "poster", "m" + id), group(data.movies, s),
                    base + "/movie" + cred + id + "." + s.optString("container_extension"));
        }
        JSONArray all = data.series.optJSONArray("series");
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.optJSONObject(i);
            JSONArray seasons = s.optJSONArray("seasons");
            for (int n = 0; n < seasons.length(); n++) {
                JSONObject season = seasons.optJSONObject(n);
                JSONArray episodes = season.optJSONArray("episodes");
                for (int e = 0; e < episodes.length(); e++) {
                    JSONObject ep = episodes.optJSONObject(e);
                    entry(m3u, plus, "", episodeName(s, season.optInt("season_number"), e + 1),
                            Images.url(base, "poster", "s" + s.optString("series_id")), group(data.series, s),
                            base + "/series" + cred + ep.optString("id") + "." + ep.optString("container_extension"));
                }
            }
        }
        req.sendText(200, "audio/x-mpegurl", m3u.toString());
    }

    private static String group(JSONObject set, JSONObject item) {
        JSONObject category = StubData.find(set, "categories", "category_id", item.optString("category_id"));
        return category == null ? "" : category.optString("category_name");
    }

    private static void entry(StringBuilder m3u, boolean plus, String tvgId, String name, String logo, String group,
                              String url) {
        m3u.append("#EXTINF:-1");
        if (plus) {
            m3u.append(" tvg-id=\"").append(tvgId).append("\" tvg-name=\"").append(name)
                    .append("\" tvg-logo=\"").append(logo).append("\" group-title=\"").append(group).append('"');
        }
        m3u.append(',').append(name).append('\n').append(url).append('\n');
    }

    // ---- stream, movie, episode and timeshift URLs ----

    private void stream(StubServer.Request req) throws IOException {
        String[] seg = req.path.substring(1).split("/");
        if (seg.length == 6 && seg[0].equals("timeshift")) {
            // /timeshift/<user>/<pass>/<minutes>/<yyyy-MM-dd:HH-mm>/<stream id>.ts
            timeshift(req, seg[1], seg[2], stripExt(seg[5]), seg[4], extension(seg[5]));
            return;
        }
        String kind, user, pass, file;
        if (seg.length == 4) {
            kind = seg[0];
            user = seg[1];
            pass = seg[2];
            file = seg[3];
        } else if (seg.length == 3) {
            kind = "live";
            user = seg[0];
            pass = seg[1];
            file = seg[2];
        } else {
            req.notFound();
            return;
        }
        JSONObject account = data.account(user, pass);
        String id = stripExt(file);
        boolean known;
        // A movie's info or an episode: what a VOD stream's playlist is computed from.
        JSONObject vod = null;
        switch (kind) {
            case "live":
                known = StubData.find(data.live, "streams", "stream_id", id) != null;
                break;
            case "movie":
                JSONObject movie = StubData.find(data.movies, "streams", "stream_id", id);
                known = movie != null;
                vod = movie == null ? null : movie.optJSONObject("info");
                break;
            case "series":
                vod = data.episode(id);
                known = vod != null;
                break;
            default:
                req.notFound();
                return;
        }
        if (account == null || !active(account)) {
            req.sendText(403, "text/plain", "");
        } else if (!known) {
            req.notFound();
        } else if (vod != null && vod.has("duration_secs")) {
            vodPlaylist(req, vod, id);
        } else {
            video(req, extension(file), file);
        }
    }

    /**
     * A movie or episode as HLS, whatever its extension: a master playlist with one rendition per
     * entry of the item's audio_languages and subtitle_languages and one video variant (this URL
     * with ?variant=1), which is a media playlist of duration_secs.
     */
    private static void vodPlaylist(StubServer.Request req, JSONObject vod, String id) throws IOException {
        StringBuilder m3u = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        if (req.param("variant") != null) {
            long seconds = vod.optLong("duration_secs");
            // The media playlist is a single segment lasting the whole duration_secs, where a real
            // HLS server would split the media into many short segments.
            m3u.append("#EXT-X-TARGETDURATION:").append(seconds).append("\n#EXTINF:").append(seconds).append(".0,\n")
                    .append(id).append(".ts\n#EXT-X-ENDLIST\n");
        } else {
            String[] types = {"AUDIO", "SUBTITLES"};
            String[] keys = {"audio_languages", "subtitle_languages"};
            for (int t = 0; t < types.length; t++) {
                JSONArray languages = vod.optJSONArray(keys[t]);
                for (int i = 0; languages != null && i < languages.length(); i++) {
                    String language = languages.optString(i);
                    m3u.append("#EXT-X-MEDIA:TYPE=").append(types[t]).append(",GROUP-ID=\"").append(keys[t])
                            .append("\",LANGUAGE=\"").append(language).append("\",NAME=\"").append(language)
                            .append(t == 0 ? "\"" : "\",URI=\"" + id + "." + language + ".vtt\"").append('\n');
                }
            }
            // The bandwidth and resolution are fixed values and describe no real encoding.
            m3u.append("#EXT-X-STREAM-INF:BANDWIDTH=4000000,RESOLUTION=1920x1080\n")
                    .append(req.path.substring(req.path.lastIndexOf('/') + 1)).append("?variant=1\n");
        }
        req.sendText(200, "application/vnd.apple.mpegurl", m3u.toString());
    }

    private void timeshift(StubServer.Request req, String user, String pass, String streamId, String start,
                           String ext) throws IOException {
        JSONObject account = data.account(user, pass);
        if (account == null || !active(account)) {
            req.sendText(403, "text/plain", "");
            return;
        }
        JSONObject channel = StubData.find(data.live, "streams", "stream_id", streamId);
        long at;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US);
            f.setTimeZone(data.timeZone());
            at = f.parse(start).getTime() / 1000;
        } catch (Exception e) {
            at = -1;
        }
        long now = System.currentTimeMillis() / 1000;
        // Any start time inside the archive window gets the same bytes: the start only decides
        // between a 404 and the stub video, not which part of the broadcast is sent.
        if (channel == null || at < 0 || !archived(channel, at, at, now)) {
            req.notFound();
        } else {
            video(req, ext, streamId + "." + ext);
        }
    }

    /** A few bytes of the container the extension names, with its content type. */
    private static void video(StubServer.Request req, String ext, String file) throws IOException {
        // Only a few header bytes of the container are sent, not playable media as a real portal
        // would stream. The file name only shapes the segment name in the m3u8 case.
        switch (ext) {
            case "m3u8":
                req.sendText(200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-VERSION:3\n"
                        + "#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\n" + stripExt(file) + ".ts\n#EXT-X-ENDLIST\n");
                break;
            case "mp4":
                req.send(200, "video/mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                        'i', 's', 'o', 'm', 'm', 'p', '4', '2'});
                break;
            case "mkv":
                req.send(200, "video/x-matroska", new byte[]{0x1A, 0x45, (byte) 0xDF, (byte) 0xA3, (byte) 0x9F,
                        0x42, (byte) 0x82, (byte) 0x88, 'm', 'a', 't', 'r', 'o', 's', 'k', 'a'});
                break;
            default:
                // Three MPEG-TS null packets.
                byte[] ts = new byte[188 * 3];
                for (int i = 0; i < ts.length; i += 188) {
                    ts[i] = 0x47;
                    ts[i + 1] = 0x1F;
                    ts[i + 2] = (byte) 0xFF;
                    ts[i + 3] = 0x10;
                    java.util.Arrays.fill(ts, i + 4, i + 188, (byte) 0xFF);
                }
                req.send(200, "video/mp2t", ts);
        }
    }

    // ---- helpers ----

    private static String stripExt(String file) {
        int dot = file.lastIndexOf('.');
        return dot < 0 ? file : file.substring(0, dot);
    }

    private static String extension(String file) {
        int dot = file.lastIndexOf('.');
        return dot < 0 ? "" : file.substring(dot + 1);
    }

    /** Local midnight in the portal's timezone, days from today, in epoch seconds. */
    private long midnight(int days) {
        Calendar c = Calendar.getInstance(data.timeZone());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis() / 1000;
    }

    private String format(long seconds) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(data.timeZone());
        return f.format(new Date(seconds * 1000));
    }

    private static String clock(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
