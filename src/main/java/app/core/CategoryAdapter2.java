/*
 * Lists CategoryItem entries as rows that show each item's name and a lock icon for locked items.
 * The vector passed in backs the ArrayAdapter and is also the list that getView reads by position.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.staff.faciltv.R;

import java.util.Vector;

public class CategoryAdapter2 extends ArrayAdapter<CategoryItem> {
    public Context context;
    public Vector<CategoryItem> categories;

    public CategoryAdapter2(Context context, Vector<CategoryItem> vector) {
        super(context, R.layout.category_text_item21, vector);
        this.context = context;
        this.categories = vector;
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, and the recycled view argument is not used.
        View inflate = ((LayoutInflater) this.context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.category_text_item21, viewGroup, false);
        ((TextView) inflate.findViewById(R.id.label)).setText(this.categories.get(i).name);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.movie_lock);
        // A lockFlag of 0 hides the lock icon (GONE, 8). Any other value shows it (VISIBLE, 0).
        if (this.categories.get(i).lockFlag == 0) {
            imageView.setVisibility(8);
        } else {
            imageView.setVisibility(0);
        }
        return inflate;
    }
}
