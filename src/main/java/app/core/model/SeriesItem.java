package app.core.model;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.core.ChannelRepository;

/**
 * A portal series (an item of get_series). parse keeps every series in ChannelRepository.allSeries
 * and byId, and appends it to its category's seriesList.
 */
public class SeriesItem {
    public String seriesId;
    public String name;
    public String cover;
    public String rating;
    public String releaseDate;
    public String youtubeTrailer;
    /** Last change, as MM-dd-yyyy hh:mm:ss (the latest-first sort parses it). */
    public String lastModified;

    /** Every parsed series by series id; favourites and history are looked up here. */
    public static Map<String, SeriesItem> byId = new HashMap<String, SeriesItem>();

    /** The calendar converts the reply's last_modified time (epoch seconds) into lastModified. */
    public static SeriesItem parse(JSONObject object, Calendar calendar) {
        SeriesItem series = new SeriesItem();
        series.seriesId = object.optString("series_id");
        series.name = object.optString("name");
        series.cover = object.optString("cover");
        series.rating = object.optString("rating");
        series.releaseDate = object.optString("releaseDate");
        series.youtubeTrailer = object.optString("youtube_trailer");
        calendar.setTimeInMillis(object.optLong("last_modified") * 1000);
        series.lastModified = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss", Locale.ENGLISH).format(calendar.getTime());
        ChannelRepository.allSeries.add(series);
        byId.put(series.seriesId, series);
        SeriesCategory category = SeriesCategory.categories.get(object.optString("category_id"));
        if (category != null) {
            category.seriesList.add(series);
        }
        return series;
    }
}
