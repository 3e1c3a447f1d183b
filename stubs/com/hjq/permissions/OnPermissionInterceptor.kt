// Stand-in for XXPermissions (com.hjq.permissions, not served): the steps of a request; each default starts
// the platform request or hands the result on to the callback, and an interceptor may wrap them (calling super).
package com.hjq.permissions

import android.app.Activity

interface OnPermissionInterceptor {

    fun launchPermissionRequest(activity: Activity, allPermissions: List<String>, callback: OnPermissionCallback) {
        PermissionFragment.launch(activity, allPermissions, this, callback)
    }

    fun grantedPermissionRequest(
        activity: Activity,
        allPermissions: List<String>,
        grantedPermissions: List<String>,
        allGranted: Boolean,
        callback: OnPermissionCallback
    ) {
        callback.onGranted(ArrayList(grantedPermissions), allGranted)
    }

    fun deniedPermissionRequest(
        activity: Activity,
        allPermissions: List<String>,
        deniedPermissions: List<String>,
        doNotAskAgain: Boolean,
        callback: OnPermissionCallback
    ) {
        callback.onDenied(ArrayList(deniedPermissions), doNotAskAgain)
    }
}
