// Stand-in for XXPermissions (com.hjq.permissions, not served): the result of a request.
package com.hjq.permissions

interface OnPermissionCallback {
    /** [allGranted] is true when every requested permission was granted. */
    fun onGranted(permissions: MutableList<String>, allGranted: Boolean)

    /** [doNotAskAgain] is true when the system will no longer show its prompt for one of them. */
    fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean)
}
