/*
 * Sends a new screenshot-punish value for one friend to the server. On success it turns the result
 * into an Action that is reduced into a ViewState carrying that value. On failure it only shows a
 * toast, and no state changes.
 */
package com.jallalia.module.im.viewmodel

import com.jallalia.lib.base.BaseAction
import com.jallalia.lib.base.BaseViewModel
import com.jallalia.lib.base.BaseViewState
import com.jallalia.lib.im.http.FriendSocketApi
import com.jallalia.utlis.ToastUtil

/**
 * 好友信息
 */
class FriendInfoViewModel : BaseViewModel<FriendInfoViewModel.ViewState, FriendInfoViewModel.Action>(ViewState()) {

    /**
     * 修改截屏设置
     */
    fun updateScreenshotPunish(friendId: Long, state: Int) {
        FriendSocketApi.updateScreenshotPunish(friendId, state)
                .setOnSuss { _, msg ->
                    sendAction(Action.UpdateScreenshotPunish(state))
                }
                .setOnFail { _, errMsg, _ ->
                    ToastUtil.showShort(errMsg)
                }
    }

    /**
     * Produces a fresh state from the action alone, so nothing from the previous state carries
     * over.
     */
    override fun onReduceState(viewAction: Action): ViewState {
        return when (viewAction) {
            is Action.UpdateScreenshotPunish -> ViewState(
                isUpdateScreenshotPunish = true,
                updateScreenshotPunish = viewAction.screenshotPunish
            )
            else -> ViewState()
        }
    }


    /**
     * With the default values, no update has happened; isUpdateScreenshotPunish set to true marks
     * a state that holds a server-confirmed value.
     */
    data class ViewState(

        val isUpdateScreenshotPunish: Boolean = false,
        val updateScreenshotPunish: Int? = null

    ) : BaseViewState

    sealed class Action : BaseAction {
        /**
         * Holds the same state value that was sent in the request.
         */
        class UpdateScreenshotPunish(val screenshotPunish: Int) : Action()
    }
}
