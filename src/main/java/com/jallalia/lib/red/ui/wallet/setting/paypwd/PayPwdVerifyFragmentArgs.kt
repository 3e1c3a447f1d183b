/*
 * Carries one integer "type" argument for the pay-password verify screen and converts it to and
 * from a Bundle or SavedStateHandle under the key "type". Both readers return 0 when the key is
 * absent, so a missing argument and an explicit 0 give equal objects.
 */
package com.jallalia.lib.red.ui.wallet.setting.paypwd

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PayPwdVerifyFragmentArgs(
    val type: Int = 0
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("type", this.type)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("type", this.type)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PayPwdVerifyFragmentArgs {
            // Sets the class loader before any read, because the bundle may need it to unparcel
            // the values it stores.
            bundle.setClassLoader(PayPwdVerifyFragmentArgs::class.java.classLoader)
            val __type : Int
            if (bundle.containsKey("type")) {
                __type = bundle.getInt("type")
            } else {
                __type = 0
            }
            return PayPwdVerifyFragmentArgs(__type)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                PayPwdVerifyFragmentArgs {
            val __type : Int?
            if (savedStateHandle.contains("type")) {
                __type = savedStateHandle["type"]
                // A key that is present but holds null is rejected rather than defaulted. The
                // Bundle path has no such case, because getInt cannot return null.
                if (__type == null) {
                    throw IllegalArgumentException("Argument \"type\" of type integer does " +
                            "not support null values")
                }
            } else {
                __type = 0
            }
            return PayPwdVerifyFragmentArgs(__type)
        }
    }
}
