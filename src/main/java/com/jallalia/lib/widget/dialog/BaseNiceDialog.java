package com.jallalia.lib.widget.dialog;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jallalia.lib.widget.R;

/**
 * DialogFragment base of the app's dialogs. The subclass gives the layout (intLayoutId) and binds
 * it (convertView); this class places the window (centred, or docked at the bottom with a slide
 * animation), decides whether touches outside cancel it, reports dismissal, and, when a
 * KeyboardStateCallback is set, tells how far the soft keyboard overlaps the dialog's content.
 */
public abstract class BaseNiceDialog extends DialogFragment {
    private static final String SHOW_BOTTOM = "show_bottom";
    private static final String OUT_CANCEL = "out_cancel";
    private static final String LAYOUT = "layout_id";
    private static final String DIM = "dim_amount";
    private static final String OUT_BY_BACKPRESS = "out_by_backpress";
    private static final String HEIGHT = "height";
    /** Duration handed to keyBoardStateChange for the content's move. */
    private static final long KEYBOARD_ANIM_DURATION = 200;

    protected boolean showBottom;
    private boolean outCancel = true;
    /** Whether the back key closes the dialog; outCancel alone decides a touch outside it. */
    private boolean outByBackpress = true;
    private float dimAmount = 0.5f;
    // Window height in dp; 0 wraps the content.
    private int height;
    @LayoutRes
    protected int layoutId;

    private OnDismissListener onDismissListener;
    private DialogInterface dismissListener;
    private KeyboardStateCallback keyboardStateCallback;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    private int lastOverlap = -1;
    private int lastContentHeight = -1;

    public abstract int intLayoutId();

