package app.iptv.core;

import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * A row of the player's audio, video or subtitle list: the track group's index in its renderer's
 * groups, the renderer, and the label shown. selectedPosition marks the chosen row (-1 for the
 * others). A row with null groups stands for "disable". On the VLC screen trackIndex is the
 * VLC track id.
 */
public class TrackItem {
    public int trackIndex;
    public TrackGroupArray groups;
    public int rendererIndex;
    public String label;
    public int selectedPosition = -1;

    public TrackItem(int trackIndex, TrackGroupArray groups, int rendererIndex, String label) {
        this.trackIndex = trackIndex;
        this.groups = groups;
        this.rendererIndex = rendererIndex;
        this.label = label;
    }

    /** A row of the VLC player's audio or subtitle list: the track id and its name. */
    public TrackItem(int id, String name) {
        this(id, null, -1, name);
    }
}
