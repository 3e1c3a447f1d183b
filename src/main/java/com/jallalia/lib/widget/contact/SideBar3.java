package com.jallalia.lib.widget.contact;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * A side bar whose letters are the sections of the list it indexes, set through setLetter.
 * Star friends and VIP friends have sections of their own, before the letters.
 */
public class SideBar3 extends SideBar {
    /** Sort letter of the star-friend section (the same as ContactEntity.LETTER_STAR). */
    public static final String LETTER_STAR = "☆";
    /** Sort letter of the VIP-friend section. */
    public static final String LETTER_VIP = "♕";

    public SideBar3(Context context) {
        super(context);
    }

    public SideBar3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the given sections, in order, without repeats. */
    public void setLetter(List<String> letter) {
        letters.clear();
        if (letter != null) {
            for (String s : letter) {
                if (s != null && !s.isEmpty() && !letters.contains(s)) {
                    letters.add(s);
                }
            }
        }
        requestLayout();
        invalidate();
    }
}
