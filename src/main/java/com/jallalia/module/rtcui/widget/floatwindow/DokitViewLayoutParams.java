package com.jallalia.module.rtcui.widget.floatwindow;

/**
 * Position and size a float view asks for in {@link AbsDokitView#initDokitViewLayoutParams}; the
 * view copies them onto the window or frame layout params it is attached with.
 */
public class DokitViewLayoutParams {
    public static final int WRAP_CONTENT = -2;

    public int x;
    public int y;
    public int width = WRAP_CONTENT;
    public int height = WRAP_CONTENT;
}
