/*
 * Splash entry point: it shows the splash theme while MainActivity is started, then finishes so it
 * does not stay on the back stack. Its resume step sets the loader layout full screen, keeps the
 * screen on and hides the navigation bar.
 */
package ru.dradatra.mycarlauncher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

public class LoaderActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window is created with the splash theme.
        setTheme(R.style.SplashTheme);

        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);

        finish();
    }

    @Override
    public final void onResume() {
        super.onResume();

        setContentView(R.layout.loader_activity);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
    }
}
