/*
 * Tests the menu opened from the main screen by the back key. It checks the toggles, quit, the
 * settings shortcuts, and the hand-off of editor results through the menu back to the main screen.
 * The helpers open the menu as a result request, build the menu activity from that intent, click
 * one button, and deliver the menu's result back. Nothing reaches the main screen until returnTo
 * passes the recorded result.
 */
package ru.dradatra.mycarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
    /** Back on the main screen: the menu it opens for result 1000. */
    static Intent openMenu(MainActivity main)
    {
        while (shadowOf(main).getNextStartedActivityForResult() != null) ;
        main.onBackPressed();
        IntentForResult menu = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MenuActivity.class.getName(), menu.intent.getComponent().getClassName());
        assertEquals(1000, menu.requestCode);
        return menu.intent;
    }

    /** The menu's result, as the system hands it back to the main screen. */
    static void returnTo(MainActivity main, Intent request, MenuActivity menu)
    {
        // A menu choice must finish the menu; its result code and intent are then handed to the
        // main screen as the system would.
        assertTrue(menu.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
    }

    static void choose(MainActivity main, int button)
    {
        Intent request = openMenu(main);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, request).setup().get();
        menu.findViewById(button).performClick();
        returnTo(main, request, menu);
    }

    @Test
    public void theMenuTogglesTheMusicBarAndFullscreenAndQuitStopsBothServices()
    {
        MainActivity main = AppHost.startMain().get();
        choose(main, R.id.button_music);
        // "musicbar" defaults to true here, so reading false proves the toggle wrote it.
        assertFalse(QuickLaunchTest.prefs().getBoolean("musicbar", true));
        choose(main, R.id.button_hide);
        assertTrue(QuickLaunchTest.prefs().getBoolean("fullscreen", false));
        choose(main, R.id.button_quit);
        // Quit stops the notification listener first and the GNSS service second, then finishes
        // the main screen.
        assertEquals(NotificationListener.class.getName(),
                shadowOf(AppHost.app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(GNSSService.class.getName(),
                shadowOf(AppHost.app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void theMenuOpensSettingsAndHandsTheEditorsSlotsToTheMainScreen()
    {
        AppHost.install("a.pkg", "a.Main", "Alpha");
        MainActivity main = AppHost.startMain().get();
        Intent request = openMenu(main);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, request).setup().get();
        menu.findViewById(R.id.button_notification).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(menu).getNextStartedActivity().getAction());
        menu.findViewById(R.id.button_setup).performClick();
        Intent setup = shadowOf(menu).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", setup.getAction());
        assertEquals("package:ru.dradatra.mycarlauncher", setup.getDataString());
        menu.findViewById(R.id.button_menu_quicklauncher).performClick();
        IntentForResult editor = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(EditQuickLauncherActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(1002, editor.requestCode);
        // Opening the editor keeps the menu alive so it can receive the editor's result.
        assertFalse(menu.isFinishing());

        // The editor's slot extras reach the menu first. The menu passes them on in its own
        // result, and the main screen saves them and rebuilds the grid with the one filled slot.
        shadowOf(menu).receiveResult(editor.intent, Activity.RESULT_OK, new Intent()
                .putExtra(QuickLaunchTest.KEY + "name_0", "a.Main").putExtra(QuickLaunchTest.KEY + "package_name_0", "a.pkg"));
        returnTo(main, request, menu);
        assertEquals("a.pkg", QuickLaunchTest.prefs().getString(QuickLaunchTest.KEY + "package_name_0", null));
        assertEquals(1, ((GridView) main.findViewById(R.id.launchWidget)).getAdapter().getCount());
    }
}
