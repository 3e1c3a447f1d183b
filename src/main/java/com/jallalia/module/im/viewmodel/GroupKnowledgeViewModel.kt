/*
 * Loads the group-knowledge product info and creates a knowledge group for a chosen product,
 * posting each outcome to viewState as a GroupKnowledgeState. After a successful creation it first
 * stores the new group locally through IMGroupManager and then posts CreateGroupSuss. Load and
 * creation results share one LiveData, so observers tell them apart by subtype.
 */
package com.jallalia.module.im.viewmodel

import androidx.lifecycle.MutableLiveData
import com.jallalia.im.basic.bean.BeanGroupLimit
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.lib.base.MBaseViewModel
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.IMUserInfo
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.TimeUtils

class GroupKnowledgeViewModel : MBaseViewModel() {
    val viewState = MutableLiveData<GroupKnowledgeState>()
    val priceViewState = MutableLiveData<GroupKnowledgeState>()
    fun getGroupKnowledge() {
        GroupSocketApi.getGroupKnowledgeProduct()
            .setOnFail { code, errMsg, data ->
                viewState.postValue(GroupKnowledgeState.GetDataFail)
            }
            .setOnSuss { it, msg ->
                if (it != null) {
                    // A success callback with a null payload posts nothing, so observers then see
                    // neither info nor failure.
                    viewState.postValue(GroupKnowledgeState.GetGroupKnowledgeInfo(it))
                }
            }
    }

    fun createGroupKnowledge(productId: Int) {
        // The current user is the only listed member, and getUserId()!! throws before any request
        // is sent if no user id is available.
        GroupSocketApi.createGroup(
            listOf(UserInfoUtils.getInstance().getUserId()!!), "知识群聊", 1,productId
        ).setOnFail { code, errMsg, data ->
            viewState.postValue(GroupKnowledgeState.CreateGroupFail(code,errMsg))
        }.setOnSuss { it, mesg ->
            if (it != null) {
                createGroupSuccess(it)
                viewState.postValue(GroupKnowledgeState.CreateGroupSuss(it.groupId))
            }
        }
    }
    private fun createGroupSuccess(
        it: BeanGroupLimit,

    ) {
        val groupId = it.groupId
        val joinIds = it.joinIds
        // memberNum follows the size of joinIds and is null when the server returns no joinIds.
        val group = IMBeanGroup(
            groupId = groupId,
            joinIds = joinIds,
            memberNum = joinIds?.size,
            createUid = IMUserInfo.getInstance().getUserId(),
            createTime = TimeUtils.getServerMillis(),
            groupType = 1
        )
        IMGroupManager.getInstance().saveGroupByEmpty(group)
    }
}
