package com.fenretix.sdk.wepay.platform.bundle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A screen field kept across recreation under the given key. Its first value comes from the
 * screen's saveInstancePool.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SaveInstance {
    String value();
}
