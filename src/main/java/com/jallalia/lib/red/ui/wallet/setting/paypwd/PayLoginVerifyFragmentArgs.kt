/*
 * Holds the single integer navigation argument type for the login verification screen. It converts
 * that value to and from a Bundle or a SavedStateHandle under the key "type", and both readers
 * default to 0 when the key is absent.
 */
package com.jallalia.lib.red.ui.wallet.setting.paypwd

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PayLoginVerifyFragmentArgs(
    val type: Int = 0
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("type", this.type)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("type", this.type)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PayLoginVerifyFragmentArgs {
            bundle.setClassLoader(PayLoginVerifyFragmentArgs::class.java.classLoader)
            val __type : Int
            // The explicit check ties a missing key to the declared default of 0 rather than
            // relying on getInt's fallback.
            if (bundle.containsKey("type")) {
                __type = bundle.getInt("type")
            } else {
                __type = 0
            }
            return PayLoginVerifyFragmentArgs(__type)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                PayLoginVerifyFragmentArgs {
            val __type : Int?
            if (savedStateHandle.contains("type")) {
                __type = savedStateHandle["type"]
                // A key present with a null value is rejected, unlike a missing key, which yields
                // 0.
                if (__type == null) {
                    throw IllegalArgumentException("Argument \"type\" of type integer does not support null values")
                }
            } else {
                __type = 0
            }
            return PayLoginVerifyFragmentArgs(__type)
        }
    }
}
