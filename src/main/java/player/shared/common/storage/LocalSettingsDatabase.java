package player.shared.common.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The settings database: the hidden live, movie and series categories (catptable, movieptable,
 * seriesptable), each entry the portal key followed by the category name.
 */
public class LocalSettingsDatabase extends SQLiteOpenHelper {
    public static LocalSettingsDatabase instance;

    public LocalSettingsDatabase(Context context) {
        super(context, "settings.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : new String[]{"catptable", "movieptable", "seriesptable"}) {
            db.execSQL("CREATE TABLE " + table + " (pk_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
