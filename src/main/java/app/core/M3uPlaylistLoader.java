package app.core;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import app.core.model.CategoryItem;
import app.core.model.Channel2;
import app.core.model.ChannelGroup;
import app.core.model.VodCategory;

/**
 * Downloads an M3U playlist and files its entries into ChannelRepository. Each #EXTINF line gives
 * an entry's tvg-logo, group-title and name (the text after the attributes' comma); the next line
 * that is not a comment is its URL. Entries whose URL has a /movie/ path go to the movie section,
 * /series/ to the series section, all others to live. Callers empty the lists first.
 */
public class M3uPlaylistLoader {

    public void request(String url, String method, Map<String, String> headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        for (String key : headers.keySet()) {
            connection.setRequestProperty(key, headers.get(key));
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            Channel2 entry = null;
            String group = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXTINF")) {
                    entry = new Channel2();
                    entry.logo = attribute(line, "tvg-logo");
                    group = attribute(line, "group-title");
                    entry.name = line.substring(nameStart(line)).trim();
                } else if (entry != null && !line.isEmpty() && !line.startsWith("#")) {
                    entry.url = line;
                    add(entry, group.isEmpty() ? "Uncategorized" : group);
                    entry = null;
                }
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
            connection.disconnect();
        }
    }

    /** The value of a quoted attribute of an #EXTINF line, or "" when it is absent. */
    private static String attribute(String line, String name) {
        int start = line.indexOf(name + "=\"");
        if (start < 0) {
            return "";
        }
        start += name.length() + 2;
        int end = line.indexOf('"', start);
        return end < 0 ? "" : line.substring(start, end);
    }

    /** Where the name begins: after the first comma outside quotes. */
    private static int nameStart(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                return i + 1;
            }
        }
        return line.length();
    }

    private static void add(Channel2 entry, String groupName) {
        if (entry.url.contains("/movie/")) {
            ChannelRepository.m3uMovieItems.add(entry);
            Channel2.channelsByKey.put(entry.name, entry);
            CategoryItem group = CategoryItem.items.get(groupName);
            if (group == null) {
                group = new CategoryItem();
                group.name = groupName;
                CategoryItem.items.put(groupName, group);
                ChannelRepository.m3uMovieGroups.add(group);
            }
            group.channels.add(entry);
        } else if (entry.url.contains("/series/")) {
            ChannelRepository.m3uSeriesItems.add(entry);
            Channel2.byId.put(entry.name, entry);
            VodCategory group = VodCategory.items.get(groupName);
            if (group == null) {
                group = new VodCategory();
                group.name = groupName;
                VodCategory.items.put(groupName, group);
                ChannelRepository.m3uSeriesGroups.add(group);
            }
            group.channels.add(entry);
        } else {
            ChannelRepository.m3uLiveItems.add(entry);
            Channel2.byName.put(entry.name, entry);
            ChannelGroup group = ChannelGroup.items.get(groupName);
            if (group == null) {
                group = new ChannelGroup();
                group.name = groupName;
                ChannelGroup.items.put(groupName, group);
                ChannelRepository.m3uLiveGroups.add(group);
            }
            group.channels.add(entry);
        }
    }
}
