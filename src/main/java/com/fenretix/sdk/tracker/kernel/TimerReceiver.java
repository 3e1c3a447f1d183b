/*
 * Receives the upload alarm broadcast and runs one upload of network records off the main thread.
 * goAsync keeps the broadcast alive until the background task calls finish, which the finally
 * block does even when upload throws. Broadcasts with any other action are ignored.
 */
package com.fenretix.sdk.tracker.kernel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Woken by the upload alarm: uploads the network behaviour records in the background.
 */
public class TimerReceiver extends BroadcastReceiver {

    /**
     * The action is prefixed with the package name, so each app that embeds this receiver gets its
     * own action string.
     */
    public static String ACTION_UPLOAD_NETWORK_BEHAVIOR_TIMER(Context context) {
        return context.getPackageName() + ".wbx.action.UPLOAD_NETWORK_BEHAVIOR_TIMER";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_UPLOAD_NETWORK_BEHAVIOR_TIMER(context).equals(intent.getAction())) {
            final PendingResult pendingResult = goAsync();
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                try {
                    TrackInstaller.getNetworkUploadPolicy().upload();
                } finally {
                    pendingResult.finish();
                }
            });
            executor.shutdown();
        }
    }
}
