// Stand-in for FingerprintCompat (com.codersun.fingerprintcompat.FingerManager, not served). The fingerprint reader is a
// device: support is read from androidx.biometric's BiometricManager and the check runs through its BiometricPrompt
// (on a FragmentActivity). A change of enrolled fingerprints is found the usual way, through an AndroidKeyStore key
// that is invalidated by new enrolments (updateFingerData makes a fresh key); where the key store is missing, no
// change is reported.
package com.codersun.fingerprintcompat

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

class FingerManager private constructor(private val builder: Builder) {

    enum class SupportResult { DEVICE_UNSUPPORTED, SUPPORT_WITHOUT_DATA, SUPPORT }

    class Builder internal constructor() {
        internal var application: Application? = null
        internal var title: String = ""
        internal var negativeText: String = ""
        internal var checkCallback: SimpleFingerCheckCallback? = null
        internal var changeCallback: AonFingerChangeCallback? = null

        fun setApplication(application: Application): Builder = apply { this.application = application }
        fun setTitle(title: String): Builder = apply { this.title = title }
        fun setNegativeText(text: String): Builder = apply { negativeText = text }
        fun setFingerCheckCallback(callback: SimpleFingerCheckCallback): Builder = apply { checkCallback = callback }
        fun setFingerChangeCallback(callback: AonFingerChangeCallback): Builder = apply { changeCallback = callback }
        fun create(): FingerManager = FingerManager(this)
    }

    /** Checks the enrolled fingerprints, then asks for a finger. */
    fun startListener(activity: Activity) {
        val check = builder.checkCallback
        if (fingerDataChanged()) {
            builder.changeCallback?.onFingerDataChange()
            return
        }
        if (activity !is FragmentActivity || checkSupport(activity) != SupportResult.SUPPORT) {
            check?.onError("Fingerprint is not available on this device")
            return
        }
        val prompt = BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                check?.onSucceed()
            }

            override fun onAuthenticationFailed() {
                check?.onFailed()
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON || errorCode == BiometricPrompt.ERROR_USER_CANCELED ||
                    errorCode == BiometricPrompt.ERROR_CANCELED
                ) {
                    check?.onCancel()
                } else {
                    check?.onError(errString.toString())
                }
            }
        })
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle(builder.title)
            .setNegativeButtonText(builder.negativeText)
            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
            .build()
        prompt.authenticate(info)
    }

    companion object {
        private const val KEY_NAME = "fingerprintcompat_enrolment"

        @JvmStatic
        fun build(): Builder = Builder()

        @JvmStatic
        fun checkSupport(context: Context): SupportResult =
            when (BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
                BiometricManager.BIOMETRIC_SUCCESS -> SupportResult.SUPPORT
                BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> SupportResult.SUPPORT_WITHOUT_DATA
                else -> SupportResult.DEVICE_UNSUPPORTED
            }

        /** Takes the fingerprints enrolled now as the known ones. */
        @JvmStatic
        fun updateFingerData(context: Context) {
            try {
                val store = keyStore() ?: return
                store.deleteEntry(KEY_NAME)
                createKey()
            } catch (e: Exception) {
                // No AndroidKeyStore here: enrolment changes can't be followed.
            }
        }

        private fun fingerDataChanged(): Boolean {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return false
            return try {
                val store = keyStore() ?: return false
                val key = store.getKey(KEY_NAME, null) as? SecretKey ?: run { createKey(); return false }
                Cipher.getInstance("AES/CBC/PKCS7Padding").init(Cipher.ENCRYPT_MODE, key)
                false
            } catch (e: KeyPermanentlyInvalidatedException) {
                true
            } catch (e: Exception) {
                false
            }
        }

        private fun keyStore(): KeyStore? = try {
            KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        } catch (e: Exception) {
            null
        }

        private fun createKey() {
            val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            val spec = KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(true)
                .apply { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) setInvalidatedByBiometricEnrollment(true) }
                .build()
            generator.init(spec)
            generator.generateKey()
        }
    }
}
