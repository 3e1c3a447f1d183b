package com.jallalia.module.rtcui.widget.floatwindow;

/**
 * Asks {@link DokitViewManager#attach} for a float view of the target class.
 */
public class DokitIntent {
    /** Only one view per class: attaching again keeps the one already shown. */
    public static final int MODE_SINGLE_INSTANCE = 1;
    /** Every attach adds a new view. */
    public static final int MODE_ONCE = 2;

    public Class<? extends AbsDokitView> targetClass;
    public int mode = MODE_SINGLE_INSTANCE;
    public String tag;

    public DokitIntent(Class<? extends AbsDokitView> targetClass) {
        this.targetClass = targetClass;
        this.tag = targetClass.getName();
    }
}
