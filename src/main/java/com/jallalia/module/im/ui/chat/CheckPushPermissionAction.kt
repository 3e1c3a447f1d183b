/*
 * Zero-argument action that runs the fragment's push permission check when invoked.
 */
package com.jallalia.module.im.ui.chat

internal class CheckPushPermissionAction(private val fragment: ConversationFragment) : () -> Unit {
    override fun invoke() {
        fragment.checkPushPermission()
    }
}
