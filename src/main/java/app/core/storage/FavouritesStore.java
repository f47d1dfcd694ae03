package app.core.storage;

import android.content.Context;

import java.util.Vector;

import app.iptv.core.VodItem;
import player.shared.common.storage.LocalDatabase;

/**
 * Favourites of the opening screen's kind (live, movie or series), kept as keys: the portal or
 * playlist prefix followed by the item's id or name, in the order they were added. A portal's
 * VOD items are kept whole under the portal key.
 */
public class FavouritesStore extends LocalDatabase {

    public FavouritesStore(Context context) {
        super(context);
    }

    public Vector<String> getAll() { return readList("favourites", kind); }

    public Vector<String> getItems() { return getAll(); }

    public Vector<String> getEntries() { return getAll(); }

    public Vector<String> getList() { return getAll(); }

    public Vector<String> getFavourites() { return getAll(); }

    public void add(String key) { addToList("favourites", kind, key); }

    public void addItem(String key) { add(key); }

    public void addEntry(String key) { add(key); }

    public void addFavourite(String key) { add(key); }

    public void insertingLiveStreams(String key) { add(key); }

    public void remove(String key) { removeFromList("favourites", kind, key); }

    public void removeItem(String key) { remove(key); }

    public void removeEntry(String key) { remove(key); }

    public void removeFavourite(String key) { remove(key); }

    public void deleteFromDb(String key) { remove(key); }

    public Vector<VodItem> getAll(String portal) { return readItems("favourite", portal); }

    public Vector<VodItem> getFavourites(String portal) { return getAll(portal); }

    public void add(VodItem item, String portal) { saveItem("favourite", item, portal); }

    public void addFavourite(VodItem item, String portal) { add(item, portal); }

    public void remove(VodItem item, String portal) { deleteItem("favourite", item.id, portal); }

    public void removeFavourite(VodItem item, String portal) { remove(item, portal); }

    public boolean contains(String id, String portal) { return hasItem("favourite", id, portal); }

    public boolean isFavourite(String id, String portal) { return contains(id, portal); }
}
