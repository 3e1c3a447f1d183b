/*
 * Holds the groupId navigation argument, defaulting to 0L, and converts it to and from a Bundle or
 * SavedStateHandle using the key "groupId".
 */
package com.jallalia.module.im.ui.album

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ChatGroupImgUploadFragmentArgs(
  val groupId: Long = 0L
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("groupId", this.groupId)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("groupId", this.groupId)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): ChatGroupImgUploadFragmentArgs {
      // When the key is missing, the id falls back to 0L rather than failing.
      bundle.classLoader = ChatGroupImgUploadFragmentArgs::class.java.classLoader
      val __groupId : Long
      if (bundle.containsKey("groupId")) {
        __groupId = bundle.getLong("groupId")
      } else {
        __groupId = 0L
      }
      return ChatGroupImgUploadFragmentArgs(__groupId)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        ChatGroupImgUploadFragmentArgs {
      val __groupId : Long?
      if (savedStateHandle.contains("groupId")) {
        __groupId = savedStateHandle["groupId"]
        // A key that is present but holds null is rejected with an exception, while a missing key
        // falls back to 0L.
        if (__groupId == null) {
          throw IllegalArgumentException("Argument \"groupId\" of type long does not support null values")
        }
      } else {
        __groupId = 0L
      }
      return ChatGroupImgUploadFragmentArgs(__groupId)
    }
  }
}
