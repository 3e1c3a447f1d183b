/*
 * Static holder for the tracker's shared state: a thread-safe config map that records and report
 * batches merge in, one upload policy for network records created when the class loads, and the
 * application context taken from WbxInstaller. getConfig returns the live map, so a caller's put
 * changes every later record.
 */
package com.fenretix.sdk.tracker.kernel;

import android.content.Context;

import com.fenretix.sdk.tracker.kernel.net.NetworkBehaviorUploadPolicy;
import com.fenretix.sdk.wepay.kernel.installer.WbxInstaller;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The tracker's context and configuration: the values every record is tagged with.
 */
public final class TrackInstaller {

    private static final Map<String, String> CONFIG = new ConcurrentHashMap<>();

    private static final NetworkBehaviorUploadPolicy NETWORK_UPLOAD_POLICY = new NetworkBehaviorUploadPolicy();

    private TrackInstaller() {
    }

    public static Context getApplicationContext() {
        return WbxInstaller.getApplicationContext();
    }

    public static NetworkBehaviorUploadPolicy getNetworkUploadPolicy() {
        return NETWORK_UPLOAD_POLICY;
    }

    public static Map<String, String> getConfig() {
        return CONFIG;
    }
}
