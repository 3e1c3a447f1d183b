/*
 * Changes a group's screenshot-punishment setting on the server and reflects the value in
 * ViewState. updateScreenshotPunish sends the request. On success it dispatches
 * UpdateScreenshotPunish with the requested status, and onReduceState turns that into a state with
 * the flag set. On failure it only shows the server message as a toast.
 */
package com.jallalia.module.im.viewmodel

import com.jallalia.lib.base.BaseAction
import com.jallalia.lib.base.BaseViewModel
import com.jallalia.lib.base.BaseViewState
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.utlis.ToastUtil

class GroupInfoViewModel :
    BaseViewModel<GroupInfoViewModel.ViewState, GroupInfoViewModel.Action>(ViewState()) {
    override fun onReduceState(viewAction: Action): ViewState = when (viewAction) {
        is Action.UpdateScreenshotPunish -> ViewState(
            true,
            viewAction.punishment
        )
        else -> ViewState()
    }

    data class ViewState(
        val isUpdateScreenshotPunish: Boolean = false,
        val punishment: Int? = null
    ) : BaseViewState

    sealed class Action : BaseAction {
        class UpdateScreenshotPunish(val punishment: Int) : Action()
    }

    fun updateScreenshotPunish(groupId: Long, status: Int) {
        // The state keeps the status that was sent, not a value read back from the response, and
        // it changes only after the server accepts it.
        GroupSocketApi.setPunishment(groupId, status)
            .setOnFail { _, errMsg, _ ->
                ToastUtil.showShort(errMsg)
            }.setOnSuss { _, _ ->
                sendAction(Action.UpdateScreenshotPunish(status))
            }
    }

}
