package player.shared.common.storage;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Vector;

import app.core.model.Channel;

/**
 * The cached channels of each live category, keyed by the portal key, "_" and the category id:
 * the stream ids, and each stream as get_live_streams gives it, in the order they were saved.
 */
public class LiveChannelCache extends LocalDatabase {

    public LiveChannelCache(Context context) {
        super(context);
    }

    public Vector<String> getChannelIds(String categoryKey) {
        return readColumn("channels", "channel_id", "category_key = ?", new String[]{categoryKey}, "pk_id");
    }

    /** The stored streams of the category as JSON, for Channel.parse. */
    public Vector<String> getChannelData(String categoryKey) {
        return readColumn("channels", "channel", "category_key = ?", new String[]{categoryKey}, "pk_id");
    }

    public void addChannel(Channel channel, String categoryKey) {
        ContentValues values = new ContentValues();
        values.put("category_key", categoryKey);
        values.put("channel_id", channel.streamId);
        try {
            values.put("channel", new JSONObject().put("name", channel.name).put("num", channel.number)
                    .put("stream_id", channel.streamId).put("stream_icon", channel.logoUrl)
                    .put("category_id", channel.categoryId).put("tv_archive_duration", channel.catchupDays).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
