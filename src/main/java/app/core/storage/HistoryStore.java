package app.core.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Vector;

import app.iptv.core.VodItem;
import player.shared.common.storage.LocalDatabase;

/**
 * Recently watched items of the opening screen's kind (live, movie or series), oldest first, so
 * the screens read them from the end; the players add to the movie and series lists by name, and
 * a portal's VOD items whole under the portal key.
 * Also keeps the last watched season and episode of each series and the last watched channel
 * (table recentChannel, row pk_id 1).
 */
public class HistoryStore extends LocalDatabase {
    public SQLiteDatabase database;

    public HistoryStore(Context context) {
        super(context);
        database = getWritableDatabase();
    }

    public Vector<String> getAll() { return readList("history", kind); }

    public Vector<String> getItems() { return getAll(); }

    public Vector<String> getEntries() { return getAll(); }

    public Vector<String> getList() { return getAll(); }

    public void add(String key) { addToList("history", kind, key); }

    public void addItem(String key) { add(key); }

    public void addEntry(String key) { add(key); }

    public void remove(String key) { removeFromList("history", kind, key); }

    public void removeItem(String key) { remove(key); }

    public void removeEntry(String key) { remove(key); }

    public Vector<String> getMovies() { return readList("history", "movie"); }

    public Vector<String> getRecentMovies() { return getMovies(); }

    public void addMovie(String key) { addToList("history", "movie", key); }

    public void addRecentMovie(String key) { addMovie(key); }

    public Vector<String> getSeries() { return readList("history", "series"); }

    public Vector<String> getRecentSeries() { return getSeries(); }

    public void addSeries(String key) { addToList("history", "series", key); }

    public void addRecentSeries(String key) { addSeries(key); }

    public Vector<VodItem> getAll(String portal) { return readItems("recent", portal); }

    public Vector<VodItem> getItems(String portal) { return getAll(portal); }

    public void add(VodItem item, String portal) { saveItem("recent", item, portal); }

    public void addItem(VodItem item, String portal) { add(item, portal); }

    public boolean contains(String id, String portal) { return hasItem("recent", id, portal); }

    /** Saves the season and episode last played of a series (the series detail screen). */
    public void setLastEpisode(String seriesId, String season, String episode) {
        ContentValues values = new ContentValues();
        values.put("series_id", seriesId);
        values.put("season", season);
        values.put("episode", episode);
        getWritableDatabase().replace("last_episode", null, values);
    }

    public String getLastSeason(String seriesId) { return readValue("last_episode", "season", "series_id = ?", new String[]{seriesId}); }

    public String getLastEpisode(String seriesId) { return readValue("last_episode", "episode", "series_id = ?", new String[]{seriesId}); }

    public boolean isAvailable() {
        return database != null && database.isOpen();
    }

    /** The last watched channel, or null when none is kept. */
    public String getCurrentChannel() {
        return readValue("recentChannel", "channel", "pk_id = 1", null);
    }
}
