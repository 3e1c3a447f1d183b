/*
 * Converts a single groupId navigation argument, defaulting to 0, between a typed value and a
 * Bundle or SavedStateHandle. Writers and readers all use the "groupId" key, so that string must
 * stay identical across all four methods.
 */
package com.jallalia.module.im.ui.album

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ChatGroupImageFragmentArgs(
    val groupId: Long = 0L
) : NavArgs {
    fun toBundle(): Bundle {
        val _result = Bundle()
        _result.putLong("groupId", this.groupId)
        return _result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val _result = SavedStateHandle()
        _result.set("groupId", this.groupId)
        return _result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ChatGroupImageFragmentArgs {
            // Sets the class loader before reading, so values unparcelled from the bundle resolve
            // against this module's classes.
            bundle.classLoader = ChatGroupImageFragmentArgs::class.java.classLoader
            val __groupId : Long
            if (bundle.containsKey("groupId")) {
                __groupId = bundle.getLong("groupId")
            } else {
                __groupId = 0L
            }
            return ChatGroupImageFragmentArgs(__groupId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                ChatGroupImageFragmentArgs {
            val __groupId : Long?
            if (savedStateHandle.contains("groupId")) {
                __groupId = savedStateHandle["groupId"]
                // A key that is present but holds null is rejected rather than defaulted, because
                // groupId must be a non-null Long.
                if (__groupId == null) {
                    throw IllegalArgumentException("Argument \"groupId\" of type long does not support null values")
                }
            } else {
                __groupId = 0L
            }
            return ChatGroupImageFragmentArgs(__groupId)
        }
    }
}
