/*
 * Collects popup settings in fields, then createPopup copies them into a new PopupWindow once.
 * Setters called after that reach the window only if createPopup runs again. Both show methods
 * create the window on first use, add a black dim to the activity's decor overlay when dimming is
 * on, and then show it. This object is the window's dismiss listener, so each dismissal removes
 * the dim before the caller's own listener is told.
 */
package com.jallalia.lib.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.PopupWindow;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StyleRes;

/**
 * A PopupWindow built in steps (content, focus, dim, animation, then createPopup) and shown next
 * to an anchor view. Vertical positions: 0 centre, 1 above, 2 below, 3 top edges aligned, 4 bottom
 * edges aligned; horizontal: 0 centre, 1 left of, 2 right of, 3 left edges aligned, 4 right edges
 * aligned.
 */
public class EasyPopup implements PopupWindow.OnDismissListener {
    private final Context mContext;
    private PopupWindow mPopupWindow;
    private View mContentView;
    /**
     * WRAP_CONTENT until setContentView sets a size.
     */
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean mFocusAndOutsideEnable = true;
    private boolean mFocusable = true;
    private boolean mBackgroundDimEnable;
    /**
     * The fraction of full black used for the dim: 0.7 gives alpha (int)(255 * 0.7) = 178. A value
     * of 0 or less turns dimming off.
     */
    private float mDimValue = 0.7f;
    private int mAnimationStyle;
    private int mInputMethodMode = PopupWindow.INPUT_METHOD_FROM_FOCUSABLE;
    private PopupWindow.OnDismissListener mOnDismissListener;

    public EasyPopup(Context context) {
        mContext = context;
    }

    public EasyPopup setContentView(@LayoutRes int layoutId, int width, int height) {
        // Inflated with a null parent, so the layout_ attributes on the layout's root are not
        // applied; the popup size comes from width and height instead.
        return setContentView(LayoutInflater.from(mContext).inflate(layoutId, null), width, height);
    }

    public EasyPopup setContentView(View view, int width, int height) {
        mContentView = view;
        mWidth = width;
        mHeight = height;
        return this;
    }

