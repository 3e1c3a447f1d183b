// Stand-in for XXPermissions (com.hjq.permissions, not served): a headless fragment that asks the system for the
// permissions (the all-files-access settings page for MANAGE_EXTERNAL_STORAGE on API 30+) and hands the result
// to the interceptor's granted/denied steps.
@file:Suppress("DEPRECATION")

package com.hjq.permissions

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings

internal class PermissionFragment : Fragment() {

    private var allPermissions: List<String> = emptyList()
    private var interceptor: OnPermissionInterceptor? = null
    private var callback: OnPermissionCallback? = null
    private var requested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (interceptor == null || callback == null) {
            // Re-created by the system without its request: nothing to deliver to.
            detach()
        }
    }

    override fun onResume() {
        super.onResume()
        if (requested || callback == null) return
        requested = true
        val act = activity ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && allPermissions.contains(Permission.MANAGE_EXTERNAL_STORAGE) &&
            !XXPermissions.isGranted(act, Permission.MANAGE_EXTERNAL_STORAGE)
        ) {
            startActivityForResult(
                Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + act.packageName)),
                REQUEST_CODE
            )
            return
        }
        requestRuntime()
    }

    private fun requestRuntime() {
        val act = activity ?: return
        val names = allPermissions.filter { !XXPermissions.isGranted(act, it) }
            .flatMap { XXPermissions.runtimeNames(it) }.distinct()
        if (names.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            deliver()
        } else {
            requestPermissions(names.toTypedArray(), REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) return super.onActivityResult(requestCode, resultCode, data)
        requestRuntime()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        deliver()
    }

    private fun deliver() {
        val act = activity ?: return
        val steps = interceptor ?: return
        val cb = callback ?: return
        val granted = allPermissions.filter { XXPermissions.isGranted(act, it) }
        val denied = allPermissions.filter { !XXPermissions.isGranted(act, it) }
        detach()
        if (granted.isNotEmpty()) {
            steps.grantedPermissionRequest(act, allPermissions, granted, denied.isEmpty(), cb)
        }
        if (denied.isNotEmpty()) {
            // The system stops prompting once the user ticked "don't ask again": it then gives no rationale either.
            val doNotAskAgain = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && denied.flatMap { XXPermissions.runtimeNames(it) }
                .any { !act.shouldShowRequestPermissionRationale(it) }
            steps.deniedPermissionRequest(act, allPermissions, denied, doNotAskAgain, cb)
        }
    }

    private fun detach() {
        interceptor = null
        callback = null
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }

    companion object {
        private const val REQUEST_CODE = 1025

        fun launch(activity: Activity, permissions: List<String>, interceptor: OnPermissionInterceptor, callback: OnPermissionCallback) {
            val fragment = PermissionFragment()
            fragment.allPermissions = ArrayList(permissions)
            fragment.interceptor = interceptor
            fragment.callback = callback
            activity.fragmentManager.beginTransaction().add(fragment, "XXPermissions" + System.nanoTime()).commitAllowingStateLoss()
        }
    }
}
