/*
 * Receives a permission request's outcome, with onEnd marking its finish.
 */
package com.jallalia.lib.utlis

interface PermissionCallback {
    fun onGranted()
    fun onDenied()
    fun onEnd()
}
