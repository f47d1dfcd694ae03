package app.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.AppConfig;

import com.staff.faciltv.R;

import player.shared.common.storage.HiddenCategoryStore;

import java.util.Vector;

/**
 * Rows of the manage-categories lists. type (live, vod or series) names the table of hidden
 * categories; a row is hidden when that table holds AppConfig.portalKey plus its
 * name. The row shows it with cat_checkbox (checked = shown) and cat_img (allow_pic or lock_pic,
 * content description allowit or lockit), whichever the row layout has.
 */
public class CategoryAdapter extends ArrayAdapter<String> {
    public int layout;
    public String table;
    public HiddenCategoryStore store;

    public CategoryAdapter(Context context, int layout, Vector<String> categories, String type) {
        super(context, layout, categories);
        this.layout = layout;
        this.table = type.equals("live") ? "catptable" : type.equals("vod") ? "movieptable" : "seriesptable";
        this.store = new HiddenCategoryStore(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        String name = getItem(position);
        // Read for each row: the screens hide and show rows (one or all) between redraws.
        boolean isHidden = store.getHiddenCategories(table).contains(AppConfig.portalKey + name);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cat_checkbox);
        if (checkBox != null) {
            checkBox.setText(name);
            checkBox.setChecked(!isHidden);
        }
        TextView nameView = (TextView) view.findViewById(R.id.cat_name);
        if (nameView != null) {
            nameView.setText(name);
        }
        ImageView icon = (ImageView) view.findViewById(R.id.cat_img);
        if (icon != null) {
            icon.setBackgroundResource(isHidden ? R.drawable.lock_pic : R.drawable.allow_pic);
            icon.setContentDescription(isHidden ? "lockit" : "allowit");
        }
        return view;
    }
}
