package app.launcher;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import ru.dradatra.mycarlauncher.MainActivity;

/**
 * Binds the activity to a service through a Messenger and keeps activity.serviceMessenger in step with
 * the connection state.
 */
public final class MessengerConnection implements ServiceConnection
{
    public final MainActivity activity;
    public MessengerConnection(MainActivity activity)
    {
        this.activity = activity;
    }
    /**
     * Called when a connection to the Service has been established, with
     * the {@link IBinder} of the communication channel to the
     * Service.
     *
     * <p class="note"><b>Note:</b> If the system has started to bind your
     * client app to a service, it's possible that your app will never receive
     * this callback. Your app won't receive a callback if there's an issue with
     * the service, such as the service crashing while being created.
     *
     * @param name    The concrete component name of the service that has
     *                been connected.
     * @param service The IBinder of the Service's communication channel,
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // Stored before the registration send, so the activity can reach the service even if that
        // send fails.
        activity.serviceMessenger = new Messenger(service);
        try {
            // register this client with the service
            Message msg = Message.obtain(null,
                                         10001);
            // replyTo carries the activity's own Messenger, which is how the service learns where
            // to send replies.
            msg.replyTo = activity.clientMessenger;
            activity.serviceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when a connection to the Service has been lost.  This typically
     * happens when the process hosting the service has crashed or been killed.
     * This does <em>not</em> remove the ServiceConnection itself -- this
     * binding to the service will remain active, and you will receive a call
     * to {@link #onServiceConnected} when the Service is next running.
     *
     *
     * @param name The concrete component name of the service whose
     *             connection has been lost.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Cleared so that senders can test for null. The binding stays in place, and
        // onServiceConnected sets it again when the service comes back.
        activity.serviceMessenger = null;
    }
}
