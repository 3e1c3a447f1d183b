package com.jallalia.lib.widget.dialog;

import android.view.View;

/**
 * Binds the views of a NiceDialog once its layout is inflated. resumeView and pauseView follow the
 * dialog's onResume and onPause with its root view.
 */
public abstract class ViewConvertListener {

    public abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);

    public void resumeView(View view, BaseNiceDialog dialog) {
    }

    public void pauseView(View view, BaseNiceDialog dialog) {
    }
}