    /** Whether the popup takes focus and closes on a touch outside. */
    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        mFocusAndOutsideEnable = enable;
        return this;
    }

    /**
     * Takes effect only when focus-and-outside is enabled; otherwise createPopup makes the window
     * unfocusable.
     */
    public EasyPopup setFocusable(boolean focusable) {
        mFocusable = focusable;
        return this;
    }

    /** Whether the window behind is dimmed (by the dim value) while the popup shows. */
    public EasyPopup setBackgroundDimEnable(boolean enable) {
        mBackgroundDimEnable = enable;
        return this;
    }

    public EasyPopup setDimValue(float dimValue) {
        mDimValue = dimValue;
        return this;
    }

    public EasyPopup setAnimationStyle(@StyleRes int animationStyle) {
        mAnimationStyle = animationStyle;
        return this;
    }

    public EasyPopup setInputMethodMode(int mode) {
        mInputMethodMode = mode;
        return this;
    }

    public EasyPopup setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mOnDismissListener = listener;
        return this;
    }

    public EasyPopup createPopup() {
        // showAtAnchorView measures mContentView, so a content view must be set before the popup
        // is created or shown.
        mPopupWindow = new PopupWindow(mContentView, mWidth, mHeight);
        if (mAnimationStyle != 0) {
            mPopupWindow.setAnimationStyle(mAnimationStyle);
        }
        mPopupWindow.setInputMethodMode(mInputMethodMode);
        if (mFocusAndOutsideEnable) {
            mPopupWindow.setFocusable(mFocusable);
            mPopupWindow.setOutsideTouchable(true);
            // The transparent background goes with outside touch: PopupWindow relies on a
            // background to close on a touch outside on older platform versions, and null turns
            // that off.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            mPopupWindow.setFocusable(false);
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setBackgroundDrawable(null);
        }
        // Registering this object, rather than the caller's listener, lets onDismiss remove the
        // dim first.
        mPopupWindow.setOnDismissListener(this);
        return this;
    }

    public View getContentView() {
        return mContentView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int viewId) {
        // Nothing is cached here, so each call searches the content view again. The result is null
        // when no content view is set.
        return mContentView == null ? null : (T) mContentView.findViewById(viewId);
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (mPopupWindow == null) {
            createPopup();
        }
        applyDim();
        mPopupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void showAtAnchorView(View anchor, int vertGravity, int horizGravity) {
        showAtAnchorView(anchor, vertGravity, horizGravity, 0, 0);
    }

    /** Shows the popup by the anchor at the given positions, moved by x and y px. */
    public void showAtAnchorView(View anchor, int vertGravity, int horizGravity, int x, int y) {
        if (mPopupWindow == null) {
            createPopup();
        }
        // Measured with no limits so the offsets use the popup's natural size, even before it has
        // been shown.
        mContentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = mContentView.getMeasuredWidth();
        int height = mContentView.getMeasuredHeight();
        // showAsDropDown puts the popup's top-left at the anchor's bottom-left, so offsets count
        // from there. For an anchor 100 x 40 and a popup 60 x 30, the default centre gives offsetY
        // = -(15 + 20) = -35 and offsetX = 50 - 30 = 20.
        int offsetY;
        switch (vertGravity) {
            case 1:
                // Above: moves up past both the popup's height and the anchor's.
                offsetY = -(height + anchor.getHeight());
                break;
            case 2:
                offsetY = 0;
                break;
            case 3:
                // Top edges aligned: moves up by the anchor's height.
                offsetY = -anchor.getHeight();
                break;
            case 4:
                // Bottom edges aligned: moves up by the popup's height.
                offsetY = -height;
                break;
            default:
                offsetY = -(height / 2 + anchor.getHeight() / 2);
                break;
        }
        int offsetX;
        switch (horizGravity) {
            case 1:
                // Left of the anchor: the popup's right edge meets the anchor's left edge.
                offsetX = -width;
                break;
            case 2:
                offsetX = anchor.getWidth();
                break;
            case 3:
                offsetX = 0;
                break;
            case 4:
                // Right edges aligned.
                offsetX = anchor.getWidth() - width;
                break;
            default:
                offsetX = anchor.getWidth() / 2 - width / 2;
                break;
        }
        applyDim();
        // The caller's x and y are added after the gravity offsets.
        mPopupWindow.showAsDropDown(anchor, offsetX + x, offsetY + y);
    }

    private void applyDim() {
        // Without an Activity there is no window to dim, so nothing is drawn.
        if (!mBackgroundDimEnable || mDimValue <= 0 || !(mContext instanceof Activity)) {
            return;
        }
        // The decor's root covers the whole activity window, so the dim spans everything behind
        // the popup.
        ViewGroup parent = (ViewGroup) ((Activity) mContext).getWindow().getDecorView().getRootView();
        ColorDrawable dim = new ColorDrawable(Color.BLACK);
        // Bounds are fixed at the root's size when shown, so a later resize does not reach the
        // drawable.
        dim.setBounds(0, 0, parent.getWidth(), parent.getHeight());
        dim.setAlpha((int) (255 * mDimValue));
        ViewGroupOverlay overlay = parent.getOverlay();
        // Each show adds a new drawable to the overlay.
        overlay.add(dim);
    }

    private void clearDim() {
        if (!mBackgroundDimEnable || !(mContext instanceof Activity)) {
            return;
        }
        ViewGroup parent = (ViewGroup) ((Activity) mContext).getWindow().getDecorView().getRootView();
        // Clears every drawable in the root's overlay, not only the dim added by applyDim.
        parent.getOverlay().clear();
    }

    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        // Runs for any dismissal: a call to dismiss, a touch outside or the back key.
        clearDim();
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }
}
