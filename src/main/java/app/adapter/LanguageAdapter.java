/*
 * Fills each row's language_name text with the label of the Language at that position; the row
 * layout must contain a TextView with that id.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.Language;

import com.staff.faciltv.R;

import java.util.Vector;

/** Rows of the language list: the language's name, in the row layout the page passes. */
public class LanguageAdapter extends ArrayAdapter<Language> {
    /**
     * Row layout resource, kept so getView can inflate rows itself.
     */
    public int layout;

    public LanguageAdapter(Context context, int layout, Vector<Language> languages) {
        super(context, layout, languages);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as is and only its text is replaced, so no row keeps stale
        // text.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        ((TextView) view.findViewById(R.id.language_name)).setText(getItem(position).label);
        return view;
    }
}
