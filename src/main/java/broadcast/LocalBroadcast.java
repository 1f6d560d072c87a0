/*
 * Receivers and filters are kept in two parallel lists that share indices, so registering and
 * removing always change both together. sendBroadcast collects the matches while holding the lock
 * and then posts one main-thread call per match, so onReceive runs later and outside the lock.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * In-process broadcasts. One instance per process; each intent goes to every registered receiver
 * whose filter matches it, on the main looper, after sendBroadcast returns.
 */
public final class LocalBroadcast
{
    private static LocalBroadcast instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<BroadcastReceiver> receivers = new ArrayList<>();
    private final ArrayList<IntentFilter> filters = new ArrayList<>();

    private LocalBroadcast(Context context)
    {
        this.context = context;
    }

    public static synchronized LocalBroadcast getInstance(Context context)
    {
        // one per process, which is one per application
        if (instance == null || instance.context != context.getApplicationContext())
        {
            // A different application context replaces the instance, which drops every receiver
            // registered on the old one.
            instance = new LocalBroadcast(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        // The same receiver may be added again with another filter, and each pair is then matched
        // on its own.
        receivers.add(receiver);
        filters.add(filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver)
    {
        // Walking backwards keeps the indices still to be visited valid after a removal, and every
        // pair for this receiver is removed.
        for (int i = receivers.size() - 1; i >= 0; --i)
        {
            if (receivers.get(i) == receiver)
            {
                receivers.remove(i);
                filters.remove(i);
            }
        }
    }

    /**
     * @return true when at least one receiver matched the intent
     */
    public synchronized boolean sendBroadcast(final Intent intent)
    {
        final ArrayList<BroadcastReceiver> targets = new ArrayList<>();
        for (int i = 0; i < receivers.size(); ++i)
        {
            // match gives a negative code on a mismatch, and the last argument is only a log tag.
            if (filters.get(i).match(intent.getAction(), intent.resolveTypeIfNeeded(context.getContentResolver()),
                    intent.getScheme(), intent.getData(), intent.getCategories(), "LocalBroadcast") >= 0)
            {
                targets.add(receivers.get(i));
            }
        }
        for (final BroadcastReceiver receiver : targets)
        {
            // The posted call holds the receiver, so one unregistered after this point still gets
            // the intent.
            handler.post(() -> receiver.onReceive(context, intent));
        }
        return !targets.isEmpty();
    }
}
