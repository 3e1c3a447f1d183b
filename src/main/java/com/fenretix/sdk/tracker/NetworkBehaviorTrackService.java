package com.fenretix.sdk.tracker;

import com.fenretix.sdk.tracker.kernel.TrackInstaller;

import java.util.Map;

/**
 * Records network failures (type 2 records) and uploads them on an alarm.
 */
public final class NetworkBehaviorTrackService {

    private static final int TYPE_NETWORK = 2;

    private NetworkBehaviorTrackService() {
    }

    public static void point(String desc, Map<String, ?> params) {
        UserBehaviorTrackService.store(TYPE_NETWORK, null, desc, null, null, params);
        TrackInstaller.getNetworkUploadPolicy().startAlarm();
    }

    /**
     * Tags the next records with the current wallet and restarts the upload attempts.
     */
    public static void refreshConfigOfTracker() {
        UserBehaviorTrackService.refreshConfigOfTracker();
        TrackInstaller.getNetworkUploadPolicy().resetTryUploadCount();
    }
}
