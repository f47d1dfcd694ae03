/*
 * Keeps one resume row per title in the resume table, with columns name, position and duration.
 * add writes a whole row with SQLite's replace. update changes only the position of a row that
 * already exists. remove deletes the row. The getters read single columns through readValue. The
 * alias methods only forward to these.
 */
package app.core.storage;

import android.content.ContentValues;
import android.content.Context;

import java.util.Vector;

import player.shared.common.storage.LocalDatabase;

/**
 * Resume positions: per title, the position and the duration in ms (as strings) saved when the
 * player was left, offered again when the title is opened.
 */
public class PlaybackStore extends LocalDatabase {

    public PlaybackStore(Context context) {
        super(context);
    }

    /**
     * Lists the titles that have a resume row. getNames, getIds and keys return the same list.
     */
    public Vector<String> getKeys() {
        return readColumn("resume", "name", null, null, null);
    }

    public Vector<String> getNames() { return getKeys(); }

    public Vector<String> getIds() { return getKeys(); }

    public Vector<String> keys() { return getKeys(); }

    /**
     * Reads one column of the named title's row. The name is passed as a bound argument, so quotes
     * in a title need no escaping.
     */
    private String read(String column, String name) {
        return readValue("resume", column, "name = ?", new String[]{name});
    }

    public String getPosition(String name) { return read("position", name); }

    public String position(String name) { return getPosition(name); }

    public String getDuration(String name) { return read("duration", name); }

    public String duration(String name) { return getDuration(name); }

    public void add(String name, String position, String duration) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("position", position);
        values.put("duration", duration);
        getWritableDatabase().replace("resume", null, values);
    }

    public void addPosition(String name, String position, String duration) { add(name, position, duration); }

    /**
     * Leaves the duration saved by add as it was. A title with no row gets none, since SQLite's
     * update adds nothing when no row matches, so add has to come first.
     */
    public void update(String name, String position) {
        ContentValues values = new ContentValues();
        values.put("position", position);
        getWritableDatabase().update("resume", values, "name = ?", new String[]{name});
    }

    public void updatePosition(String name, String position) { update(name, position); }

    public void remove(String name) {
        getWritableDatabase().delete("resume", "name = ?", new String[]{name});
    }
}
