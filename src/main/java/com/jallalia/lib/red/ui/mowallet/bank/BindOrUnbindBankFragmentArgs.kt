/*
 * Holds this screen's navigation arguments and converts them to and from a `Bundle` or a
 * `SavedStateHandle` under the keys "type" and "bankId". `bankId` is required and `type` defaults
 * to 0. For example, `BindOrUnbindBankFragmentArgs(5, 1).toBundle()` passed to `fromBundle` yields
 * the same pair. A bundle holding only "bankId" = 5 yields type 0.
 */
package com.jallalia.lib.red.ui.mowallet.bank

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class BindOrUnbindBankFragmentArgs(
    val bankId: Long,
    val type: Int = 0
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("type", this.type)
        result.putLong("bankId", this.bankId)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("type", this.type)
        result.set("bankId", this.bankId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): BindOrUnbindBankFragmentArgs {
            // Sets the class loader on the bundle before any value is read from it.
            bundle.classLoader = BindOrUnbindBankFragmentArgs::class.java.classLoader
            val __type : Int
            if (bundle.containsKey("type")) {
                __type = bundle.getInt("type")
            } else {
                __type = 0
            }
            // This check is needed because `getLong` on a missing key returns 0, which would pass
            // silently as a card id.
            if (!bundle.containsKey("bankId")) {
                throw IllegalArgumentException("Required argument \"bankId\" is missing and does not have an android:defaultValue")
            }
            val __bankId : Long
            __bankId = bundle.getLong("bankId")
            return BindOrUnbindBankFragmentArgs(__bankId, __type)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
            BindOrUnbindBankFragmentArgs {
            val __type : Int?
            if (savedStateHandle.contains("type")) {
                __type = savedStateHandle["type"]
                // A key that is present but null is rejected, unlike an absent key, which falls
                // back to 0.
                if (__type == null) {
                    throw IllegalArgumentException("Argument \"type\" of type integer does not support null values")
                }
            } else {
                __type = 0
            }
            val __bankId : Long?
            if (savedStateHandle.contains("bankId")) {
                __bankId = savedStateHandle["bankId"]
                if (__bankId == null) {
                    throw IllegalArgumentException("Argument \"bankId\" of type long does not support null values")
                }
            } else {
                // Unlike "type", a missing "bankId" has no fallback and fails immediately.
                throw IllegalArgumentException("Required argument \"bankId\" is missing and does not have an android:defaultValue")
            }
            return BindOrUnbindBankFragmentArgs(__bankId, __type)
        }
    }
}
