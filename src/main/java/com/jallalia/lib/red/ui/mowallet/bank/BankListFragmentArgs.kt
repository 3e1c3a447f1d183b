/*
 * Holds the bankId and type arguments in a data class and converts them to and from a Bundle or a
 * SavedStateHandle under the keys "bankId" and "type". bankId is required: both readers throw
 * IllegalArgumentException when it is absent. A missing type falls back to 0. The SavedStateHandle
 * reader also rejects a key that is present but holds null.
 */
package com.jallalia.lib.red.ui.mowallet.bank

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

public data class BankListFragmentArgs(
  public val bankId: Long,
  public val type: Int = 0
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  public fun toBundle(): Bundle {
    val __result = Bundle()
    __result.putInt("type", this.type)
    __result.putLong("bankId", this.bankId)
    return __result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  public fun toSavedStateHandle(): SavedStateHandle {
    val __result = SavedStateHandle()
    __result.set("type", this.type)
    __result.set("bankId", this.bankId)
    return __result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): BankListFragmentArgs {
      // The class loader is set on the bundle before any value is read from it.
      bundle.setClassLoader(BankListFragmentArgs::class.java.classLoader)
      val __type : Int
      if (bundle.containsKey("type")) {
        // An absent key yields 0, matching the constructor default.
        __type = bundle.getInt("type")
      } else {
        __type = 0
      }
      val __bankId : Long
      if (bundle.containsKey("bankId")) {
        __bankId = bundle.getLong("bankId")
      } else {
        // bankId has no default, so a bundle without it cannot be turned into arguments.
        throw java.lang.IllegalArgumentException("Required argument \"bankId\" is missing and does not have an android:defaultValue")
      }
      return BankListFragmentArgs(__bankId, __type)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): BankListFragmentArgs {
      val __type : Int?
      if (savedStateHandle.contains("type")) {
        __type = savedStateHandle["type"]
        // A present key mapped to null is an error, unlike an absent key, which defaults to 0.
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
        throw java.lang.IllegalArgumentException("Required argument \"bankId\" is missing and does not have an android:defaultValue")
      }
      return BankListFragmentArgs(__bankId, __type)
    }
  }
}
