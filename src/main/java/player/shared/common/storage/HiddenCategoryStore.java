/*
 * Reads and writes the three hide tables of the settings database. Each method takes the table
 * name, so the caller picks live, movies or series. getHidden, block and unblock only forward to
 * getHiddenCategories, hide and unhide.
 */
package player.shared.common.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Vector;

/**
 * Hidden categories per table (catptable live, movieptable movies, seriesptable series). An entry
 * is the portal key followed by the category name; the lists leave those categories out.
 */
public class HiddenCategoryStore extends LocalSettingsDatabase {

    public HiddenCategoryStore(Context context) {
        super(context);
    }

    public Vector<String> getHiddenCategories(String table) {
        Vector<String> names = new Vector<>();
        // Ordered by pk_id, so names come back in the order they were first hidden.
        Cursor cursor = getWritableDatabase().query(table, new String[]{"name"}, null, null, null, null, "pk_id");
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    public Vector<String> getHidden(String table) {
        return getHiddenCategories(table);
    }

    public void hide(String name, String table) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // name is UNIQUE, so hiding an already hidden name is ignored and it keeps its original
        // place.
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void block(String name, String table) {
        hide(name, table);
    }

    public void unhide(String name, String table) {
        // Matches the exact stored string, so the caller must pass the same portal key plus
        // category name that was hidden.
        getWritableDatabase().delete(table, "name = ?", new String[]{name});
    }

    public void unblock(String name, String table) {
        unhide(name, table);
    }

    public void clearTable(String table) {
        // Empties one table only; the other two keep their entries.
        getWritableDatabase().delete(table, null, null);
    }
}
