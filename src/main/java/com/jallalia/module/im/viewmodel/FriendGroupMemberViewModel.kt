/*
 * Adds or removes members of one friend group on the server and reports each operation's progress
 * on its own LiveData. The caller sets friendGroupId first. Each call then posts Loading, followed
 * by either a success state carrying the same ids or a failure state carrying the server's
 * message. The reduced ViewState plays no part in these operations, since onReduceState always
 * yields ViewState(false).
 */
package com.jallalia.module.im.viewmodel

import androidx.lifecycle.MutableLiveData
import com.jallalia.lib.base.BaseAction
import com.jallalia.lib.base.BaseViewModel
import com.jallalia.lib.base.BaseViewState
import com.jallalia.lib.im.http.FriendSocketApi

/**
 * 群成员
 */
class FriendGroupMemberViewModel : BaseViewModel<FriendGroupMemberViewModel.ViewState, FriendGroupMemberViewModel.Action>(ViewState()) {

    /**
     * Starts at 0 and is sent as-is by both add and remove, so it must be assigned before either
     * is called.
     */
    var friendGroupId: Long = 0
    /**
     * The JvmName keeps this function's JVM signature from clashing with the property's generated
     * setFriendGroupId setter.
     */
    @JvmName("assignFriendGroupId") fun setFriendGroupId(id: Long) { friendGroupId = id }
    var isLoading = MutableLiveData<Boolean>()
    var addViewState = MutableLiveData<BaseViewState>()
    var removeViewState = MutableLiveData<BaseViewState>()

    override fun onReduceState(viewAction: Action): ViewState = ViewState(false)

    data class ViewState(
        val isUpdate: Boolean = false
    ) : BaseViewState

    sealed class Action : BaseAction


    /**
     * 新增群成员
     */
    fun addFriendGroupMember(ids: List<Long>) {
        // postValue works from any thread, and Loading is posted before the request starts so
        // observers see it before the result.
        addViewState.postValue(Loading())
        // The false flag is what distinguishes adding from removing in the shared API call.
        FriendSocketApi.changeFriendGroupMember(friendGroupId, ids, false)
            .setOnSuss { _, _ -> addViewState.postValue(AddSuccessViewState(ids)) }
            .setOnFail { _, errMsg, _ -> addViewState.postValue(AddFailViewState(errMsg)) }
    }


    /**
     * 删除群成员
     */
    fun removeFriendGroupMember(ids: List<Long>) {
        removeViewState.postValue(Loading())
        // The true flag selects removal. The success state echoes the requested ids, not anything
        // returned by the server.
        FriendSocketApi.changeFriendGroupMember(friendGroupId, ids, true)
            .setOnSuss { _, _ -> removeViewState.postValue(RemoveSuccessViewState(ids)) }
            .setOnFail { _, errMsg, _ -> removeViewState.postValue(RemoveFailViewState(errMsg)) }

    }


    class Loading : BaseViewState

    class AddFailViewState(val msg: String) : BaseViewState
    /**
     * As a data class, two successes with equal id lists compare equal.
     */
    data class AddSuccessViewState(val ids: List<Long>) : BaseViewState
    class RemoveFailViewState(val msg: String) : BaseViewState
    data class RemoveSuccessViewState(val ids: List<Long>) : BaseViewState
}
