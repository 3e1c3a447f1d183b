/*
 * Keeps the screen's activity from creation to destruction and uses it to post toasts and alert
 * dialogs onto the UI thread. Loading is shown and hidden on the shared LoadingTip instance.
 * handleFailure hides loading first and then shows the toast. After destruction the activity
 * reference is cleared, so toast and alert calls do nothing.
 */
package com.fenretix.sdk.wepay.platform.app.delegate;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.fenretix.sdk.wepay.platform.Alert2ChooseDialog;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.widget.LoadingTip;
import com.fenretix.utils.function.Consumer;

/**
 * Failures are shown as toasts, loading with the LoadingTip, alerts as Alert2ChooseDialog.
 */
public class WbxFailureHandlerActivityDelegateImpl extends WbxActivityLifecycleDelegateAdapter implements WbxFailureHandlerActivityDelegate {
    private Activity mActivity;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Hides the shared tip so a tip shown while this screen was loading is not left up after
        // it closes.
        LoadingTip.getInstance().hide();
        // Clearing the field stops the destroyed activity from being held, and makes later render
        // and alert calls return without effect.
        mActivity = null;
    }

    @Override
    public void handleFailure(Failure failure) {
        handlerLoading(false);
        renderFailure(failure);
    }

    @Override
    public void renderFailure(Failure failure) {
        // Copied to a local so the posted toast keeps this activity even if onActivityDestroyed
        // clears the field before the toast runs.
        final Activity activity = mActivity;
        if (activity != null && failure != null) {
            // getCause is the Failure's own user-facing message string, not a Throwable cause.
            activity.runOnUiThread(() -> Toast.makeText(activity, failure.getCause(), Toast.LENGTH_SHORT).show());
        }
    }

    @Override
    public void handlerLoading(boolean isLoading) {
        if (isLoading) {
            LoadingTip.getInstance().show();
        } else {
            LoadingTip.getInstance().hide();
        }
    }

    @Override
    public void postShowAlertDialog(CharSequence title, String ok, String cancel) {
        // A null consumer shows the dialog with its default setup.
        postShowAlertDialog(title, ok, cancel, null);
    }

    @Override
    public void postShowAlertDialog(CharSequence title, String ok, String cancel, Consumer<Alert2ChooseDialog> alert2ChooseDialogConsumer) {
        final Activity activity = mActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            Alert2ChooseDialog dialog = new Alert2ChooseDialog();
            if (alert2ChooseDialogConsumer != null) {
                // The consumer runs on the UI thread before showMessage, so any settings it makes
                // apply to the dialog that is shown.
                alert2ChooseDialogConsumer.accept(dialog);
            }
            // showMessage takes cancel before ok, the reverse of this method's parameter order.
            dialog.showMessage(activity, title, cancel, ok);
        });
    }
}
