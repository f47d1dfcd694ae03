package app.core.model;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.core.ChannelRepository;

/**
 * A portal movie (an item of get_vod_streams). parse keeps every movie in
 * ChannelRepository.allMovies and byId, and appends it to its category's movies.
 */
public class Movie {
    /** The stream id, which get_vod_info takes as vod_id. */
    public String id;
    public String name;
    public String logo;
    public String rating;
    /** When the movie was added, as MM-dd-yyyy hh:mm:ss (the latest-first sort parses it). */
    public String added;

    /** Every parsed movie by id; favourites and history are looked up here. */
    public static Map<String, Movie> byId = new HashMap<String, Movie>();

    /** The calendar converts the reply's added time (epoch seconds) into the added text. */
    public static Movie parse(JSONObject object, Calendar calendar) {
        Movie movie = new Movie();
        movie.id = object.optString("stream_id");
        movie.name = object.optString("name");
        movie.logo = object.optString("stream_icon");
        movie.rating = object.optString("rating");
        calendar.setTimeInMillis(object.optLong("added") * 1000);
        movie.added = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss", Locale.ENGLISH).format(calendar.getTime());
        ChannelRepository.allMovies.add(movie);
        byId.put(movie.id, movie);
        Category category = Category.categories.get(object.optString("category_id"));
        if (category != null) {
            category.movies.add(movie);
        }
        return movie;
    }
}
