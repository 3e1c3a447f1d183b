/*
 * Shows a horizontal spinner and a loading text in an AlertDialog whose view is built in code.
 * Touching outside never closes it. The back key closes it unless the GlobalConfig flag is set,
 * and that flag is read once, at construction.
 */
package com.fenretix.sdk.wepay.platform;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.WbxSdkConstants;

/**
 * The SDK's default loading dialog: a spinner and a short text. The back key closes it unless
 * GlobalConfig disables that.
 */
public class LoadingDialog extends AlertDialog {

    public LoadingDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
        setCancelable(!WbxSdkConstants.GlobalConfig.isDisableBackKeyOnLoadingTip());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Converts 16dp to pixels; at density 2.0 this gives 32 px.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(getContext()));
        TextView text = new TextView(getContext());
        text.setPadding(padding, 0, 0, 0);
        text.setText(R.string.wbx_sdk_loading);
        layout.addView(text);
        // The view must be set before super.onCreate, because AlertDialog installs its content
        // there.
        setView(layout);
        super.onCreate(savedInstanceState);
    }
}
