/*
 * Finds the newest last-known location among the enabled providers, off the calling thread, and
 * delivers at most one answer. The lookup runs on the task handler. Its result is posted to the
 * loader handler, where a null timeout answer is also scheduled. A shared flag lets only the first
 * of these to arrive reach the consumer.
 */
package com.fenretix.sdk.wepay.utlis;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import com.fenretix.utils.function.Consumer;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Last known location of the device, for failure reports.
 */
public final class LocationUtils {

    /**
     * A latitude and longitude pair.
     */
    public static final class LocationRecord implements Serializable {
        private final double latitude;
        private final double longitude;

        public LocationRecord(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        @Override
        public String toString() {
            return latitude + "," + longitude;
        }
    }

    private LocationUtils() {
    }

    /**
     * Reads the last known location on the task handler and hands it (or null, without the
     * location permission or after the timeout) to the consumer once, on the loader handler.
     */
    @SuppressWarnings("MissingPermission")
    public static void fetchLastKnownLocationByAsync(Context context, Handler taskHandler, Handler loaderHandler,
                                                     long timeoutMillis, Consumer<Location> consumer) {
        // Shared by both posted tasks. getAndSet checks and claims in one step, so only one of the
        // two deliveries ever calls the consumer.
        final AtomicBoolean delivered = new AtomicBoolean(false);
        // Scheduled before the lookup is posted, so the timeout counts from this call rather than
        // from when the task handler gets to the lookup.
        loaderHandler.postDelayed(() -> {
            if (!delivered.getAndSet(true)) {
                consumer.accept(null);
            }
        }, timeoutMillis);
        taskHandler.post(() -> {
            Location best = null;
            // Without the coarse permission, best stays null. That null is posted at once instead
            // of waiting for the timeout.
            if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (manager != null) {
                    // Only enabled providers are asked, and each may hold its own cached fix.
                    for (String provider : manager.getProviders(true)) {
                        Location location = manager.getLastKnownLocation(provider);
                        // Keeps the newest fix by time. With network at 1000 ms and gps at 2000
                        // ms, gps wins. On a tie, the fix found first is kept.
                        if (location != null && (best == null || location.getTime() > best.getTime())) {
                            best = location;
                        }
                    }
                }
            }
            // A final copy is needed for the lambda to capture it, since best is reassigned in the
            // loop.
            final Location result = best;
            loaderHandler.post(() -> {
                if (!delivered.getAndSet(true)) {
                    consumer.accept(result);
                }
            });
        });
    }
}
