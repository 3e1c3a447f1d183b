package com.fenretix.sdk.wepay.features;

/**
 * The view side of an SDK presenter (usually the screen).
 */
public interface AbstractWbxViewApi {
}
