/*
 * Binds EpgEntry items to epg_listing_row_item rows, borrowing EpgListingAdapter's view holder so
 * each inflated row looks up its two text views once.
 */
package app.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.core.EpgListingAdapter;
import app.core.model.EpgEntry;

import com.staff.faciltv.R;

import java.util.Vector;

/** Rows of a channel's short EPG: the title and "start - end", in the EPG listing's row. */
public class EpgAdapter extends ArrayAdapter<EpgEntry> {

    public EpgAdapter(Vector<EpgEntry> entries, Context context) {
        super(context, R.layout.epg_listing_row_item, entries);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The holder type comes from EpgListingAdapter; only its programNameView and
        // programDateView fields are used.
        EpgListingAdapter.ViewHolder holder;
        if (view == null) {
            holder = new EpgListingAdapter.ViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.epg_listing_row_item, parent, false);
            holder.programNameView = (TextView) view.findViewById(R.id.program_name);
            holder.programDateView = (TextView) view.findViewById(R.id.program_date);
            // Storing the holder in the tag lets recycled rows skip findViewById.
            view.setTag(holder);
        } else {
            holder = (EpgListingAdapter.ViewHolder) view.getTag();
        }
        EpgEntry entry = getItem(position);
        holder.programNameView.setText(entry.title);
        // start and end are already formatted by EpgEntry.fromJson, e.g. "20:00" and "21:30" give
        // "20:00 - 21:30".
        holder.programDateView.setText(entry.start + " - " + entry.end);
        return view;
    }
}
