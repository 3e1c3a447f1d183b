/*
 * Sets visibility on several views at once and throttles their clicks; each helper skips null
 * views.
 */
package com.fenretix.utils.extentions;

import android.os.SystemClock;
import android.view.View;

/**
 * View helpers.
 */
public final class ViewX {
    private static final long RESTRICTED_INTERVAL_MILLIS = 500L;

    private ViewX() {
    }

    public static void visible(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void invisible(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sets the listener on each view, dropping clicks that come within half a second of the last
     * one handled.
     */
    public static void setOnClickRestrictedListener(View.OnClickListener listener, View... views) {
        // One array cell is shared by every view of this call, so they share one throttle. Clicks
        // at 1000 and 1300 ms give one handled click. A click at 1500 ms is handled again, since
        // time counts from the last handled click.
        final long[] last = {0L};
        View.OnClickListener restricted = v -> {
            long now = SystemClock.elapsedRealtime();
            if (now - last[0] >= RESTRICTED_INTERVAL_MILLIS) {
                last[0] = now;
                listener.onClick(v);
            }
        };
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(restricted);
            }
        }
    }
}
