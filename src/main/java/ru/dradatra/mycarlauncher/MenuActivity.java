/*
 * Menu screen that hands choices back to the activity that started it. The music-bar, quit and
 * full-screen buttons set a result Intent whose "command" extra names the action, then finish. The
 * notification-access, app-details, app-list and quick-launcher buttons open other screens
 * instead. The quick-launcher editor is started for a result, and its outcome is relayed to the
 * caller as an update command. setupViews rebuilds the layout on each resume and configuration
 * change, using the typeface loaded once in onCreate.
 */
package ru.dradatra.mycarlauncher;

import app.launcher.LauncherUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

public class MenuActivity extends Activity
{
    public Typeface typeface;

    /**
     * Re-inflates the layout and restyles every button, so it can run again after a configuration
     * change. Full screen follows the "fullscreen" preference (default off), and the
     * keep-screen-on flag is added on every call.
     */
    public final void setupViews()
    {
        setContentView(R.layout.menu_activity);

        LauncherUtils.applyTextViewState(this, R.id.button_open, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.button_hide, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.button_menu_quicklauncher, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.button_notification, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.button_music, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.button_setup, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.button_quit, false, typeface);

        if (PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("fullscreen", false))
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Relays the quick-launcher editor's result. Request code 1002 matches startActivityForResult
     * in onClick. The caller receives UPDATE_QUICKLAUNCHER with the editor's result code and, when
     * the editor returned data, its extras under "subdata".
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        String command = "";
        if (requestCode == 1002)
            command = "ru.dradatra.mycarlauncher.UPDATE_QUICKLAUNCHER";
        else
            this.finish();
        Intent resultIntent = new Intent();
        resultIntent.putExtra("command", command);
        if (data != null)
            resultIntent.putExtra("subdata", data.getExtras());
        this.setResult(resultCode, resultIntent);
        this.finish();
    }

    /**
     * Buttons that set a result fall through to finish, so the caller receives the command.
     * Buttons that open another screen return early and leave the menu open. An unmatched view
     * just finishes with no result set, which the caller sees as RESULT_CANCELED.
     */
    public void onClick(View view)
    {
        Intent intent;
        if (view.getId() == R.id.button_music)
        {
            intent = new Intent();
            intent.putExtra("command", "ru.dradatra.mycarlauncher.TOGGLE_MUSICBAR");
            setResult(Activity.RESULT_OK, intent);
        }
        else if (view.getId() == R.id.button_notification)
        {
            intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            startActivity(intent);
            return;
        }
        else if (view.getId() == R.id.button_menu_quicklauncher)
        {
            intent = new Intent(this, EditQuickLauncherActivity.class);
            this.startActivityForResult(intent, 1002);
            return;
        }
        else if (view.getId() == R.id.button_quit)
        {
            intent = new Intent();
            intent.putExtra("command", "ru.dradatra.mycarlauncher.QUIT");
            setResult(Activity.RESULT_OK, intent);
        }
        else if (view.getId() == R.id.button_setup)
        {
            intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            // Opens this app's own system settings page.
            intent.setData(Uri.parse("package:ru.dradatra.mycarlauncher"));
            startActivity(intent);
            return;
        }
        else if (view.getId() == R.id.button_open)
        {
            startActivity(new Intent(this, AppListActivity.class));
            return;
        }
        else if (view.getId() == R.id.button_hide)
        {
            intent = new Intent();
            intent.putExtra("command", "ru.dradatra.mycarlauncher.TOGGLE_FULLSCREEN");
            setResult(Activity.RESULT_OK, intent);
        }

        this.finish();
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
        // Loaded before onResume, which is where setupViews first applies it.
        typeface = Typeface.createFromAsset(this.getAssets(), "fonts/OpenSans-Regular.ttf");
    }


    @Override
    public final void onResume() {
        super.onResume();
        setupViews();
    }
}
