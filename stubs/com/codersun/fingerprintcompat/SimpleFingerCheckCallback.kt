// Stand-in for FingerprintCompat (com.codersun.fingerprintcompat, not served): the outcome of one fingerprint check.
// onFailed (one finger not recognised) and onHelp (a hint while checking) may be left as they are; the rest must be
// handled.
package com.codersun.fingerprintcompat

import android.util.Log

abstract class SimpleFingerCheckCallback {
    abstract fun onSucceed()
    abstract fun onError(error: String)
    abstract fun onCancel()

    open fun onFailed() {
        Log.d(TAG, "fingerprint not recognised")
    }

    open fun onHelp(help: String?) {
        Log.d(TAG, "fingerprint help: $help")
    }

    private companion object {
        const val TAG = "FingerManager"
    }
}
