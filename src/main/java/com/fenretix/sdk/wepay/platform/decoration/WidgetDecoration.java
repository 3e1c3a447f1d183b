package com.fenretix.sdk.wepay.platform.decoration;

/**
 * The look of one widget category.
 */
public interface WidgetDecoration {
    WidgetCate getWidgetCate();
}
