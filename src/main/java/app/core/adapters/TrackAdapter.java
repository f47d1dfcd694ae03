package app.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import app.iptv.core.TrackItem;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.staff.faciltv.R;

import java.util.List;

/** Rows of a player's audio or subtitle tracks: the label, checked on the chosen row. */
public class TrackAdapter extends ArrayAdapter<TrackItem> {

    /** The Exo screens pass their track selector too; they apply the choice themselves. */
    public TrackAdapter(Context context, DefaultTrackSelector trackSelector, List<TrackItem> tracks) {
        super(context, R.layout.adapter_option, tracks);
    }

    public TrackAdapter(List<TrackItem> tracks, Context context) {
        this(context, null, tracks);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) (view != null ? view
                : LayoutInflater.from(getContext()).inflate(R.layout.adapter_option, parent, false));
        TrackItem track = getItem(position);
        row.setText(track.label);
        row.setChecked(track.selectedPosition == position);
        return row;
    }
}
