/*
 * Outcomes of the group-knowledge product load and of knowledge-group creation, which
 * GroupKnowledgeViewModel posts through LiveData; failures carry either nothing or the server's
 * code and message.
 */
package com.jallalia.module.im.viewmodel

import com.jallalia.im.basic.bean.BeanGroupKnowledgeParam
import com.jallalia.lib.base.MBaseViewState

sealed class GroupKnowledgeState :MBaseViewState(){
    class GetGroupKnowledgeInfo(val data: BeanGroupKnowledgeParam) : GroupKnowledgeState()
    object GetDataFail : GroupKnowledgeState()
    class CreateGroupSuss(val groupId: Long) : GroupKnowledgeState()
    class CreateGroupFail(val code: Int, val errMsg: String) : GroupKnowledgeState()
}
