package com.jallalia.lib.auth

import android.app.Activity
import com.jallalia.lib.auth.R

/**
 * Runs a face check for the given data and reports whether it passed, with a message when it did
 * not. The face-check SDK is not part of this build, so no check can be run here: every request
 * is reported as not passed.
 */
class RealAuthHelper {
    fun init(activity: Activity?, data: BeanAuthFaceInfo, callback: (Boolean, String) -> Unit) {
        val msg = activity?.getString(R.string.auth_face_unavailable) ?: "Face verification is not available"
        callback(false, msg)
    }
}
