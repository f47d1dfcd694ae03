// Stand-in support for the ExoPlayer, IjkPlayer and LibVLC stand-ins: opens a stream and reads its HLS playlist (duration, tracks); no decoding.
package standin.media;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the player stand-ins know of a stream. The URL is fetched with a GET (an HTTP error is a
 * playback error). A body that starts with #EXTM3U is read as an HLS playlist: the #EXTINF
 * durations of a playlist with #EXT-X-ENDLIST make the duration, #EXT-X-STREAM-INF entries are
 * video tracks and #EXT-X-MEDIA entries audio and subtitle tracks; a master playlist's first
 * variant is read for the duration. Any other body plays with an unknown duration and one video
 * track of unknown size.
 */
public final class StreamProbe {
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_TEXT = 3;
    private static final int MAX_BYTES = 256 * 1024;
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    /** One track: type, MIME type, language and label (may be null), bitrate and size (-1 if unknown). */
    public static final class Track {
        public final int type;
        public final String mimeType;
        public final String language;
        public final String label;
        public final int bitrate;
        public final int width;
        public final int height;

        Track(int type, String mimeType, String language, String label, int bitrate, int width, int height) {
            this.type = type;
            this.mimeType = mimeType;
            this.language = language;
            this.label = label;
            this.bitrate = bitrate;
            this.width = width;
            this.height = height;
        }
    }

    public interface Callback {
        /** Exactly one of probe and error is null. */
        void onProbed(StreamProbe probe, IOException error);
    }

    public final List<Track> tracks = new ArrayList<>();
    /** Duration in milliseconds, -1 when unknown (live or not a playlist). */
    public long durationMs = -1;

    /** Probes url on a background thread and hands the result to callback on the main thread. */
    public static void probeAsync(final String url, final Map<String, String> headers, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                StreamProbe probe = null;
                IOException error = null;
                try {
                    probe = probe(url, headers);
                } catch (IOException e) {
                    error = e;
                } catch (RuntimeException e) {
                    error = new IOException(e);
                }
                final StreamProbe result = probe;
                final IOException failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProbed(result, failure);
                    }
                });
            }
        }, "StreamProbe").start();
    }

    private static StreamProbe probe(String url, Map<String, String> headers) throws IOException {
        StreamProbe probe = new StreamProbe();
        String body = fetch(url, headers);
        if (body == null) {
            probe.tracks.add(new Track(TYPE_VIDEO, null, null, null, -1, -1, -1));
            return probe;
        }
        String firstVariant = probe.read(body);
        if (firstVariant != null && probe.durationMs < 0) {
            String variant = fetch(new URL(new URL(url), firstVariant).toString(), headers);
            if (variant != null) {
                probe.read(variant);
            }
        }
        boolean hasVideo = false;
        for (Track track : probe.tracks) {
            hasVideo |= track.type == TYPE_VIDEO;
        }
        if (!hasVideo) {
            probe.tracks.add(0, new Track(TYPE_VIDEO, null, null, null, -1, -1, -1));
        }
        return probe;
    }

    /** Returns the playlist text, or null when the body is not a playlist. */
    private static String fetch(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while (out.size() < MAX_BYTES && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                if (out.size() >= 7 && !new String(out.toByteArray(), 0, 7, StandardCharsets.ISO_8859_1).equals("#EXTM3U")) {
                    return null;
                }
            }
            String text = out.toString("UTF-8");
            return text.startsWith("#EXTM3U") ? text : null;
        } finally {
            connection.disconnect();
        }
    }

    /** Reads one playlist into this probe; returns the first variant URI of a master playlist. */
    private String read(String playlist) {
        String firstVariant = null;
        boolean variantNext = false;
        boolean ended = false;
        double seconds = 0;
        for (String rawLine : playlist.split("\r?\n")) {
            String line = rawLine.trim();
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                Map<String, String> attributes = attributes(line);
                int width = -1;
                int height = -1;
                String resolution = attributes.get("RESOLUTION");
                if (resolution != null && resolution.contains("x")) {
                    width = Integer.parseInt(resolution.substring(0, resolution.indexOf('x')));
                    height = Integer.parseInt(resolution.substring(resolution.indexOf('x') + 1));
                }
                String bandwidth = attributes.get("BANDWIDTH");
                tracks.add(new Track(TYPE_VIDEO, "video/avc", null, null,
                        bandwidth == null ? -1 : Integer.parseInt(bandwidth), width, height));
                variantNext = true;
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                Map<String, String> attributes = attributes(line);
                String type = attributes.get("TYPE");
                if ("AUDIO".equals(type)) {
                    tracks.add(new Track(TYPE_AUDIO, "audio/mp4a-latm", attributes.get("LANGUAGE"), attributes.get("NAME"), -1, -1, -1));
                } else if ("SUBTITLES".equals(type)) {
                    tracks.add(new Track(TYPE_TEXT, "text/vtt", attributes.get("LANGUAGE"), attributes.get("NAME"), -1, -1, -1));
                } else if ("CLOSED-CAPTIONS".equals(type)) {
                    tracks.add(new Track(TYPE_TEXT, "application/cea-608", attributes.get("LANGUAGE"), attributes.get("NAME"), -1, -1, -1));
                }
            } else if (line.startsWith("#EXTINF:")) {
                String value = line.substring(8);
                int comma = value.indexOf(',');
                seconds += Double.parseDouble((comma < 0 ? value : value.substring(0, comma)).trim());
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            } else if (variantNext && !line.isEmpty() && !line.startsWith("#")) {
                if (firstVariant == null) {
                    firstVariant = line;
                }
                variantNext = false;
            }
        }
        if (ended) {
            durationMs = Math.round(seconds * 1000);
        }
        return firstVariant;
    }

    private static Map<String, String> attributes(String line) {
        Map<String, String> attributes = new LinkedHashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (matcher.find()) {
            String value = matcher.group(2);
            if (value.startsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            attributes.put(matcher.group(1), value);
        }
        return attributes;
    }
}
