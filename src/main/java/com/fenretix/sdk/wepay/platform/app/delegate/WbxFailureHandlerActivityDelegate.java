/*
 * Joins failure handling and loading control into one screen delegate type. It adds two-button
 * alerts, one form of which also takes a consumer of the Alert2ChooseDialog.
 */
package com.fenretix.sdk.wepay.platform.app.delegate;

import com.fenretix.sdk.wepay.platform.Alert2ChooseDialog;
import com.fenretix.sdk.wepay.platform.app.HandlerLoading;
import com.fenretix.sdk.wepay.platform.exception.FailureHandler;
import com.fenretix.utils.function.Consumer;

/**
 * Shows a screen's failures, loading state and alerts.
 */
public interface WbxFailureHandlerActivityDelegate extends FailureHandler, HandlerLoading {
    void postShowAlertDialog(CharSequence title, String ok, String cancel);

    void postShowAlertDialog(CharSequence title, String ok, String cancel, Consumer<Alert2ChooseDialog> alert2ChooseDialogConsumer);
}
