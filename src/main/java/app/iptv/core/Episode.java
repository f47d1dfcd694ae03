package app.iptv.core;

/** An episode of a Stalker-style portal series, with the values its create_link request takes. */
public class Episode {
    public String cmd;
    public String episodeNumber;
    public String linkParam;
}
