/*
 * Turns location fixes into ride statistics held by the service. Each fix copies its raw fields
 * into service.tracker and smooths the coordinates with a median over the last five fixes. The
 * metre distance between smoothed fixes is added to the ride totals once a ride has started. The
 * service's lastLocation, updateCount, runStartTime, pendingDistance, rideStartTime and longTime
 * carry state between fixes. Every accepted fix and every loss of the provider ends with a
 * notification update and a message from the service, and loss of the provider also resets the
 * tracker.
 */
package app.launcher;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

import java.util.Arrays;

import ru.dradatra.mycarlauncher.GNSSService;

public final class GnssLocationListener implements LocationListener {
    public final GNSSService service;
    /**
     * Last five latitudes, oldest first once full; longitudes keeps the same order.
     */
    public final double[] latitudes;
    public final double[] longitudes;
    /**
     * Counts stored samples up to 5 and is not increased after that.
     */
    public int sampleCount;
    /**
     * Scratch array reused by median and reallocated only when the input length changes.
     */
    public double[] sortedBuffer;

    public GnssLocationListener(GNSSService service) {
        this.service = service;
        this.latitudes = new double[5];
        this.longitudes = new double[5];
        this.sampleCount = 0;
        this.sortedBuffer = null;
    }

    /**
     * Example: [3,1,2,5,4] sorts to [1,2,3,4,5] and gives the element at index 2, which is 3. An
     * even length such as [1,2,3,4] gives (2+3)*0.5 = 2.5.
     */
    public final double median(double[] values) {
        double[] buf = this.sortedBuffer;
        if (buf == null || buf.length != values.length) {
            this.sortedBuffer = new double[values.length];
        }
        System.arraycopy(values, 0, this.sortedBuffer, 0, values.length);
        Arrays.sort(this.sortedBuffer);
        double[] sorted = this.sortedBuffer;
        int mid = sorted.length / 2;
        if (sorted.length % 2 == 1) {
            return sorted[mid];
        }
        return (sorted[mid - 1] + sorted[mid]) * 0.5d;
    }

    @Override
    public final void onLocationChanged(Location location) {
        // A fix with a zero coordinate is dropped before any state changes.
        if (location.getLatitude() == 0.0d || location.getLongitude() == 0.0d) return;
        service.highlightIcon = true;
        RideStats rideStats = service.tracker;
        rideStats.altitude = location.getAltitude();
        rideStats.accuracy = location.getAccuracy();
        rideStats.timeAbs = location.getTime();
        rideStats.speed = location.getSpeed();
        // Reset for every fix, so when there is no previous smoothed fix the step stays 0.
        rideStats.step = 0.0d;
        double rawLat  = location.getLatitude();
        double rawLong = location.getLongitude();
        int    count   = this.sampleCount;
        double[] lats  = this.latitudes;
        double[] longs = this.longitudes;

        // Each of the first four fixes is stored and published raw, with rideCounter reset to 0.
        // The fifth fills the buffer and goes on to the median.
        if (count < 5) {
            lats[count]  = rawLat;
            longs[count] = rawLong;
            this.sampleCount++;
            if (this.sampleCount < 5) {
                // not enough samples yet — use raw fix, no stats update
                rideStats.latitude  = location.getLatitude();
                rideStats.longitude = location.getLongitude();
                rideStats.rideCounter = 0;
                GNSSService.updateNotification(service);
                service.sendMessage();
                return;
            }
        } else {
            // shift buffer and insert new sample
            System.arraycopy(lats,  1, lats,  0, 4);
            lats[4] = rawLat;
            System.arraycopy(longs, 1, longs, 0, 4);
            longs[4] = rawLong;
        }
        // smooth the fix with the median of the last five samples
        double finalLat  = median(lats);
        double finalLong = median(longs);
        rideStats.latitude  = finalLat;
        rideStats.longitude = finalLong;

        // The smoothed Location carries only latitude and longitude, which is all distanceTo uses
        // here.
        Location smoothedFix = new Location("");
        smoothedFix.setLatitude(finalLat);
        smoothedFix.setLongitude(finalLong);

        Location prevFix = service.lastLocation;
        if (prevFix != null) {
            // distanceTo gives metres between the previous and the current smoothed fix.
            rideStats.step = prevFix.distanceTo(smoothedFix);
        }
        rideStats.counter++;

        double step = rideStats.step;
        // A step of at most 1 m, or accuracy of 25 m or worse, ends the run of moving fixes. In
        // this run, runStartTime holds its first fix's time and pendingDistance its distance so far.
        if (step <= 1.0d || rideStats.accuracy >= 25.0d) {
            service.updateCount = 0;
            service.runStartTime = 0.0d;
            service.pendingDistance = 0.0d;
        } else {
            service.updateCount++;
            if (service.updateCount == 1) {
                service.runStartTime = rideStats.timeAbs;
            }
            service.pendingDistance += step;
        }
        // On the eleventh consecutive moving fix with no ride started, that run's start time
        // becomes the ride start (rideStartTime). Its pending distance and count are then
        // credited, but for this fix's, which the block below adds.
        if (service.rideStartTime == 0.0d && service.updateCount > 10) {
            service.rideStartTime = service.runStartTime;
            // Example: eleven moving fixes of 5 m each give a pendingDistance of 55. This adds 50
            // and 10 rides, and the block below adds this fix's 5 m and 1, making 55 m and 11.
            rideStats.passed += service.pendingDistance - step;
            rideStats.longPassed += service.pendingDistance - step;
            rideStats.rideCounter += service.updateCount - 1;
        }
        if (service.rideStartTime > 0.0d) {
            // rideStartTime is not reset in this listener, so once a ride starts every later fix
            // adds its step and time.
            rideStats.time = 0.0d + (rideStats.timeAbs - service.rideStartTime);
            rideStats.longTime = service.longTime + (rideStats.timeAbs - service.rideStartTime);
            rideStats.passed += step;
            rideStats.longPassed += step;
            rideStats.rideCounter++;
        }
        // Stored after the step is computed, so the next fix measures from this one.
        service.lastLocation = smoothedFix;
        service.saveState();
        GNSSService.updateNotification(service);
        service.sendMessage();
    }

    @Override
    public final void onProviderDisabled(String provider) {
        service.highlightIcon = false;
        // Disabling the provider clears the tracker, so listeners get reset statistics.
        service.tracker.reset();
        service.sendMessage();
        GNSSService.updateNotification(service);
    }

    @Override
    public final void onProviderEnabled(String provider) {
        this.service.highlightIcon = true;
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        // Only these two statuses reset the tracker; AVAILABLE only turns the icon highlight back
        // on.
        if (status == LocationProvider.OUT_OF_SERVICE || status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
            service.highlightIcon = false;
            service.tracker.reset();
            service.sendMessage();
            GNSSService.updateNotification(service);
        } else if (status == LocationProvider.AVAILABLE) {
            service.highlightIcon = true;
        }
    }
}