    public abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.NiceDialogStyle);
        if (savedInstanceState != null) {
            showBottom = savedInstanceState.getBoolean(SHOW_BOTTOM);
            outCancel = savedInstanceState.getBoolean(OUT_CANCEL);
            layoutId = savedInstanceState.getInt(LAYOUT);
            dimAmount = savedInstanceState.getFloat(DIM);
            outByBackpress = savedInstanceState.getBoolean(OUT_BY_BACKPRESS, true);
            height = savedInstanceState.getInt(HEIGHT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        layoutId = intLayoutId();
        View view = inflater.inflate(layoutId, container, false);
        convertView(ViewHolder.create(view), this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        initParams();
        startKeyboardWatch();
    }

    @Override
    public void onStop() {
        stopKeyboardWatch();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SHOW_BOTTOM, showBottom);
        outState.putBoolean(OUT_CANCEL, outCancel);
        outState.putInt(LAYOUT, layoutId);
        outState.putFloat(DIM, dimAmount);
        outState.putBoolean(OUT_BY_BACKPRESS, outByBackpress);
        outState.putInt(HEIGHT, height);
    }

    private void initParams() {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = dimAmount;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = height > 0 ? (int) (height * getResources().getDisplayMetrics().density + 0.5f)
                    : WindowManager.LayoutParams.WRAP_CONTENT;
            if (showBottom) {
                lp.gravity = Gravity.BOTTOM;
                lp.windowAnimations = R.style.NiceDialogBottomAnimation;
            } else {
                lp.gravity = Gravity.CENTER;
            }
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        setCancelable(outCancel || outByBackpress);
        getDialog().setCanceledOnTouchOutside(outCancel);
        if (!outByBackpress) {
            getDialog().setOnKeyListener((d, keyCode, event) -> keyCode == android.view.KeyEvent.KEYCODE_BACK);
        }
    }

    public BaseNiceDialog setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
        return this;
    }

    public BaseNiceDialog setHeight(int height) {
        this.height = height;
        return this;
    }

    public BaseNiceDialog setOutCancel(boolean outCancel) {
        this.outCancel = outCancel;
        return this;
    }

    public BaseNiceDialog setOutByBackpress(boolean outByBackpress) {
        this.outByBackpress = outByBackpress;
        return this;
    }

    public BaseNiceDialog setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public BaseNiceDialog setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    /**
     * The given DialogInterface's dismiss() is called each time this dialog is dismissed.
     */
    public BaseNiceDialog setDismissListener(DialogInterface dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    public BaseNiceDialog setKeyBoardKeyboardStateCallback(KeyboardStateCallback callback) {
        this.keyboardStateCallback = callback;
        return this;
    }

    /**
     * Shows the dialog over the FragmentActivity behind the given context; a context with no such
     * activity shows nothing.
     */
    public BaseNiceDialog show(Context context) {
        FragmentActivity activity = findActivity(context);
        if (activity != null) {
            show(activity.getSupportFragmentManager());
        }
        return this;
    }

    public BaseNiceDialog show(FragmentManager manager) {
        FragmentTransaction ft = manager.beginTransaction();
        if (isAdded()) {
            // removed at once, so the fragment drops its old tag before it is added again
            ft.remove(this).commitNowAllowingStateLoss();
            ft = manager.beginTransaction();
        }
        ft.add(this, String.valueOf(System.currentTimeMillis()));
        ft.commitAllowingStateLoss();
        return this;
    }

    private static FragmentActivity findActivity(Context context) {
        while (context != null) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
        if (dismissListener != null) {
            dismissListener.dismiss();
        }
    }

    private void startKeyboardWatch() {
        if (keyboardStateCallback == null || getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        final View decor = getDialog().getWindow().getDecorView();
        stopKeyboardWatch();
        keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onWindowLayout(decor);
            }
        };
        decor.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    private void stopKeyboardWatch() {
        if (keyboardLayoutListener != null && getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().getDecorView().getViewTreeObserver()
                    .removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        keyboardLayoutListener = null;
    }

    /**
     * The keyboard's overlap is how far the content's bottom lies below the window's visible frame.
     * The callback gets it as the translationY that lifts the content above the keyboard (0 or
     * less).
     */
    private void onWindowLayout(View decor) {
        KeyboardStateCallback callback = keyboardStateCallback;
        View content = getView();
        if (callback == null || content == null) {
            return;
        }
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        int[] location = new int[2];
        content.getLocationOnScreen(location);
        int contentBottom = location[1] + content.getHeight() - (int) content.getTranslationY();
        int screenHeight = decor.getRootView().getHeight();
        // A frame shorter than the screen by less than a sixth is taken as bars, not a keyboard.
        boolean keyboardShown = screenHeight - visible.bottom > screenHeight / 6;
        int overlap = keyboardShown ? Math.max(0, contentBottom - visible.bottom) : 0;

        if (overlap != lastOverlap) {
            boolean wasShown = lastOverlap > 0;
            lastOverlap = overlap;
            float translationY = -overlap;
            callback.keyBoardStateChange(true, translationY, overlap > 0, KEYBOARD_ANIM_DURATION);
            if (overlap > 0) {
                callback.onKeyboardShowState(-overlap);
            } else if (wasShown) {
                callback.onKeyboardClosedState();
            }
        }
        int contentHeight = content.getHeight();
        if (lastContentHeight >= 0 && contentHeight != lastContentHeight && overlap > 0) {
            callback.onContentHeightChange(-overlap);
        }
        lastContentHeight = contentHeight;
    }

    @Override
    public void onDestroyView() {
        stopKeyboardWatch();
        super.onDestroyView();
    }

    /**
     * Soft keyboard changes over a dialog whose callback is set through
     * setKeyBoardKeyboardStateCallback. Heights are the translationY that keeps the content above
     * the keyboard.
     */
    public interface KeyboardStateCallback {
        /**
         * @param shouldStartAnim whether the content should move now
         * @param translationY    where the content should move to (0 when the keyboard is closed)
         * @param shouldScroll    whether the keyboard covers part of the content
         * @param duration        how long the move should take, in ms
         */
        default void keyBoardStateChange(boolean shouldStartAnim, float translationY, boolean shouldScroll, long duration) {
        }

        default void onKeyboardShowState(int overlappingH) {
        }

        default void onKeyboardClosedState() {
        }

        default void onContentHeightChange(int overlappingH) {
        }
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
