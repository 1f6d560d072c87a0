/*
 * A Handler on the given Looper whose handleMessage drops every message; posted Runnables still
 * run.
 */
package app.launcher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class UiHandler extends Handler
{
    public UiHandler(Looper looper)
    {
        super(looper);
    }
    @Override
    public final void handleMessage(Message message)
    {
        // Messages are ignored.
    }

}
