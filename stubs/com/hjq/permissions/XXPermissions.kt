// Stand-in for XXPermissions (com.hjq.permissions, not served): checks through Context.checkSelfPermission (and
// Environment.isExternalStorageManager for MANAGE_EXTERNAL_STORAGE), requests through the platform's own
// requestPermissions and its result (PermissionFragment), and opens the app's permission settings page.
package com.hjq.permissions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings

class XXPermissions private constructor(private val context: Context) {

    private val permissions = ArrayList<String>()
    private var interceptor: OnPermissionInterceptor? = null

    fun permission(permission: String): XXPermissions {
        if (!permissions.contains(permission)) permissions.add(permission)
        return this
    }

    fun interceptor(interceptor: OnPermissionInterceptor): XXPermissions {
        this.interceptor = interceptor
        return this
    }

    fun request(callback: OnPermissionCallback) {
        val activity = findActivity(context) ?: throw IllegalArgumentException("XXPermissions needs an Activity context")
        // Without interceptor() the plain default steps run; the library would use the interceptor
        // set app-wide through its static setInterceptor, which this stub does not have.
        val steps = interceptor ?: object : OnPermissionInterceptor {}
        val all = ArrayList(permissions)
        if (isGranted(activity, all)) {
            steps.grantedPermissionRequest(activity, all, all, true, callback)
            return
        }
        steps.launchPermissionRequest(activity, all, callback)
    }

    companion object {

        @JvmStatic
        fun with(context: Context): XXPermissions = XXPermissions(context)

        @JvmStatic
        fun isGranted(context: Context, permissions: List<String>): Boolean = permissions.all { isGranted(context, it) }

        @JvmStatic
        fun getDenied(context: Context, permissions: List<String>): List<String> = permissions.filter { !isGranted(context, it) }

        /** Opens the settings page where the user can grant [permissions] by hand. */
        @JvmStatic
        fun startPermissionActivity(activity: Activity, permissions: List<String>) {
            val packageUri = Uri.parse("package:" + activity.packageName)
            val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && permissions.contains(Permission.MANAGE_EXTERNAL_STORAGE)) {
                Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, packageUri)
            } else {
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri)
            }
            activity.startActivity(intent)
        }

        internal fun isGranted(context: Context, permission: String): Boolean {
            val sdk = Build.VERSION.SDK_INT
            return when (permission) {
                Permission.MANAGE_EXTERNAL_STORAGE ->
                    if (sdk >= Build.VERSION_CODES.R) Environment.isExternalStorageManager()
                    else check(context, Permission.READ_EXTERNAL_STORAGE) && check(context, Permission.WRITE_EXTERNAL_STORAGE)
                Permission.READ_MEDIA_IMAGES, Permission.READ_MEDIA_VIDEO ->
                    if (sdk >= Build.VERSION_CODES.TIRAMISU) check(context, permission) else check(context, Permission.READ_EXTERNAL_STORAGE)
                else -> check(context, permission)
            }
        }

        /** The runtime permissions the system prompt is asked for, in place of [permission] on this API level. */
        internal fun runtimeNames(permission: String): List<String> {
            val sdk = Build.VERSION.SDK_INT
            return when (permission) {
                Permission.MANAGE_EXTERNAL_STORAGE ->
                    if (sdk >= Build.VERSION_CODES.R) emptyList()
                    else listOf(Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE)
                Permission.READ_MEDIA_IMAGES, Permission.READ_MEDIA_VIDEO ->
                    if (sdk >= Build.VERSION_CODES.TIRAMISU) listOf(permission) else listOf(Permission.READ_EXTERNAL_STORAGE)
                else -> listOf(permission)
            }
        }

        private fun check(context: Context, permission: String): Boolean =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

        private fun findActivity(context: Context): Activity? {
            var c: Context? = context
            while (c != null) {
                if (c is Activity) return c
                c = (c as? ContextWrapper)?.baseContext
            }
            return null
        }
    }
}
