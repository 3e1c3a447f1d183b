/*
 * Draws a list of letters, each centred in an equal slot down the view, and turns a touch's y into
 * a slot index. onDraw and dispatchTouchEvent share letterHeight and top, so the drawn slots and
 * the touched slots always match. The touched slot is kept in choose. When it changes, the bar
 * calls the listener, shows the letter in the attached TextView and redraws; lifting or cancelling
 * the touch clears it and hides the TextView. Subclasses change the letters by editing the
 * protected list.
 */
package com.jallalia.lib.widget.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A vertical column of index letters beside a list. Touching or dragging over it reports the
 * letter under the finger and shows it in the optional TextView.
 */
public class SideBar extends View {
    /**
     * Starts as A–Z and #; subclasses clear and refill it. Its order is both the drawing order and
     * the order of the touch slots.
     */
    protected final List<String> letters = new ArrayList<>(Arrays.asList(
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"));
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Slot index of the highlighted letter, or -1 when no finger is down.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView textView;
    private final float maxLetterHeight;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        maxLetterHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                getResources().getDisplayMetrics());
    }

    public TextView getTextView() {
        return textView;
    }

    /** The TextView that shows the touched letter while the finger is down. */
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /** Each letter's slot height: the view's height shared out, but at most 18dp. */
    private float letterHeight() {
        if (letters.isEmpty()) {
            return 0;
        }
        // For example, 1200 px for 27 letters gives 44.4 px, which is capped to 36 px where 18dp
        // is 36 px.
        return Math.min((float) getHeight() / letters.size(), maxLetterHeight);
    }

    /** The letters are centred vertically in the view. */
    private float top() {
        // With those numbers the letters take 972 px and start at (1200 - 972) / 2 = 114.
        return (getHeight() - letterHeight() * letters.size()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float singleHeight = letterHeight();
        float top = top();
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == choose ? Color.parseColor("#00D394") : Color.parseColor("#666666"));
            paint.setTypeface(i == choose ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            float x = getWidth() / 2f;
            // Ascent is negative, so taking half of descent plus ascent from the slot's centre
            // centres the glyphs in the slot.
            float y = top + singleHeight * i + singleHeight / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(letters.get(i), x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final int oldChoose = choose;
        float singleHeight = letterHeight();
        // With y = 200, top 114 and 36 px slots: (200 - 114) / 36 = 2.39, which is slot 2, letter
        // C. The int cast truncates toward zero, so a point less than one slot above the first
        // letter also gives 0.
        final int c = singleHeight <= 0 ? -1 : (int) ((event.getY() - top()) / singleHeight);
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                invalidate();
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // Down and move events act only when the slot changes and lies inside the list.
                // Dragging within one letter therefore calls the listener once, and points outside
                // the list keep the last letter.
                if (oldChoose != c && c >= 0 && c < letters.size()) {
                    String letter = letters.get(c);
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(letter);
                    }
                    if (textView != null) {
                        textView.setText(letter);
                        textView.setVisibility(View.VISIBLE);
                    }
                    choose = c;
                    invalidate();
                }
                break;
        }
        // Every event is consumed, so the whole gesture stays with the bar.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
