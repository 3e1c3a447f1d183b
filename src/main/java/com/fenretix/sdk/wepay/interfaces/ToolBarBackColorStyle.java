package com.fenretix.sdk.wepay.interfaces;

/**
 * The colour of the toolbar's back icon. AUTO picks it from the bar's luminance.
 */
public enum ToolBarBackColorStyle {
    AUTO
}
