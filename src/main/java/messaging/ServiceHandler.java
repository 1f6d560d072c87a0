package messaging;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ru.dradatra.mycarlauncher.GNSSService;

/**
 * Handles the codes that MainActivity sends to GNSSService: 10001 registers a client, 10004
 * starts the current ride over, 10005 resets the long-run totals and 10006 pauses the ride.
 */
public final class ServiceHandler extends Handler
{
    public GNSSService service;

    public ServiceHandler(Looper looper)
    {
        super(looper);
    }

    @Override
    public final void handleMessage(Message message)
    {
        GNSSService srv = service;
        switch (message.what)
        {
            case 10004: // ODOMETER_RESET
                srv.longTime = srv.tracker.longTime;
                srv.tracker.passed = 0;
                srv.tracker.time = 0;
                srv.tracker.rideCounter = 0;
                endRide(srv);
                break;
            case 10005: // LONGRUN_RESET
                srv.tracker.longPassed = 0;
                srv.tracker.longTime = 0;
                srv.longTime = 0;
                srv.saveState();
                break;
            case 10006: // PAUSE_RIDE
                srv.longTime = srv.tracker.longTime;
                endRide(srv);
                break;
            default: // 10001: a client registers; nothing is ever sent back
                return;
        }
        srv.sendMessage();
        GNSSService.updateNotification(srv);
    }

    /**
     * Clears the ride start and the pending run of moving fixes, so that a new ride starts after
     * the next run.
     */
    private static void endRide(GNSSService srv)
    {
        srv.rideStartTime = 0;
        srv.updateCount = 0;
        srv.pendingDistance = 0;
        srv.runStartTime = 0;
    }
}
