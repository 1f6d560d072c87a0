/*
 * Tests the in-process broadcaster as the app uses it. A receiver registered for one action gets
 * only that action, and delivery is deferred until the main looper runs. sendBroadcast reports
 * whether any registered filter matched.
 */
package ru.dradatra.mycarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import broadcast.LocalBroadcast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalBroadcastTest
{
    static class Receiver extends BroadcastReceiver
    {
        /**
         * Each delivered action is appended with a trailing semicolon, so a duplicate delivery
         * would show as "A;A;".
         */
        String got = "";

        @Override
        public void onReceive(Context context, Intent intent)
        {
            got += intent.getAction() + ";";
        }
    }

    @Test
    public void aBroadcastReachesOnlyMatchingRegisteredReceiversLaterOnTheMainLooper()
    {
        LocalBroadcast lbc = LocalBroadcast.getInstance(AppHost.app());
        Receiver a = new Receiver();
        Receiver b = new Receiver();
        lbc.registerReceiver(a, new IntentFilter("A"));
        lbc.registerReceiver(b, new IntentFilter("B"));

        // True means a matching receiver exists, but nothing has run yet; delivery waits for
        // AppHost.idle().
        assertTrue(lbc.sendBroadcast(new Intent("A")));
        assertEquals("", a.got);
        AppHost.idle();
        assertEquals("A;", a.got);
        assertEquals("", b.got);

        // No receiver listens for "C", so the send returns false.
        assertFalse(lbc.sendBroadcast(new Intent("C")));
        lbc.unregisterReceiver(a);
        // Once a is unregistered, "A" matches nothing, so after idling a still holds only its
        // first delivery.
        assertFalse(lbc.sendBroadcast(new Intent("A")));
        AppHost.idle();
        assertEquals("A;", a.got);
        assertEquals("", b.got);
    }
}
