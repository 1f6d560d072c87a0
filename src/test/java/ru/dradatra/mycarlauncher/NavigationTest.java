/*
 * Tests the locate button's choice of app. It prefers the navigator when both are installed, uses
 * the maps app otherwise, and shows a toast when neither exists. locate drains earlier starts,
 * clicks, and returns the package that was started.
 */
package ru.dradatra.mycarlauncher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest
{
    static String locate(MainActivity main)
    {
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.findViewById(R.id.btnLocate).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getPackageName();
    }

    @Test
    public void locateStartsTheNavigatorElseTheMapsAppElseSaysThereIsNone()
    {
        MainActivity main = AppHost.startMain().get();
        main.findViewById(R.id.btnLocate).performClick();
        // Neither app is installed yet, so the click only toasts.
        assertEquals("No navigation application available", ShadowToast.getTextOfLatestToast());

        AppHost.install("com.google.android.apps.maps", "Maps", "Maps");
        assertEquals("com.google.android.apps.maps", locate(main));
        AppHost.install("ru.yandex.yandexnavi", "Navi", "Navigator");
        // With both installed, the navigator wins over maps.
        assertEquals("ru.yandex.yandexnavi", locate(main));
    }
}
