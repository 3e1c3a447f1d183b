/*
 * Shows and hides a single loading dialog on whatever activity WbxContext reports. Both calls post
 * their work to the main looper, so the dialog field is read and written only on the main thread,
 * and calls from several threads take effect in the order they were posted.
 */
package com.fenretix.sdk.wepay.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.platform.LoadingDialog;

/**
 * The one loading dialog of the SDK, shown over the top activity. Calls may come from any thread.
 */
public final class LoadingTip {

    private static final LoadingTip INSTANCE = new LoadingTip();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AlertDialog dialog;

    private LoadingTip() {
    }

    public static LoadingTip getInstance() {
        return INSTANCE;
    }

    public void show() {
        mainHandler.post(() -> {
            Activity activity = WbxContext.getInstance().peekActivity();
            // A repeated show while the dialog is up does nothing, so dialogs do not stack.
            if (activity == null || activity.isFinishing() || (dialog != null && dialog.isShowing())) {
                return;
            }
            dialog = new LoadingDialog(activity);
            dialog.show();
        });
    }

    public void hide() {
        mainHandler.post(() -> {
            if (dialog != null) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared even when dismiss throws, so the next show builds a fresh dialog.
                dialog = null;
            }
        });
    }
}
