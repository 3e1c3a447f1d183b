package com.jallalia.module.rtcui.widget.floatwindow;

/**
 * Screen size in pixels for the float windows and the call screens.
 */
public class ScreenUtils {

    public static int getScreenWidth() {
        return com.blankj.utilcode.util.ScreenUtils.getScreenWidth();
    }

    public static int getScreenHeight() {
        return com.blankj.utilcode.util.ScreenUtils.getScreenHeight();
    }
}
