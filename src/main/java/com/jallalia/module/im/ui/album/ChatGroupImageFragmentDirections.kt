/*
 * Builds the navigation action to the group image upload screen and packs groupId into a Bundle
 * under the key that ChatGroupImageFragmentArgs reads.
 */
package com.jallalia.module.im.ui.album

import android.os.Bundle
import androidx.navigation.NavDirections
import com.jallalia.module.im.R

public class ChatGroupImageFragmentDirections private constructor() {
    private data class ActionToChatGroupImgUploadFragment(
        val groupId: Long = 0L
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_to_chatGroupImgUploadFragment

        override fun getArguments(): Bundle {
                val result = Bundle()
                // Always writes groupId, even the 0L default, so the receiver never reaches its
                // missing-key fallback.
                result.putLong("groupId", this.groupId)
                return result
            }
    }

    public companion object {
        public fun actionToChatGroupImgUploadFragment(groupId: Long = 0L): NavDirections =
            ActionToChatGroupImgUploadFragment(groupId)
    }
}
