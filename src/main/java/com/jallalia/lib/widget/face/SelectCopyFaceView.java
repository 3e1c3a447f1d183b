/*
 * A face-text view that lets the user select text and copy it from a small popup. The constructor
 * turns selection on and registers the view as its own selection listener. onTextSelected keeps
 * the latest selected text, and onPerformShow builds a bubble with a single Copy button above the
 * view. A click on that button copies the stored text, closes the popup and turns selection off.
 * onPerformDismiss closes the popup. The copy copies whatever onTextSelected last stored, so a
 * selection must be reported before the button is clicked to copy it.
 */
package com.jallalia.lib.widget.face;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jallalia.lib.widget.R;
import com.jallalia.lib.widget.popup.EasyPopup;
import com.jallalia.utlis.ClipboardUtils;
import com.jallalia.utlis.DensityUtil;
import com.jallalia.utlis.ToastUtil;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.tencent.mars.xlog.Mloger;

public class SelectCopyFaceView extends QMUIQQFaceView2 implements SelectableHelper.OnTextSelectListener {

    /**
     * Starts empty, so a copy before any selection has been reported puts an empty string on the
     * clipboard.
     */
    private CharSequence charSequence = "";
    /**
     * Replaced by a new popup each time onPerformShow runs while it is null or not showing.
     */
    private EasyPopup mPop;

    @Override
    public void setWindowDisHeight(float windowDisHeight) {
        super.setWindowDisHeight(windowDisHeight);
    }

    /**
     * Selection is turned on, with a translucent green highlight, and this view is set as its own
     * listener, so selections land in onTextSelected.
     */
    public SelectCopyFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCompiler(QMUIQQFaceCompiler2.getInstance(QDQQFaceManager.getInstance()));
        setSelectable(true);
        setSelectHighlightColor(ContextCompat.getColor(context, R.color.green_00d394_40));
        setOnTextSelectListener(this);
    }

    public SelectCopyFaceView(Context context) {
        this(context, null);
    }

    @Override
    public void onTextSelected(CharSequence content, int selectionStart, int selectionEnd) {
        // Only the text is kept; the start and end offsets are dropped.
        charSequence = content;
    }

    @Override
    public void onPerformShow(Point windowPoint) {
        Mloger.e("----------onPerformShow" );
        // While a popup is already showing, the call does nothing, so repeated show requests never
        // stack popups.
        if (mPop == null || !mPop.isShowing()) {
            //测量自定义控件的基本属性
            int infoPaddingHor = DensityUtil.dp2px(this.getContext(), 13);
            int infoRadius = DensityUtil.dp2px(this.getContext(), 10);
            int infoPaddingVer = DensityUtil.dp2px(this.getContext(), 8);
            int infoMarge = DensityUtil.dp2px(this.getContext(), 6);
            FrameLayout frameLayout = new FrameLayout(getContext());
            QMUILinearLayout bubbleLayout = new QMUILinearLayout(getContext());
            bubbleLayout.setRadius(infoRadius);
            bubbleLayout.setShadowAlpha(1f);
            bubbleLayout.setShadowColor(ContextCompat.getColor(getContext(), R.color.black));
            // infoMarge (6dp) serves as the shadow elevation, the bubble's top and bottom margins,
            // and the popup's vertical offset.
            bubbleLayout.setShadowElevation(infoMarge);
            bubbleLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            bubbleLayout.setOrientation(LinearLayout.HORIZONTAL);
            TextView messageContent = new TextView(getContext());
            messageContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The view is made clickable so the ripple background and the copy listener respond to
            // taps.
            messageContent.setClickable(true);

            messageContent.setBackground(ContextCompat.getDrawable(this.getContext(), R.drawable.ripple_white));
            messageContent.setPadding(infoPaddingHor, infoPaddingVer, infoPaddingHor, infoPaddingVer);
            messageContent.setGravity(Gravity.CENTER);
            messageContent.setTextSize(14);
            messageContent.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            messageContent.setTextColor(ContextCompat.getColor(getContext(), R.color.theme_text_color));
            Drawable drawableLeft = ContextCompat.getDrawable(getContext(), R.drawable.longpress_icon_copy);
            // Drawables passed to setCompoundDrawables need explicit bounds; without them the icon
            // is not drawn.
            drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
            messageContent.setCompoundDrawables(drawableLeft, null, null, null);
            messageContent.setText(R.string.widget_copy);
            // Order of steps: toast, copy the stored text, close the popup, then end selection
            // mode.
            messageContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.showShort(getContext().getString(R.string.widget_copy_success));
                    ClipboardUtils.copyText(charSequence);
                    if (mPop != null) {
                        mPop.dismiss();
                    }
                    turnOffSelectable();
                }
            });
            // The margins are 13dp on the left and right and 6dp on the top and bottom.
            ViewGroup.MarginLayoutParams margesParams = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            margesParams.setMargins(infoPaddingHor, infoMarge, infoPaddingHor, infoMarge);
            bubbleLayout.setLayoutParams(margesParams);
            bubbleLayout.addView(messageContent);
            // Wrapping the bubble in a FrameLayout lets its margins take effect inside the popup
            // content.
            frameLayout.addView(bubbleLayout);
            // The popup takes no focus and does not dim the background.
            mPop = new EasyPopup(getContext())
                    .setContentView(frameLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(false)
                    .setBackgroundDimEnable(false)
                    .setDimValue(0.1f)
                    .setFocusable(false)
                    .createPopup();

            // 显示在控件上方, 水平居中
            mPop.showAtAnchorView(SelectCopyFaceView.this, 1, 0, 0, -infoMarge);
        }
    }

    @Override
    public void onPerformDismiss() {
        // Guards the case where no popup has been shown yet.
        if (mPop != null) {
            mPop.dismiss();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Passes touches to the base class, which handles them.
        return super.onTouchEvent(event);
    }

}
