/*
 * Stores the one widget category given at construction and reports it. It carries no other
 * settings, so instances differ only by category.
 */
package com.fenretix.sdk.wepay.platform.decoration.impl;

import com.fenretix.sdk.wepay.platform.decoration.WidgetCate;
import com.fenretix.sdk.wepay.platform.decoration.WidgetDecoration;

/**
 * The default look of a widget category.
 */
public class WidgetDecorationImpl implements WidgetDecoration {
    private final WidgetCate widgetCate;

    public WidgetDecorationImpl(WidgetCate widgetCate) {
        this.widgetCate = widgetCate;
    }

    @Override
    public WidgetCate getWidgetCate() {
        return widgetCate;
    }
}
