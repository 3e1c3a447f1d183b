/*
 * Suspending helper loading one group contact's icon into the given view.
 */
package com.jallalia.module.im.utils

import android.widget.ImageView

/**
 * 加载单个群聊群聊头像
 */
internal suspend fun loadSingleGroupIcon(
    ivHeadSingle: ImageView,
    contact: ForwardingUtils.ForwardContact
) {
    ChatInfoUtils.loadGroupIcon(ivHeadSingle, contact.id)
}
