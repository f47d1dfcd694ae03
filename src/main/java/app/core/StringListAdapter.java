/*
 * Shows a vector of plain strings, one per row, in the label of a newly inflated layout. The same
 * vector backs the ArrayAdapter and is read by position in getView.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.staff.faciltv.R;

import java.util.Vector;

public class StringListAdapter extends ArrayAdapter<String> {
    public Context context;
    public Vector<String> stringList;

    public StringListAdapter(Context context2, Vector<String> vector) {
        super(context2, R.layout.category_text_item24, vector);
        this.context = context2;
        this.stringList = vector;
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call rather than reusing the recycled view argument.
        View inflate = ((LayoutInflater) this.context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.category_text_item24, viewGroup, false);
        ((TextView) inflate.findViewById(R.id.label)).setText(this.stringList.get(i));
        return inflate;
    }
}
