package com.fenretix.sdk.wepay.platform.app.delegate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The delegates a screen is built from; each gets the screen's lifecycle events in this order.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WbxMixinActivityDelegate {
    Class<? extends WbxActivityLifecycleDelegateAdapter>[] value();
}
