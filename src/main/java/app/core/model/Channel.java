package app.core.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.core.ChannelRepository;

/**
 * A portal live stream (an item of get_live_streams). parse keeps every stream in
 * ChannelRepository.channels and byName, and appends it to its category's channels.
 */
public class Channel {
    public String name;
    public String number;
    public String streamId;
    public String logoUrl;
    public String categoryId;
    /** Days of archive kept for catch-up (tv_archive_duration). */
    public String catchupDays;
    /** Title of the programme on air, set by the live screen from the short EPG. */
    public String currentProgram;

    /** Every parsed stream by name; favourites and history are looked up here. */
    public static Map<String, Channel> byName = new HashMap<String, Channel>();

    public static Channel parse(JSONObject object) {
        Channel channel = new Channel();
        channel.name = object.optString("name");
        channel.number = object.optString("num");
        channel.streamId = object.optString("stream_id");
        channel.logoUrl = object.optString("stream_icon");
        channel.categoryId = object.optString("category_id");
        channel.catchupDays = object.optString("tv_archive_duration", "0");
        ChannelRepository.channels.add(channel);
        byName.put(channel.name, channel);
        Category2 category = Category2.categories.get(channel.categoryId);
        if (category != null) {
            category.channels.add(channel);
        }
        return channel;
    }

    /** As parse, numbering the stream by its place in the reply (1 for the first). */
    public static Channel parse(JSONObject object, int number) {
        Channel channel = parse(object);
        channel.number = String.valueOf(number);
        return channel;
    }
}
