/*
 * Lets a caller build a dialog without subclassing. init gives an instance and setLayoutId picks
 * the layout that intLayoutId reports. The ViewConvertListener from setConvertListener binds the
 * views in convertView and follows the resume and pause of the dialog's view. The setters return
 * this, so they chain.
 */
package com.jallalia.lib.widget.dialog;

import android.view.View;

import androidx.annotation.LayoutRes;

/**
 * A BaseNiceDialog built by its callers: the layout is set by id and bound through a
 * ViewConvertListener.
 */
public class NiceDialog extends BaseNiceDialog {
    private ViewConvertListener convertListener;

    public static NiceDialog init() {
        return new NiceDialog();
    }

    @Override
    public int intLayoutId() {
        return layoutId;
    }

    @Override
    public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
        // With no listener set, the layout shows unbound.
        if (convertListener != null) {
            convertListener.convertView(holder, dialog);
        }
    }

    public NiceDialog setLayoutId(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public NiceDialog setConvertListener(ViewConvertListener convertListener) {
        this.convertListener = convertListener;
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        // getView is null while the fragment has no view, so the listener is told only when there
        // is one.
        if (convertListener != null && view != null) {
            convertListener.resumeView(view, this);
        }
    }

    @Override
    public void onPause() {
        View view = getView();
        // Mirrors onResume in reverse: the listener sees the view before the fragment's own pause
        // runs.
        if (convertListener != null && view != null) {
            convertListener.pauseView(view, this);
        }
        super.onPause();
    }
}
