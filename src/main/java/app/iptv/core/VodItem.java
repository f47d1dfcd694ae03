package app.iptv.core;

import java.util.List;

/**
 * An item of a Stalker-style portal's VOD list: its play command, the ids create_link takes, and
 * what the player shows. A series item also carries its episodes.
 */
public class VodItem {
    public String id;
    public String name;
    public String description;
    public String logo;
    public String year;
    public String genre;
    /** The play command: a stream URL, or what create_link turns into one. */
    public String cmd;
    public String mediaId;
    /** The series number create_link takes for an episode ("" for a movie). */
    public String linkParam;
    public List<Episode> episodes;

    /** An item whose command is not a stream URL needs a link from the portal first. */
    public boolean needsResolve() {
        return !(cmd.startsWith("http://") || cmd.startsWith("https://") || cmd.startsWith("rtmp://")
                || cmd.startsWith("rtsp://"));
    }
}
