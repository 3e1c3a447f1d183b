/*
 * Adds only the three View constructors to SideBar, so it shows SideBar's default A–Z and #
 * letters and handles touch the same way.
 */
package com.jallalia.lib.widget.contact;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The fixed A–Z and # index of the country list.
 */
public class SideBar2 extends SideBar {
    public SideBar2(Context context) {
        super(context);
    }

    public SideBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
