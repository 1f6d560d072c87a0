/*
 * Shows a grid of ActivityInfo entries through an AppListAdapter bound to the apps list, with
 * heading text, typeface and click and long-click listeners attached. onCreate makes the list,
 * adapter and typeface once. setupLayout rebuilds the view on every resume and configuration
 * change and reattaches that same adapter, so the list survives rebuilds. While the list is empty,
 * setupLayout starts an ActivityTask with code 1 on a one-thread executor and hands it a
 * main-thread Handler.
 */
package ru.dradatra.mycarlauncher;

import tasks.ActivityTask;

import app.launcher.LauncherItemClickListener;
import app.launcher.LauncherItemLongClickListener;
import app.launcher.AppListAdapter;
import app.launcher.LauncherUtils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppListActivity extends Activity {
    public ArrayList apps;  // Список всех приложений
    public Typeface typeface;
    public AppListAdapter adapter;

    public static final int viewMode = Configuration.UI_MODE_TYPE_UNDEFINED;

    public AppListActivity() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once per activity instance and shared by the adapter and the heading, so every
        // rebuild uses the same typeface.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        apps = new ArrayList<ActivityInfo>();

        PackageManager packageManager = getPackageManager();
        adapter = new AppListAdapter(this, R.layout.gv_app, apps, this, R.layout.gv_app, apps, packageManager, false, typeface);
    }

    public final void setupLayout() {

        // setContentView replaces all views, which is why the adapter and both listeners are
        // attached again after it on each call.
        setContentView(R.layout.applist);

        String str = getResources().getString(R.string.text_application);
        TextView tvHeading = findViewById(R.id.tvHeading);
        // These null checks let a layout without the heading or the grid still load.
        if (tvHeading != null)
            tvHeading.setText(str);

        // Шрифты на весь интерфейс
        LauncherUtils.applyTextViewState(this, R.id.tvHeading, false, typeface);

        GridView gvAppList = findViewById(R.id.gvAppList);
        if (gvAppList != null) {
            gvAppList.setAdapter(adapter);
            gvAppList.setOnItemClickListener(new LauncherItemClickListener(this, 0));
            gvAppList.setOnItemLongClickListener(new LauncherItemLongClickListener(this, 0));
        }

        // Only an empty list starts a background task, so resumes after the list has items start
        // no new one.
        if (apps.isEmpty()) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
            executor.execute(new ActivityTask(this, handler , 1));
            // shutdown lets the queued task run to completion and then lets the thread end, so
            // each call leaves no idle executor behind.
            executor.shutdown();
        }

        // Полноэкранный режим
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The preference is read on every rebuild, so a changed setting applies on the next resume
        // or configuration change.
        if (prefs.getBoolean("fullscreen", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Отключение автоматического отключения экрана
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void onClick(View v) {
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupLayout();
    }

    // Возобновление активности
    @Override
    public final void onResume() {
        super.onResume();
        setupLayout();
    }
}
