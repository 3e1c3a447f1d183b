/*
 * Carries one Int navigation argument, type, which defaults to 0. It is written to and read from
 * either a Bundle or a SavedStateHandle under the key "type".
 */
package com.jallalia.lib.red.ui.wallet.setting.paypwd

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PayPwdFragmentArgs(val type: Int = 0) : NavArgs {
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
        fun fromBundle(bundle: Bundle): PayPwdFragmentArgs {
            // Sets the bundle's class loader before any value is read.
            bundle.classLoader = PayPwdFragmentArgs::class.java.classLoader
            val __type : Int
            // A missing key yields 0, the same as the constructor default.
            if (bundle.containsKey("type")) {
                __type = bundle.getInt("type")
            } else {
                __type = 0
            }
            return PayPwdFragmentArgs(__type)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PayPwdFragmentArgs {
            val __type : Int?
            if (savedStateHandle.contains("type")) {
                // A present key holding null throws IllegalArgumentException, while an absent key
                // falls back to 0.
                __type = savedStateHandle["type"]
                if (__type == null) {
                    throw IllegalArgumentException("Argument \"type\" of type integer does not support null values")
                }
            } else {
                __type = 0
            }
            return PayPwdFragmentArgs(__type)
        }
    }
}
