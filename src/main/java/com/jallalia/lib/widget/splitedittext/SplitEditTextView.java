/*
 * Turns an EditText into a fixed-length code entry. Typing still goes through the normal EditText
 * machinery, but onDraw paints only a centred row of rounded boxes and fills each with a dot or
 * the typed character. The constructor reads the box count and cipher flag and hides the stock
 * background, cursor and selection. It also caps the length with a filter and installs a watcher
 * that redraws on each change and reports the text to the OnInputListener once its length equals
 * the box count. Helpers add further filters and show or hide the soft keyboard.
 */
package com.jallalia.lib.widget.splitedittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import com.jallalia.lib.widget.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A code / password input drawn as a row of boxes, one character per box (a dot when the input is
 * a password). When every box is filled, the OnInputListener gets the whole input.
 */
public class SplitEditTextView extends AppCompatEditText {
    /**
     * The number of boxes is also the LengthFilter limit and the text length that triggers
     * onInputFinished.
     */
    private int mContentNumber;
    private boolean mCipherEnable;
    private final float mSpace;
    private final float mCorner;
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mContentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private OnInputListener mOnInputListener;

    public SplitEditTextView(Context context) {
        this(context, null);
    }

    public SplitEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SplitEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SplitEditTextView);
        mContentNumber = a.getInteger(R.styleable.SplitEditTextView_contentNumber, 6);
        mCipherEnable = a.getBoolean(R.styleable.SplitEditTextView_cipherEnable, true);
        a.recycle();
        float density = getResources().getDisplayMetrics().density;
        mSpace = 8 * density;
        mCorner = 4 * density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(density);
        mBorderPaint.setColor(Color.parseColor("#CCCCCC"));
        mContentPaint.setTextAlign(Paint.Align.CENTER);
        mContentPaint.setColor(getCurrentTextColor());
        mContentPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
        setBackground(null);
        setCursorVisible(false);
        setLongClickable(false);
        setTextIsSelectable(false);
        // Only the plain text input types are swapped for digits, so any other inputType set in
        // XML, such as textPassword, stays as it was.
        if (getInputType() == InputType.TYPE_CLASS_TEXT || getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)) {
            setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // setFilters replaces every existing filter, including a maxLength from XML, so extra
        // filters have to be added afterwards through appendFilter.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(mContentNumber)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                invalidate();
                // Fires each time an edit leaves the text at full length, such as typing into the
                // last box or pasting a full-length code. Deleting below full length does not
                // fire.
                if (s.length() == mContentNumber && mOnInputListener != null) {
                    mOnInputListener.onInputFinished(s.toString());
                }
            }
        });
    }

    public void setOnInputListener(OnInputListener onInputListener) {
        mOnInputListener = onInputListener;
    }

    /** Adds a filter to those the view has (its length limit among them). */
    public void appendFilter(InputFilter filter) {
        // The current array, length limit included, is copied into a list and extended, because
        // setFilters takes a whole new array.
        List<InputFilter> filters = new ArrayList<>(Arrays.asList(getFilters()));
        filters.add(filter);
        setFilters(filters.toArray(new InputFilter[0]));
    }

    public void showSoftKeyBoard() {
        // showSoftInput acts on the focused view, so focus is requested first.
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mContentNumber <= 0 || width <= 0) {
            return;
        }
        // The box side is the smaller of the inner height and each box's share of the width after
        // the gaps, which keeps boxes square. With an inner area of 300 x 30 px, six boxes and 16
        // px gaps, the width share is (300 - 80) / 6 = 36.7, so box = 30 and total = 260, and left
        // moves 20 px right to centre the row.
        float box = Math.min(height, (width - mSpace * (mContentNumber - 1)) / mContentNumber);
        float total = box * mContentNumber + mSpace * (mContentNumber - 1);
        float left = getPaddingLeft() + (width - total) / 2f;
        float top = getPaddingTop() + (height - box) / 2f;
        // Typed characters fill the boxes from the left; boxes beyond the text length get only
        // their border.
        CharSequence text = getText() == null ? "" : getText();
        Paint.FontMetrics fm = mContentPaint.getFontMetrics();
        for (int i = 0; i < mContentNumber; i++) {
            float l = left + i * (box + mSpace);
            mRect.set(l, top, l + box, top + box);
            canvas.drawRoundRect(mRect, mCorner, mCorner, mBorderPaint);
            if (i < text.length()) {
                if (mCipherEnable) {
                    // In cipher mode a filled dot with a radius of one eighth of the box replaces
                    // the character.
                    canvas.drawCircle(mRect.centerX(), mRect.centerY(), box / 8f, mContentPaint);
                } else {
                    float baseline = mRect.centerY() - (fm.ascent + fm.descent) / 2f;
                    canvas.drawText(String.valueOf(text.charAt(i)), mRect.centerX(), baseline, mContentPaint);
                }
            }
        }
    }
}
