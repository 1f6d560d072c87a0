/*
 * Quick-launch screen with two grids. One shows the saved quick-launch list, read from the default
 * preferences in onCreate. The other shows recently used apps, filled in the background by
 * RecentAppsLoader. onCreate builds both adapters once, and setupViews re-inflates the layout and
 * rebinds them on each resume and configuration change, so loaded data survives a rebuild.
 */
package ru.dradatra.mycarlauncher;

import loader.RecentAppsLoader;

import app.launcher.AppListAdapter;
import app.launcher.LauncherItemLongClickListener;
import app.launcher.LauncherUtils;
import app.launcher.QuickLauncherClickListener;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QuickLauncherActivity extends Activity
{
    public final static int emptyFlag = 0;
    public SharedPreferences preferences;
    public PackageManager packageManager;
    public Typeface typeface;
    public ArrayList apps;
    public AppListAdapter appAdapter;
    public ArrayList recentApps;
    public AppListAdapter recentAdapter;

    /**
     * The click listeners get 0 for the quick-launch grid and 1 for the recent grid; only the
     * recent grid gets a long-click listener. The quick-launch grid is hidden when its list is
     * empty.
     */
    public final void setupViews()
    {
        setContentView(R.layout.quicklauncher_activity);

        // Apps

        GridView gridView = findViewById(R.id.gridview_applauncher);
        if (gridView != null)
        {
            gridView.setVisibility(this.apps.isEmpty() ? View.GONE : View.VISIBLE);
            gridView.setAdapter(appAdapter);
            gridView.setOnItemClickListener(new QuickLauncherClickListener(this, 0));
        }


        gridView = findViewById(R.id.gridview_applauncher_recent);
        if (gridView != null)
        {
            gridView.setAdapter(this.recentAdapter);
            gridView.setOnItemClickListener(new QuickLauncherClickListener(this, 1));

            gridView.setOnItemLongClickListener(new LauncherItemLongClickListener(this, 1));
        }

        // Load recent
        if (this.recentApps.isEmpty())
        {
            // Recent apps load only while the list is empty, so later resumes reuse the loaded
            // list. The main-looper Handler lets the loader post back to the UI thread. Each call
            // creates a new single-thread executor, shut down once its task is done.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new RecentAppsLoader(this, gridView, new Handler(Looper.getMainLooper()), 1));
            executor.shutdown();
        }

        LauncherUtils.applyTextViewState(this, R.id.quicklauncher_caption, false, typeface);

        // Full screen follows the "fullscreen" preference (default off), and the keep-screen-on
        // flag is added on every call.
        if (PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("fullscreen", false))
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        setupViews();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        typeface = Typeface.createFromAsset(this.getAssets(), "fonts/OpenSans-Regular.ttf");

        preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        this.packageManager = this.getPackageManager();

        // The quick-launch list is read from the default shared preferences and resolved through
        // the package manager.
        this.apps = LauncherUtils.loadQuickLaunchList(preferences, this.packageManager, false);

        appAdapter = new AppListAdapter(this, R.layout.grid_item, apps, this, R.layout.grid_item, apps, this.packageManager, false, typeface);


        // Starts empty, so the first setupViews triggers the background load; the recent adapter
        // is given this same list object.
        recentApps = new ArrayList<>();
        recentAdapter = new AppListAdapter(this, R.layout.list_item, recentApps, this, R.layout.list_item, recentApps, this.packageManager, false, typeface);
        recentAdapter.notifyDataSetChanged();


    }

    @Override
    public final void onResume()
    {
        super.onResume();
        setupViews();
    }
}
