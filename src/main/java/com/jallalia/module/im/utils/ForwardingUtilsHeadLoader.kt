/*
 * Suspending helper that loads a group contact's icon, keyed by id.
 */
package com.jallalia.module.im.utils

import android.widget.ImageView

/**
 * 加载群聊头像
 */
internal suspend fun loadGroupHead(head: ImageView, contact: ForwardingUtils.ForwardContact) {
    ChatInfoUtils.loadGroupIcon(head, contact.id)
}
