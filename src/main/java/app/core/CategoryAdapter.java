/*
 * Lists category names, inflating one text_item33 row per name and showing a lock icon beside each
 * name that MovieLockState.lockStates marks as locked.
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

public class CategoryAdapter extends ArrayAdapter<String>
{
    public Context context;
    public Vector<String> items;
    
    public CategoryAdapter(Context context, Vector<String> objects)
    {
        super(context, R.layout.text_item33, objects);
        this.context = context;
        this.items = objects;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Inflates a new row on every call and ignores convertView, so a row never carries over
        // the lock icon state from another position.
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.text_item33, parent, false);
        
        TextView textView = (TextView)view.findViewById(R.id.cat_name);
        
        ImageView lockImageView = (ImageView)view.findViewById(R.id.movie_lock);
        textView.setText(items.get(position));
    
        try
        {
            // A missing entry or a value of 0 hides the icon, and any other value, for example 1,
            // shows it. If the lookup throws, the error is printed and the icon keeps the
            // visibility the layout gives it.
            if (MovieLockState.lockStates.get(items.get(position)) == null
                    || MovieLockState.lockStates.get(items.get(position)).intValue() == 0)
            {
                lockImageView.setVisibility(View.GONE);
            }
            else
            {
                lockImageView.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return view;
    }
}
