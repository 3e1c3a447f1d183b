/*
 * Holds permission name strings as constants; it cannot be instantiated.
 */
package com.fenretix.permissions;

/**
 * Permission names.
 */
public final class Permission {
    public static final String BLUETOOTH_CONNECT = "android.permission.BLUETOOTH_CONNECT";

    private Permission() {
    }
}
