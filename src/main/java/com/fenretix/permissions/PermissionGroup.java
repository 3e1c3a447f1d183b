package com.fenretix.permissions;

/**
 * Groups of permissions asked together.
 */
public enum PermissionGroup {
    DEFAULT,
    CAMERA,
    STORAGE,
    LOCATION,
    PHONE,
    MICROPHONE,
    SMS
}
