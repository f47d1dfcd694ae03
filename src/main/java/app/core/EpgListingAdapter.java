/*
 * Shows EPG programs as rows holding a title and a time range, and reuses row views through a
 * ViewHolder kept in each view's tag. For every row, getView rebuilds the shared listingText field
 * before putting it in the date view.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.core.model.EpgProgram;

import com.staff.faciltv.R;

import java.util.Vector;

public class EpgListingAdapter extends ArrayAdapter<EpgProgram> {
    public String listingText;

    public EpgListingAdapter(Vector<EpgProgram> vector, Context context) {
        super(context, R.layout.epg_listing_row_item, vector);
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        EpgProgram item = getItem(i);
        // A null view means there is no recycled row, so one is inflated and its two TextViews are
        // cached in the tag. Otherwise the holder already cached in the tag is reused.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.epg_listing_row_item, viewGroup, false);
            viewHolder.programNameView = (TextView) view.findViewById(R.id.program_name);
            viewHolder.programDateView = (TextView) view.findViewById(R.id.program_date);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        this.listingText = "";
        // Each side keeps only the text after the first space: startTime "a 20:00" and endTime "a
        // 21:30" give "20:00 - 21:30". If there is no space, or the space is at index 0, that side
        // stays empty, as in " - 21:30".
        int indexOf = item.startTime.indexOf(" ");
        if (indexOf > 0) {
            this.listingText = item.startTime.substring(indexOf + 1);
        }
        this.listingText = this.listingText + " - ";
        int indexOf2 = item.endTime.indexOf(" ");
        if (indexOf2 > 0) {
            this.listingText += item.endTime.substring(indexOf2 + 1);
        }
        viewHolder.programNameView.setText(item.title);
        viewHolder.programDateView.setText(this.listingText);
        return view;
    }

    public static class ViewHolder {
        public TextView programDateView;
        public TextView programNameView;

        public ViewHolder() {
        }
    }
}
