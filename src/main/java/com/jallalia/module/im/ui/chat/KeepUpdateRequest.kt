/*
 * Wraps a keep-update message fetch for one group. The shared first-request flag is read only when
 * request runs.
 */
package com.jallalia.module.im.ui.chat

import com.jallalia.lib.im.offline.IMOfflineManager

import kotlin.jvm.internal.Ref

internal class KeepUpdateRequest(
    private val groupId: Long,
    private val isFirstRequest: Ref.BooleanRef
) {

    fun request() {
        IMOfflineManager.getInstance().getKeepUpdateMessage(
          groupId, isFirstRequest.element
        )
    }
}
