// Stand-in for IjkPlayer's misc.IjkTrackInfo.
package tv.danmaku.ijk.media.player.misc;

public class IjkTrackInfo {
    public static final int MEDIA_TRACK_TYPE_VIDEO = 1;
    public static final int MEDIA_TRACK_TYPE_AUDIO = 2;
    public static final int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;
    private final int trackType;
    private final String language;
    private final String infoInline;

    /**
     * IjkPlayer builds this from stream metadata; the stub takes the values directly.
     */
    public IjkTrackInfo(int trackType, String language, String infoInline) {
        this.trackType = trackType;
        this.language = language;
        this.infoInline = infoInline;
    }

    public int getTrackType() {
        return trackType;
    }

    /** "und" when the stream names no language, as ijkplayer reports it. */
    public String getLanguage() {
        return language == null || language.isEmpty() ? "und" : language;
    }

    public String getInfoInline() {
        return infoInline;
    }
}
