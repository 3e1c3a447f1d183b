package com.fenretix.sdk.wepay.interfaces;

import android.text.SpannableStringBuilder;

import androidx.annotation.NonNull;

import com.fenretix.permissions.PermissionGroup;

/**
 * The hints shown when a permission group is denied, or denied for good.
 */
public interface CustomPermission {
    SpannableStringBuilder getDeniedHint(@NonNull PermissionGroup permissionGroup);

    SpannableStringBuilder getNeverHint(@NonNull PermissionGroup permissionGroup);
}
