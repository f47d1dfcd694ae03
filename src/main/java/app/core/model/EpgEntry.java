package app.core.model;

import android.util.Base64;

import org.json.JSONObject;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

/** A programme of a channel's short EPG: its title and its start and end times on the device's clock. */
public class EpgEntry {
    public String title;
    public String start;
    public String end;

    /**
     * Reads an epg_listings item: the base64 title, and the start and stop times (epoch seconds,
     * or server-zone date-times as a fallback) shown in the device zone with time. A programme
     * that ended before now (the calendar's time) gives null.
     */
    public static EpgEntry fromJson(JSONObject object, ZoneId serverZone, ZoneId deviceZone, Calendar now,
                                    DateTimeFormatter time, String today, DateTimeFormatter date) {
        try {
            ZonedDateTime startTime = readTime(object, "start_timestamp", "start", serverZone).withZoneSameInstant(deviceZone);
            ZonedDateTime endTime = readTime(object, "stop_timestamp", "end", serverZone).withZoneSameInstant(deviceZone);
            if (endTime.toInstant().toEpochMilli() < now.getTimeInMillis()) {
                return null;
            }
            EpgEntry entry = new EpgEntry();
            entry.title = new String(Base64.decode(object.optString("title"), Base64.DEFAULT), "UTF-8");
            entry.start = time.format(startTime);
            entry.end = time.format(endTime);
            return entry;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static ZonedDateTime readTime(JSONObject object, String epochKey, String textKey, ZoneId serverZone) {
        if (object.has(epochKey)) {
            return Instant.ofEpochSecond(object.optLong(epochKey)).atZone(serverZone);
        }
        return LocalDateTime.parse(object.optString(textKey), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).atZone(serverZone);
    }
}
