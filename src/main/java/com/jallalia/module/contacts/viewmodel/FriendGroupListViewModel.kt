/*
 * Loads the friend groups, deletes a group and sets which groups a user belongs to, all through
 * FriendSocketApi. Each request attaches a success and a failure callback to the call it starts.
 * The result is wrapped in a BaseViewState object and sent to one of three LiveData fields, so the
 * screen observes those fields. The reducer ignores every action and returns a default ViewState.
 * Only addUserToGroups drives the loading flag around its request.
 */
package com.jallalia.module.contacts.viewmodel

import androidx.lifecycle.MutableLiveData
import com.jallalia.im.basic.bean.BeanFriendGroup
import com.jallalia.lib.base.BaseAction
import com.jallalia.lib.base.BaseViewModel
import com.jallalia.lib.base.BaseViewState
import com.jallalia.lib.im.http.FriendSocketApi
import com.jallalia.utlis.ToastUtil

class FriendGroupListViewModel :
    BaseViewModel<FriendGroupListViewModel.ViewState, FriendGroupListViewModel.Action>(ViewState()) {

    /**
     * Receives either GetFriendGroupSuccess or GetFriendGroupFail from getFriendGroup.
     */
    val friendGroupsViewState = MutableLiveData<BaseViewState>()
    val deleteGroupViewState = MutableLiveData<BaseViewState>()
    val addUserToGroupsViewState = MutableLiveData<BaseViewState>()

    val loading = MutableLiveData<Boolean>()

    /**
     * Every action reduces to a new ViewState with isGetData false; the action itself is never
     * read.
     */
    override fun onReduceState(viewAction: Action): ViewState {
        return ViewState()
    }

    /**
     * 查询好友所属分组
     */
    fun getFriendGroup() {
        // A null list from the server is posted as an empty list, so observers never receive null
        // groups.
        FriendSocketApi.getFriendGroupList()
            .setOnSuss { list, _ ->
                friendGroupsViewState.postValue(GetFriendGroupSuccess(list ?: emptyList()))
            }
            .setOnFail { _, errMsg, _ ->
                friendGroupsViewState.postValue(GetFriendGroupFail(errMsg))
            }
    }

    /**
     * 删除好友列表分组
     */
    fun deleteFriendGroup(groupId: Long) {
        // Called with the group id and null for the other two arguments; on success the same
        // groupId is posted back so the observer knows which group went away.
        FriendSocketApi.createOrDeleteFriendGroup(groupId, null, null)
            .setOnSuss { _, _ ->
                deleteGroupViewState.postValue(DeleteFriendGroupSuccess(groupId))
            }
            .setOnFail { _, errMsg, _ ->
                ToastUtil.showShort(errMsg)
                // DeleteFriendGroupFail is a singleton, so every failure posts the same instance;
                // the error text only reaches the user as a toast.
                deleteGroupViewState.postValue(DeleteFriendGroupFail)
            }
    }

    /**
     * 修改好友所属分组列表
     */
    fun addUserToGroups(userId: Long, friendGroupId: ArrayList<BeanFriendGroup>) {
        // Here and in both callbacks the LiveData is set with setValue, which must run on the main
        // thread, unlike the postValue calls above.
        loading.value = true
        // Only the ids are sent, e.g. groups with ids 3 and 7 send [3, 7] for this userId.
        FriendSocketApi.addUserToGroups(friendGroupId.map { it.id }, userId)
            .setOnSuss { _, _ ->
                loading.value = false
                // Success returns the caller's own BeanFriendGroup list, not data from the server.
                addUserToGroupsViewState.value = AddUserToGroupsSuccess(friendGroupId)
            }
            .setOnFail { _, errMsg, _ ->
                loading.value = false
                addUserToGroupsViewState.value = AddUserToGroupsFail()
                ToastUtil.showShort(errMsg)
            }
    }

    /* 修改好友所属分组 */
    class AddUserToGroupsSuccess(val list: ArrayList<BeanFriendGroup>) : BaseViewState

    class AddUserToGroupsFail : BaseViewState

    /* 查询好友所属分组 */
    class GetFriendGroupSuccess(val friendGroups: List<BeanFriendGroup>) : BaseViewState

    class GetFriendGroupFail(val msg: String) : BaseViewState

    /* 删除好友列表分组 */
    class DeleteFriendGroupSuccess(val friendGroupId: Long) : BaseViewState

    object DeleteFriendGroupFail : BaseViewState

    data class ViewState(val isGetData: Boolean = false) : BaseViewState {

    }

    sealed class Action : BaseAction {

    }

}
