package app.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.dradatra.mycarlauncher.R;

/**
 * Pretty simple adapter
 *
 *
 */
public final class AppListAdapter extends ArrayAdapter<ActivityInfo>
{
    public final Activity activity;
    public final int itemLayout;
    public final List<ActivityInfo> apps;
    public final PackageManager packageManager;
    public final boolean showDefaultIcon;
    public final Typeface typeface;

    /**
     * Constructor
     *
     * @param context context used
     * @param textViewResourceId item layout id
     * @param objects the objects passed to the base adapter
     * @param a activity used to inflate item views
     * @param layout item layout id
     * @param newapps the applications shown by the adapter
     * @param pm package manager
     * @param flag true if a default icon should be shown when none is loaded
     * @param tface application font
     */
    public AppListAdapter(Context context,
                   int textViewResourceId,
                   ArrayList<ActivityInfo> objects,
                   Activity a,
                   int layout,
                   ArrayList<ActivityInfo> newapps,
                   PackageManager pm,
                   boolean flag,
                   Typeface tface)
    {
        super(context, textViewResourceId, objects);
        activity = a;
        itemLayout = layout;
        apps = newapps;
        packageManager = pm;
        showDefaultIcon = flag;
        typeface = tface;
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        // Reuses the recycled row when one is given. Otherwise it inflates without a parent, so
        // layout params on the item's root are not applied.
        View view = convertView;
        if (view == null) {
            final LayoutInflater layoutInflater = activity.getLayoutInflater();
            view = layoutInflater.inflate(itemLayout, null);
        }

        // Rows are read from apps, not from the list given to the base adapter, so apps must hold
        // at least getCount() entries.
        final ActivityInfo sApp = apps.get(position);

        //Set icon to the ImageView
        final ImageView iconview = view.findViewById(R.id.icon);
        if (iconview != null) {
            Drawable icon = null;
            // A failed icon load is logged and treated as having no icon.
            try {
                icon = sApp.loadUnbadgedIcon(packageManager);
            } catch (NullPointerException e) {
                Log.e("AppAdater", e.toString());
            }
            // With no icon and showDefaultIcon false, the ImageView keeps whatever a recycled row
            // last showed.
            if (icon == null) {
                if (showDefaultIcon) {
                    iconview.setImageResource(R.drawable.ic_launcher_default);
                }
            } else {
                iconview.setImageDrawable(icon);
            }
        }
        //Set the application label to the TextView
        final TextView textview = view.findViewById(R.id.text);
        if (textview != null) {
            textview.setText(sApp.loadLabel(packageManager));
            // A null typeface leaves the view's current font unchanged.
            if (typeface != null) {
                textview.setTypeface(typeface);
            }
        }
        return view;
    }

}
