/*
 * Lists every activity that declares the MAIN action with the LAUNCHER category and shows them in
 * a grid; choosing one starts its package's launch intent. onCreateView picks a TV, tablet or
 * mobile layout, sets a title view in the host activity, queries the package manager, and attaches
 * the inner AppsAdapter. The adapter reads launchableActivities from the enclosing fragment on
 * every call, so the list must be set before the adapter is attached.
 */
package app.core;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.staff.faciltv.R;

import java.util.List;

public class SystemAppsFragment extends Fragment {
    public AppsAdapter appsAdapter;
    public GridView appsGrid;
    public boolean isTablet;
    public List<ResolveInfo> launchableActivities;
    public DisplayMetrics displayMetrics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("AppListFragment", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        int layoutId;
        if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
            layoutId = R.layout.system_apps_grid_tv;
        } else if (isTablet) {
            layoutId = R.layout.system_apps_grid;
        } else {
            layoutId = R.layout.system_apps_grid_mobile;
        }
        View view = inflater.inflate(layoutId, container, false);
        try {
            // The title lives in the host activity's view, not this fragment's layout. If it is
            // missing or the font asset fails to load, the error is logged and the grid is still
            // built.
            TextView appsTitle = (TextView) getActivity().findViewById(R.id.myapps1);
            appsTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "santor.otf"));
            appsTitle.setText(getResources().getString(R.string.system_apps));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The query returns one ResolveInfo per launcher activity, so a package with two launcher
        // activities appears twice.
        Intent mainIntent = new Intent("android.intent.action.MAIN", null);
        mainIntent.addCategory("android.intent.category.LAUNCHER");
        this.launchableActivities = getActivity().getPackageManager().queryIntentActivities(mainIntent, 0);
        this.appsGrid = (GridView) view.findViewById(R.id.apps_grid_id);
        this.appsAdapter = new AppsAdapter(view.getContext());
        this.appsGrid.setAdapter(this.appsAdapter);
        this.appsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view2, int position, long id) {
                ResolveInfo launchable = SystemAppsFragment.this.launchableActivities.get(position);
                // getLaunchIntentForPackage resolves the package's default launch activity, which
                // is not necessarily the ResolveInfo that was tapped, and returns null when the
                // package has none.
                Intent i = SystemAppsFragment.this.getActivity().getPackageManager().getLaunchIntentForPackage(launchable.activityInfo.packageName);
                SystemAppsFragment.this.startActivityForResult(i, 9800);
            }
        });
        this.appsGrid.requestFocus();
        return view;
    }

    /**
     * Adapter over the enclosing fragment's launchableActivities; a position is also its item id,
     * so clicks index the same list.
     */
    public class AppsAdapter extends BaseAdapter {
        public Context context;
        public LayoutInflater inflater;

        public AppsAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return SystemAppsFragment.this.launchableActivities.size();
        }

        @Override
        public Object getItem(int position) {
            return SystemAppsFragment.this.launchableActivities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // A recycled convertView is reused as is. Only a fresh item inflates a layout, chosen
            // by the same TV, tablet, mobile test; with a null parent, the item root's layout
            // params are ignored.
            if (convertView == null) {
                UiModeManager uiModeManager = (UiModeManager) SystemAppsFragment.this.getActivity().getSystemService(Context.UI_MODE_SERVICE);
                if (HomeActivity.isAndroidTv(uiModeManager, SystemAppsFragment.this.displayMetrics.densityDpi)) {
                    view = this.inflater.inflate(R.layout.apps_grid_item_tv, (ViewGroup) null);
                } else if (SystemAppsFragment.this.isTablet) {
                    view = this.inflater.inflate(R.layout.apps_grid_item, (ViewGroup) null);
                } else {
                    view = this.inflater.inflate(R.layout.apps_grid_item_mobile, (ViewGroup) null);
                }
            } else {
                view = convertView;
            }
            // Icon and label come from the package's application info, so two launcher activities
            // of one package share them. A failed lookup is logged, and a recycled view keeps what
            // it showed before.
            try {
                ImageView logo = (ImageView) view.findViewById(R.id.app_logo);
                TextView title = (TextView) view.findViewById(R.id.app_name);
                logo.setImageDrawable(this.context.getPackageManager().getApplicationIcon(SystemAppsFragment.this.launchableActivities.get(position).activityInfo.packageName));
                // The package name serves as the content description for accessibility services.
                logo.setContentDescription(SystemAppsFragment.this.launchableActivities.get(position).activityInfo.packageName);
                title.setText(this.context.getPackageManager().getApplicationLabel(SystemAppsFragment.this.launchableActivities.get(position).activityInfo.applicationInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }
}
