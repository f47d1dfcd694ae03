package player.shared.common.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONObject;

import java.util.Vector;

import app.iptv.core.VodItem;

/**
 * The app's local database: favourites, history, resume positions, the last watched channel and
 * the category and channel caches of the portals. Each store opens it with its own helper.
 */
public class LocalDatabase extends SQLiteOpenHelper {
    public static LocalDatabase instance;

    /**
     * The list the opening screen's favourites and history go to: "live", "movie" or "series",
     * by the screen's name. A movie and a series may share an id, so their lists are kept apart.
     */
    public final String kind;

    public LocalDatabase(Context context) {
        super(context, "local.db", null, 1);
        String screen = context.getClass().getSimpleName();
        kind = screen.contains("Series") ? "series" : screen.contains("Movie") ? "movie" : "live";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favourites (pk_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, item_key TEXT)");
        db.execSQL("CREATE TABLE history (pk_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, item_key TEXT)");
        db.execSQL("CREATE TABLE portal_items (pk_id INTEGER PRIMARY KEY AUTOINCREMENT, list TEXT, portal TEXT, item_id TEXT, item TEXT)");
        db.execSQL("CREATE TABLE last_episode (series_id TEXT PRIMARY KEY, season TEXT, episode TEXT)");
        db.execSQL("CREATE TABLE recentChannel (pk_id INTEGER PRIMARY KEY, channel TEXT)");
        db.execSQL("CREATE TABLE resume (name TEXT PRIMARY KEY, position TEXT, duration TEXT)");
        db.execSQL("CREATE TABLE categories (pk_id INTEGER PRIMARY KEY AUTOINCREMENT, portal TEXT, category_id TEXT, category_name TEXT, sort_order INTEGER)");
        db.execSQL("CREATE TABLE channels (pk_id INTEGER PRIMARY KEY AUTOINCREMENT, category_key TEXT, channel_id TEXT, channel TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The column of every row that matches the selection, in orderBy order. */
    protected Vector<String> readColumn(String table, String column, String selection, String[] args, String orderBy) {
        Vector<String> values = new Vector<>();
        Cursor cursor = getWritableDatabase().query(table, new String[]{column}, selection, args, null, null, orderBy);
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        return values;
    }

    /** The column of the first row that matches the selection, or null when none does. */
    protected String readValue(String table, String column, String selection, String[] args) {
        Cursor cursor = getWritableDatabase().query(table, new String[]{column}, selection, args, null, null, null);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    /** The keys of one list (kind) of the favourites or history table, oldest first. */
    protected Vector<String> readList(String table, String list) {
        return readColumn(table, "item_key", "kind = ?", new String[]{list}, "pk_id");
    }

    protected void addToList(String table, String list, String key) {
        ContentValues values = new ContentValues();
        values.put("kind", list);
        values.put("item_key", key);
        getWritableDatabase().insert(table, null, values);
    }

    protected void removeFromList(String table, String list, String key) {
        getWritableDatabase().delete(table, "kind = ? AND item_key = ?", new String[]{list, key});
    }

    /** The portal items of a list ("favourite" or "recent") saved under a portal key, oldest first. */
    protected Vector<VodItem> readItems(String list, String portal) {
        Vector<VodItem> items = new Vector<>();
        Cursor cursor = getWritableDatabase().query("portal_items", new String[]{"item"}, "list = ? AND portal = ?", new String[]{list, portal}, null, null, "pk_id");
        while (cursor.moveToNext()) {
            try {
                JSONObject json = new JSONObject(cursor.getString(0));
                VodItem item = new VodItem();
                item.id = json.optString("id", null);
                item.name = json.optString("name", null);
                item.description = json.optString("description", null);
                item.logo = json.optString("logo", null);
                item.year = json.optString("year", null);
                item.genre = json.optString("genre", null);
                item.cmd = json.optString("cmd", null);
                item.mediaId = json.optString("mediaId", null);
                item.linkParam = json.optString("linkParam", null);
                items.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return items;
    }

    protected void saveItem(String list, VodItem item, String portal) {
        try {
            JSONObject json = new JSONObject().put("id", item.id).put("name", item.name)
                    .put("description", item.description).put("logo", item.logo).put("year", item.year)
                    .put("genre", item.genre).put("cmd", item.cmd).put("mediaId", item.mediaId)
                    .put("linkParam", item.linkParam);
            ContentValues values = new ContentValues();
            values.put("list", list);
            values.put("portal", portal);
            values.put("item_id", item.id);
            values.put("item", json.toString());
            getWritableDatabase().insert("portal_items", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void deleteItem(String list, String id, String portal) {
        getWritableDatabase().delete("portal_items", "list = ? AND portal = ? AND item_id = ?", new String[]{list, portal, id});
    }

    protected boolean hasItem(String list, String id, String portal) {
        Cursor cursor = getWritableDatabase().query("portal_items", new String[]{"pk_id"}, "list = ? AND portal = ? AND item_id = ?", new String[]{list, portal, id}, null, null, null);
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }
}
