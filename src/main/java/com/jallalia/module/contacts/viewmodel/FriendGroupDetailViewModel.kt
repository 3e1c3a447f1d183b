/*
 * Keeps a group's member id list and reports group API results through three LiveData fields:
 * member info, group creation and renaming. getFriendGroupInfo replaces memberIds with the
 * server's list. addMember and removeMember then edit that same list locally and republish it.
 * createFriendGroup sends whatever memberIds holds when it is called. Every update uses postValue,
 * so it can run on any thread. The reducer ignores actions and returns a fresh default ViewState.
 */
package com.jallalia.module.contacts.viewmodel

import androidx.lifecycle.MutableLiveData

import com.jallalia.lib.base.BaseAction
import com.jallalia.lib.base.BaseViewModel
import com.jallalia.lib.base.BaseViewState
import com.jallalia.lib.im.http.FriendSocketApi
import com.jallalia.utlis.ToastUtil

class FriendGroupDetailViewModel :
    BaseViewModel<FriendGroupDetailViewModel.ViewState, FriendGroupDetailViewModel.Action>(
        ViewState()
    ) {
    data class ViewState(val isGetData: Boolean = false) : BaseViewState
    sealed class Action : BaseAction

    //群信息/成员 状态
    val friendGroupInfoViewState = MutableLiveData<BaseViewState>()
    //创建群 状态
    val createGroupViewState = MutableLiveData<BaseViewState>()
    //修改群组名称 状态
    val updateFriendGroupNameViewState = MutableLiveData<BaseViewState>()

    override fun onReduceState(viewAction: Action): ViewState  = ViewState()

    //群成员id列表
    val memberIds: MutableList<Long> = mutableListOf()


/////////////////////////////////////////API/////////////////////////////////////////////////////////
    //获取群信息/成员 API
    fun getFriendGroupInfo(id: Long) {
        FriendSocketApi.friendGroupMember(id)
            .setOnSuss { list, _ ->
                memberIds.clear()
                // A null list counts as empty, so old ids are cleared rather than kept.
                memberIds.addAll(list ?: emptyList())
                friendGroupInfoViewState.postValue(GetInfoSuccessViewState(list ?: emptyList()))
            }.setOnFail { _, msg, _ ->
                friendGroupInfoViewState.postValue(GetInfoFailViewState(msg))
            }
    }

    //添加群成员
    fun addMember(ids: LongArray) {
        //追加群成员
        memberIds.addAll(ids.toList())
        // Ids already present are appended again, so adding [5] to [5, 7] gives [5, 7, 5]. The
        // state holds memberIds itself, not a copy, so later edits show through it.
        friendGroupInfoViewState.postValue(GetInfoSuccessViewState(memberIds))
    }

    //移除群成员
    fun removeMember(ids: LongArray) {
        // Removes every occurrence of each given id; ids not in the list are ignored.
        memberIds.removeAll {
            ids.contains(it)
        }
        friendGroupInfoViewState.postValue(GetInfoSuccessViewState(memberIds))
    }

    //修改群名称 APi
    fun updateGroupName(friendGroupId: Long, groupName: String) {
        // On failure only a toast is shown, and no state is posted.
        FriendSocketApi.updateGroupName(friendGroupId, groupName)
            .setOnSuss { _, _ ->
                //更新群名称 回调
                updateFriendGroupNameViewState.postValue(UpdateFriendGroupNameSuccess(groupName))
            }.setOnFail { _, msg, _ ->
                ToastUtil.showShort(msg)
            }
    }

    //创建群组
    fun createFriendGroup(groupName: String) {
        // Passes null as the first argument together with the current memberIds, so members must
        // be loaded or added before this call.
        FriendSocketApi.createOrDeleteFriendGroup(null, groupName, memberIds)
            .setOnSuss { _, _ ->
                createGroupViewState.postValue(CreateGroupSuccessViewState())
            }.setOnFail { _, msg, _ ->
                ToastUtil.showShort(msg)
            }
    }

/////////////////////////////////////////VM State定义/////////////////////////////////////////////////////////
    //群信息 成员 请求接口成功回调
    class GetInfoSuccessViewState(val ids: List<Long>) : BaseViewState
    //群信息 成员 请求接口失败回调
    class GetInfoFailViewState(val msg: String) : BaseViewState
    //修改群名称 接口回调
    class UpdateFriendGroupNameSuccess(val newName: String) : BaseViewState
    //创建群组成功
    class CreateGroupSuccessViewState: BaseViewState

}
