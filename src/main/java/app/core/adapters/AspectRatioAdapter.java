/*
 * Binds each AspectOption to an adapter_option row, reusing a recycled row when one is given.
 */
package app.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import app.iptv.core.model.AspectOption;

import com.staff.faciltv.R;

import java.util.Vector;

/** Rows of a player's aspect dialog: the ratio, or the resize mode's name, checked on the chosen row. */
public class AspectRatioAdapter extends ArrayAdapter<AspectOption> {

    public AspectRatioAdapter(Vector<AspectOption> options, Context context) {
        super(context, R.layout.adapter_option, options);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled or inflated, the row is cast to CheckedTextView, so adapter_option's root must
        // be one.
        CheckedTextView row = (CheckedTextView) (view != null ? view
                : LayoutInflater.from(getContext()).inflate(R.layout.adapter_option, parent, false));
        AspectOption option = getItem(position);
        // A null ratio marks a resize mode, labelled by its index into aspect_modes; e.g. mode 2
        // shows the third string.
        row.setText(option.ratio != null ? option.ratio
                : getContext().getResources().getStringArray(R.array.aspect_modes)[option.mode]);
        // The row is checked when the selected index stored on its option equals its own position.
        row.setChecked(option.selected == position);
        return row;
    }
}
