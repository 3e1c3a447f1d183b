// Stand-in for FingerprintCompat (com.codersun.fingerprintcompat, not served): told when the enrolled fingerprints
// changed since the last updateFingerData.
package com.codersun.fingerprintcompat

abstract class AonFingerChangeCallback {
    abstract fun onFingerDataChange()
}
