/*
 * Asks for runtime permissions through PermissionUtils and reports to an optional
 * PermissionCallback. onEnd is called after onGranted, after onDenied, or alone when the request
 * is skipped. With timeLimit, a denial stored under the same joined names less than 50 hours ago
 * skips the request.
 */
package com.jallalia.lib.utlis

import com.blankj.utilcode.util.PermissionUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils

object PermissionManager {

    const val SP_NAME = "mo_permission"

    fun requestPermission(
        permission: Array<String>,
        timeLimit: Boolean,
        b: PermissionCallback? = null
    ) {
        // The window is 1000 × 60 × 60 × 50 = 180,000,000 ms. A denial 10 hours ago gives
        // 36,000,000 ms, which is below it, so only onEnd runs. When no denial is stored, the time
        // reads as 0, so the request proceeds.
        if (timeLimit && TimeUtils.getNowMills() - SPUtils.get(
                SP_NAME,
                permission.joinToString(),
                0L
            ) < 1000L * 60 * 60 * 50
        ) {
            b?.onEnd();return
        }

        PermissionUtils.permission(*permission)
            .callback(object : PermissionUtils.FullCallback {
                override fun onGranted(granted: MutableList<String>) {
                    b?.onGranted()
                    b?.onEnd()
                }

                override fun onDenied(
                    deniedForever: MutableList<String>,
                    denied: MutableList<String>
                ) {
                    // Records the denial time, keyed by the requested permissions joined with ", ".
                    SPUtils.put(SP_NAME, permission.joinToString(), TimeUtils.getNowMills())
                    b?.onDenied()
                    b?.onEnd()
                }

            }).request()
    }
}
