/*
 * Builds and shows a two-button AlertDialog through chained setters. The click handlers read the
 * listener fields only when a button is pressed, so a listener set after showMessage is still
 * used. A button whose listener is null just closes the dialog.
 */
package com.fenretix.sdk.wepay.platform;

import android.app.Activity;
import android.app.AlertDialog;

import com.fenretix.utils.function.Consumer;

/**
 * A message with a cancel and a confirm button. Each listener gets true when its button was
 * pressed.
 */
public class Alert2ChooseDialog {
    private Consumer<Boolean> onConfirmClickListener;
    private Consumer<Boolean> onCancleClickListener;
    private AlertDialog dialog;

    public Alert2ChooseDialog setOnConfirmClickListener(Consumer<Boolean> listener) {
        this.onConfirmClickListener = listener;
        return this;
    }

    public Alert2ChooseDialog setOnCancleClickListener(Consumer<Boolean> listener) {
        this.onCancleClickListener = listener;
        return this;
    }

    public Alert2ChooseDialog showMessage(Activity activity, CharSequence message, String cancel, String ok) {
        // The dialog is not cancelable, so the back key cannot close it without choosing a button.
        // Each call builds a new dialog and replaces the field, so dismiss reaches only the latest
        // one.
        dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(cancel, (d, which) -> {
                    if (onCancleClickListener != null) {
                        onCancleClickListener.accept(true);
                    }
                })
                .setPositiveButton(ok, (d, which) -> {
                    if (onConfirmClickListener != null) {
                        onConfirmClickListener.accept(true);
                    }
                })
                .create();
        dialog.show();
        return this;
    }

    public void dismiss() {
        // Does nothing before showMessage is called or once the dialog is no longer showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
