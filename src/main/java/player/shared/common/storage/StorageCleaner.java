package player.shared.common.storage;

import android.content.ContentValues;
import android.content.Context;

import java.util.Vector;

import app.core.model.Channel;

/**
 * The cached channel order of each live category, keyed by the portal key, "_" and the category
 * id: the stream ids in the order they were saved.
 */
public class StorageCleaner extends LocalDatabase {

    public StorageCleaner(Context context) {
        super(context);
    }

    public Vector<String> getChannelIds(String categoryKey) {
        return readColumn("channels", "channel_id", "category_key = ?", new String[]{categoryKey}, "pk_id");
    }

    public void addChannel(Channel channel, String categoryKey) {
        ContentValues values = new ContentValues();
        values.put("category_key", categoryKey);
        values.put("channel_id", channel.streamId);
        getWritableDatabase().insert("channels", null, values);
    }

    public void addChannels(Iterable<Channel> channels, String categoryKey) {
        for (Channel channel : channels) {
            addChannel(channel, categoryKey);
        }
    }

    public void clearChannels(String categoryKey) {
        getWritableDatabase().delete("channels", "category_key = ?", new String[]{categoryKey});
    }

    /** Empties the cache of every category. */
    public void clearChannels() {
        getWritableDatabase().delete("channels", null, null);
    }
}
