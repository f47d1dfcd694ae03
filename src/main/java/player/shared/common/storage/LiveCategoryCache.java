/*
 * Stores and reads back the live categories of each portal in the categories table of local.db.
 * addCategories writes each category as its own row; getCategories reads them back in insertion
 * order, and getCategoryNames reduces them to names. The class adds no de-duplication, so the same
 * portal's categories saved twice come back twice.
 */
package player.shared.common.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Vector;

import app.core.model.Category2;

/**
 * The cached live categories of each portal (keyed by the portal key), with their order.
 */
public class LiveCategoryCache extends LocalDatabase {

    public LiveCategoryCache(Context context) {
        super(context);
    }

    public Vector<Category2> getCategories(String portal) {
        Vector<Category2> categories = new Vector<>();
        // Rows are ordered by pk_id, the insertion order, not by sort_order; sort_order is only
        // carried into each Category2.
        Cursor cursor = getWritableDatabase().query("categories", new String[]{"category_id", "category_name", "sort_order"},
                "portal = ?", new String[]{portal}, null, null, "pk_id");
        while (cursor.moveToNext()) {
            // Columns are read by position: id, name, then sort_order as an int.
            categories.add(new Category2(cursor.getString(0), cursor.getString(1), null, cursor.getInt(2)));
        }
        cursor.close();
        return categories;
    }

    public Vector<String> getCategoryNames(String portal) {
        Vector<String> names = new Vector<>();
        for (Category2 category : getCategories(portal)) {
            names.add(category.categoryName);
        }
        return names;
    }

    public void addCategory(Category2 category, String portal) {
        ContentValues values = new ContentValues();
        values.put("portal", portal);
        values.put("category_id", category.categoryId);
        values.put("category_name", category.categoryName);
        values.put("sort_order", category.order);
        // The table has no unique key on portal and category_id, so this insert always adds a row.
        getWritableDatabase().insert("categories", null, values);
    }

    public void addCategories(Vector<Category2> categories, String portal) {
        for (Category2 category : categories) {
            addCategory(category, portal);
        }
    }

    /** Empties the cache of every portal. */
    public void clearCategories() {
        // Empties every portal's categories, not just one portal's.
        getWritableDatabase().delete("categories", null, null);
    }
}
