/*
 * Loads the muted members of a group and publishes them as view state. getMuteMembers fetches the
 * muted member ids from the group socket API, looks them up in the local group manager, marks each
 * one as muted, and sends a success or failure Action. onReduceState then turns that Action into a
 * new ViewState.
 */
package com.jallalia.module.im.viewmodel

import androidx.lifecycle.viewModelScope
import com.jallalia.lib.base.BaseAction
import com.jallalia.lib.base.BaseViewModel
import com.jallalia.lib.base.BaseViewState
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.http.GroupSocketApi
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.launch

class GroupMuteViewModel : BaseViewModel<GroupMuteViewModel.ViewState, GroupMuteViewModel.Action>(ViewState()) {

    //重写onReduceState ，根据 Action 返回新的 ViewState
    override fun onReduceState(viewAction: Action): ViewState {
        return when (viewAction) {
            is Action.DataGetFail -> {//获取数据失败
                // The error text is carried in data, so erroMsg stays null.
                ViewState(isGetFail = true, data = viewAction.msg)
            }
            is Action.DataGetSuss -> {//获取数据成功
                ViewState(isGetData = true, data = viewAction.data)
            }
            else -> ViewState()
        }
    }

    fun getMuteMembers(groupId: Long) {
        viewModelScope.launch {
            GroupSocketApi.getShutUpMember(groupId).setOnSuss { t, msg ->
                val memberIds = (t ?: arrayListOf()).joinToString(",") { it.toString() }
                Mloger.d("---------memberIds==$memberIds")
                val groupMembers = IMGroupManager.getInstance().getGroupMemberById(groupId, memberIds)
                groupMembers.forEach{
                    // Each looked-up member is flagged as muted before the list is sent.
                    it.shutUp = 1
                }
                sendAction(Action.DataGetSuss(groupMembers))
            }.setOnFail { code, error, _ ->
                sendAction(Action.DataGetFail(error))
            }
        }
    }




     /**
      * Each reduce builds a fresh instance with default values, so flags from an earlier action
      * never carry over.
      */
     data class ViewState(
        val isGetData: Boolean = false,
        val isGetFail: Boolean = false,
        val erroMsg: String? = null,
        val data: Any? = null
    ) : BaseViewState

    sealed class Action : BaseAction {
        class DataGetFail(val msg: String?) : Action()
        class DataGetSuss(val data: Any?) : Action()
    }

}
