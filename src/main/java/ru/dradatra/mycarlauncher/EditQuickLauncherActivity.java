/*
 * Lets the user edit a list of quick-launch slots using two grids: a slot grid backed by
 * quickLaunchList, loaded from shared preferences through LauncherUtils, and an app grid backed by
 * appList. appList starts empty, and while it stays empty setupLayout starts an ActivityTask with
 * code 2. Both grids get a QuickLauncherSlotClickListener, told apart by the codes 0 and 1, and
 * selectedSlot holds the slot that onClear acts on. onOK turns the slot list into result extras
 * keyed by slot index and finishes with RESULT_OK, while onCancel finishes with RESULT_CANCELED.
 */
package ru.dradatra.mycarlauncher;

import tasks.ActivityTask;

import app.launcher.QuickLauncherSlotClickListener;
import app.launcher.AppListAdapter;
import app.launcher.LauncherUtils;

import android.app.Activity;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditQuickLauncherActivity extends Activity {
    public AppListAdapter appAdapter;
    public ArrayList appList;  // Список всех приложений

    public AppListAdapter quickAdapter;
    public ArrayList quickLaunchList;  // Список быстрого запуска

    /**
     * -1 means no slot is selected; onClear acts only for values 0 to 7 and ignores anything else.
     */
    public int selectedSlot = -1;

    public SharedPreferences prefs;

    public Typeface typeface;

    public EditQuickLauncherActivity() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        appList = new ArrayList<ActivityInfo>();

        PackageManager packageManager = getPackageManager();
        appAdapter = new AppListAdapter(this, R.layout.gv_app, appList, this, R.layout.gv_app, appList, packageManager, false, typeface);

        // Список быстрого запуска
        quickLaunchList = LauncherUtils.loadQuickLaunchList(prefs, getPackageManager(), true);

        // Адаптер для списка быстрого запуска
        // The slot grid uses its own layout and passes true where the app list passes false. Both
        // adapters use the same typeface.
        quickAdapter = new AppListAdapter(this, R.layout.gv_editql, quickLaunchList, this, R.layout.gv_editql, quickLaunchList, packageManager, true, typeface);
    }

    public final void setupLayout() {

        // The editql layout must contain gvQuickLaunch and gvApps, since these lookups are used
        // without null checks.
        setContentView(R.layout.editql);

        GridView gvQuickLaunch = findViewById(R.id.gvQuickLaunch);
        gvQuickLaunch.setAdapter(quickAdapter);
        // Code 0 marks clicks in the slot grid and code 1 marks clicks in the app grid, so one
        // listener class serves both.
        gvQuickLaunch.setOnItemClickListener(new QuickLauncherSlotClickListener(this, 0));

        GridView gvAppList = findViewById(R.id.gvApps);
        gvAppList.setAdapter(appAdapter);
        gvAppList.setOnItemClickListener(new QuickLauncherSlotClickListener(this, 1));

        // Шрифты на весь интерфейс
        LauncherUtils.applyTextViewState(this, R.id.tvSelect, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.btnSave, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.btnClear, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.btnCancel, false, typeface);

        // Only an empty app list starts the background task, so later rebuilds reuse the loaded
        // items. shutdown lets the queued task finish before the thread ends.
        if (appList.isEmpty()) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
            executor.execute(new ActivityTask(this, handler , 2));
            executor.shutdown();
        }

        // Полноэкранный режим
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (prefs.getBoolean("fullscreen", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Отключение автоматического отключения экрана
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void onOK(View v) {
        Intent intent = new Intent();
        // Writes two extras per slot, keyed by the index under the package prefix: slot 3 becomes
        // ql_name_3 with the class name and ql_package_name_3 with the package name.
        for (int i=0; i<quickLaunchList.size(); i++) {
            // Название для каждого слота
            String slotName = "ru.dradatra.mycarlauncher.ql_name_" + i;
            ActivityInfo item = (ActivityInfo) quickLaunchList.get(i);
            // A null slot yields empty strings. A slot cleared by onClear holds a fresh
            // ActivityInfo whose name and packageName are null, so its extras carry null values.
            String itemValue = "";
            try {
                if (item != null) itemValue = item.name;
            } catch (NullPointerException e) {
            }
            intent.putExtra(slotName, itemValue);

            // Название пакета для каждого слота
            String slotName2 = "ru.dradatra.mycarlauncher.ql_package_name_" + i;
            ActivityInfo item2 = (ActivityInfo) quickLaunchList.get(i);
            String itemValue2 = "";
            try {
                if (item2 != null) itemValue2 = item2.packageName;
            } catch (NullPointerException e) {
            }
            intent.putExtra(slotName2, itemValue2);
        }

        // The result must be set before finish for the caller to receive these extras.
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onCancel(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onClear(View v) {
        // The upper bound is fixed at 8 slots and does not depend on quickLaunchList.size().
        if ((selectedSlot >= 0) && (selectedSlot < 8)) {
            // A blank ActivityInfo replaces the entry instead of removing it, so slot positions
            // and the list size stay the same.
            ActivityInfo ai = new ActivityInfo();
            quickLaunchList.set(selectedSlot, ai);
            // Refreshes the slot grid so that the cleared slot is redrawn.
            quickAdapter.notifyDataSetChanged();
        }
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
