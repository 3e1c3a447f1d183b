/*
 * Fetches the list returned by FriendSocketApi.getDeleteFriend and sends a friend request to one
 * of its users, turning each outcome into an Action that onReduceState maps to a new ViewState.
 * getDeleteFriend calls the API from a coroutine in viewModelScope. addFriend builds a
 * FriendsManager and reports back through an IMDataCallBack. Every reduction builds a fresh
 * ViewState, so flags from an earlier action never carry over into the next state.
 */
package com.jallalia.module.im.viewmodel

import android.content.Context
import androidx.lifecycle.viewModelScope

import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.lib.base.BaseAction
import com.jallalia.lib.base.BaseViewModel
import com.jallalia.lib.base.BaseViewState
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.http.FriendSocketApi
import com.jallalia.lib.im.websocket.send.FriendsManager
import com.jallalia.module.im.R
import com.jallalia.utlis.extend.string
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 *
 *找回删除好友
 */
class RetrieveFriendViewModel : BaseViewModel<RetrieveFriendViewModel.ViewState, RetrieveFriendViewModel.Action>(ViewState()) {
    /**
     * Each branch starts from default values, so a DataAddSuc(true) state has isGetData false and
     * data null even if a list was loaded just before.
     */
    override fun onReduceState(viewAction: Action): ViewState {
        return when (viewAction) {
            is Action.DataGetSuss -> ViewState(isGetData = true, data = viewAction.data)

            is Action.DataGetError -> ViewState(isError = true, errMsg = viewAction.errMsg)

            is Action.DataAddSuc -> ViewState(isAddData = true, isRefresh = viewAction.refresh)

            is Action.DataAddError -> ViewState(isAddErro = true, errMsg = viewAction.errMsg)

            else -> ViewState()
        }
    }

    /**
     * errMsg is shared by both fetch and add failures, which observers tell apart by isError
     * versus isAddErro.
     */
    data class ViewState(
        val isGetData: Boolean = false,
        val isAddErro: Boolean = false,
        val isAddData: Boolean = false,
        val isRefresh: Boolean = false,
        val data: Any? = null,
        val isError: Boolean = false,
        val errMsg: String = ""
    ) : BaseViewState

    sealed class Action : BaseAction {
        class DataGetSuss(val data: List<IMBeanFriend>) : Action()
        class DataGetError(val errMsg: String) : Action()
        /**
         * refresh is true only when the add callback returned 20.
         */
        class DataAddSuc(val refresh: Boolean) : Action()
        class DataAddError(val errMsg: String) : Action()
    }

    /**
     *获取删除的好友
     */
    fun getDeleteFriend() {
        viewModelScope.launch(Dispatchers.Default) {
            // A null success payload is replaced by an empty list, so a successful fetch always
            // puts a non-null list into data.
            FriendSocketApi.getDeleteFriend()
                .setOnFail { errCode, errMsg, element ->
                    sendAction(Action.DataGetError(errMsg))
                }.setOnSuss { data: List<IMBeanFriend>?, msg: String ->
                    sendAction(Action.DataGetSuss(data ?: mutableListOf()))
                }
        }
    }

    /**
     *
     * 请求添加好友
     */
    fun addFriend(context: Context, userId: Long, nickname: String, greet: String) {
        // The fixed arguments 10, the add_friend_way_getback string, 0L and "fri_getBack" go in as
        // given alongside the caller's userId, nickname and greet. The request is sent only by the
        // final sendFriendsApply call, after the callback is attached.
        FriendsManager(
            userId,
            nickname,
            10,
            string(R.string.add_friend_way_getback),
            0L,
            "fri_getBack",
            greet
        ).setIMDataCallBack(object : IMDataCallBack<Int> {
            //获取返回的数据
            override fun onSuccess(obj: Int) {
                // A result of 20 yields refresh true; any other value still counts as a successful
                // add but with refresh false.
                if (obj == 20) {
                    sendAction(Action.DataAddSuc(true))
                } else {
                    sendAction(Action.DataAddSuc(false))
                }
            }

            override fun onError(errCode: Int, errMsg: String) {
                // errCode is dropped; only the message reaches the view state.
                sendAction(Action.DataAddError(errMsg))
            }
        }).sendFriendsApply(context)
    }
}
