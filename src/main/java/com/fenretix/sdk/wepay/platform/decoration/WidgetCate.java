package com.fenretix.sdk.wepay.platform.decoration;

/**
 * The widget categories that can be decorated.
 */
public enum WidgetCate {
    BUTTON,
    TITLE_BAR
}
