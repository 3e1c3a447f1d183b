/*
 * Fetches a group's limited-member list and turns the outcome into a ViewState. getLimitMembers
 * starts the request in viewModelScope, its callbacks dispatch a DataGetSuss or DataGetFail action
 * through sendAction, and onReduceState maps each action to a new state. Every reduction builds
 * the state from defaults, so no flag from an earlier result carries over.
 */
package com.jallalia.module.im.viewmodel

import androidx.lifecycle.viewModelScope
import com.jallalia.lib.base.BaseAction
import com.jallalia.lib.base.BaseViewModel
import com.jallalia.lib.base.BaseViewState
import com.jallalia.lib.im.http.GroupAlumSocketApi
import kotlinx.coroutines.launch

class GroupAlbumViewModel :
    BaseViewModel<GroupAlbumViewModel.ViewState, GroupAlbumViewModel.Action>(ViewState()) {

    override fun onReduceState(viewAction: Action): ViewState {
        return when (viewAction) {
            is Action.DataGetSuss -> {
                ViewState(true, data = viewAction.data)
            }
            is Action.DataGetFail -> {
                // On failure only isGetFail is set; the message travels in data and erroMsg stays
                // null.
                ViewState(isGetFail = true, data = viewAction.msg)
            }
            else -> {
                ViewState()
            }
        }
    }

    fun getLimitMembers(groupId: Long) {
        viewModelScope.launch {
            // The success payload goes into the action as is, and on failure the error code is
            // dropped so only errMsg reaches the state.
            GroupAlumSocketApi.getLimitUserList(groupId).setOnSuss { it, msg ->
                sendAction(Action.DataGetSuss(it))
            }.setOnFail { errCode, errMsg, _ ->
                sendAction(Action.DataGetFail(errMsg))
            }
        }
    }

    data class ViewState(
        val isGetData: Boolean = false,
        val isGetFail: Boolean = false,
        val erroMsg: String? = null,
        val data: Any? = null
    ) : BaseViewState

    sealed class Action : BaseAction {
        class DataGetSuss(val data: Any?) : Action()
        class DataGetFail(val msg: String) : Action()
    }

}
