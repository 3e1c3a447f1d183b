package com.fenretix.permissions

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

/**
 * Permission state checks.
 */
object PermissionSettings {

    /**
     * True when the context is an activity that should explain one of the permissions before
     * asking for it (asked before, denied, not denied for good). A plain context never asks.
     */
    fun shouldShowRequestPermissionRationale(context: Context, permissions: List<String>): Boolean {
        val activity = context as? Activity ?: return false
        return permissions.any {
            activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED &&
                activity.shouldShowRequestPermissionRationale(it)
        }
    }
}
