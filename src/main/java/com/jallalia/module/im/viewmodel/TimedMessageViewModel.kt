/*
 * Checks whether the current user may create, edit or delete scheduled group messages, sends those
 * requests through GroupSocketApi, and keeps a paged local list of them. Each outcome is reported
 * by sending an Action, and onReduceState turns it into a fresh ViewState. addTimedMsg runs none
 * of the checks in checkTimedMsg. refresh restarts paging at page 1 and loadMore continues from
 * mPage. removeMessage edits only the local list, while delTimedMessage deletes on the server and
 * then trims the list.
 */
package com.jallalia.module.im.viewmodel

import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.base.BaseAction
import com.jallalia.lib.base.BaseViewModel
import com.jallalia.lib.base.BaseViewState
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.bean.BeanTimedMessage
import com.jallalia.lib.im.bean.TimedMessage
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.lib.utlis.SensitiveWordManager
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.utlis.ToastUtil

class TimedMessageViewModel: BaseViewModel<TimedMessageViewModel.ViewState, TimedMessageViewModel.Action>(ViewState()) {

    /**
     * Holds the pages loaded so far, in arrival order. getTimedMessages returns this same instance
     * behind a read-only type, so later changes show through it.
     */
    private val mTimedMessages = mutableListOf<BeanTimedMessage>()
    /**
     * Next page number for loadMore. It starts at 1 and only advances when a full page of 10
     * arrives.
     */
    private var mPage = 1

    fun getTimedMessages(): List<BeanTimedMessage> = mTimedMessages

    /**
     * Every action builds a new ViewState from defaults, so exactly one flag is true and the
     * message strings stay empty unless the action carries one. Flags from earlier actions never
     * carry over.
     */
    override fun onReduceState(viewAction: Action): ViewState {
        return when(viewAction) {
            is Action.Empty -> ViewState()
            is Action.AddFail -> ViewState(isAddFail = true, addFailMsg = viewAction.msg)
            is Action.AddFailFinish -> ViewState(isAddFailFinish = true)
            is Action.AddFailToChat -> ViewState(isAddFailToChat = true)
            is Action.AddSuccess -> ViewState(isAddSuccess = true)
            is Action.TimedListEmpty -> ViewState(isTimedListEmpty = true)
            is Action.TimedListNoMore -> ViewState(isTimedListNoMore = true)
            is Action.TimedListChanged -> ViewState(isTimedListChanged = true)
            is Action.TimedListFail -> ViewState(isTimedListFail = true)
            is Action.Loading -> ViewState(isLoading = true)
            is Action.DeleteFail -> ViewState(isDeleteFail = true, deleteFailMsg = viewAction.msg)
            is Action.DeleteSuccess -> ViewState(isDeleteSuccess = true)
        }
    }

    sealed class Action : BaseAction {
        object Empty : Action()
        object Loading : Action()
        class AddFail(val msg: String): Action()
        object AddSuccess : Action()
        object AddFailFinish : Action()
        object AddFailToChat : Action()
        object DeleteSuccess : Action()
        class DeleteFail(val msg: String) : Action()
        object TimedListEmpty : Action()
        object TimedListNoMore : Action()
        object TimedListChanged : Action()
        object TimedListFail : Action()
    }

    data class ViewState(
        val isAddFailFinish: Boolean = false,
        val isAddFailToChat: Boolean = false,
        val isAddFail: Boolean = false,
        val isAddSuccess: Boolean = false,
        val isTimedListEmpty: Boolean = false,
        val isTimedListNoMore: Boolean = false,
        val isTimedListChanged: Boolean = false,
        val isDeleteSuccess: Boolean = false,
        val isTimedListFail: Boolean = false,
        val isDeleteFail: Boolean = false,
        val isLoading: Boolean = false,
        val addFailMsg: String = "",
        val deleteFailMsg: String = "",
    ) : BaseViewState

    /**
     * Returns true only if every check passes, in this order: sensitive words, role and mute,
     * prohibition, then super-group authority. A sensitive-word hit returns false without sending
     * any action.
     */
    fun checkTimedMsg(groupId: Long, content: String, sendTime: Long): Boolean {
        if (SensitiveWordManager.getInstance().checkWordAndToast(content))
            return false

        val groupOwner = IMGroupManager.getInstance().isGroupOwner(groupId, UserInfoUtils.getInstance().userId)
        val groupManager = IMGroupManager.getInstance().isGroupManager(groupId, UserInfoUtils.getInstance().userId)

        // Inside a super group the owner always has authority, and a manager has it only if
        // managerAuthority.timerMsg converts to true. For a non-super or unknown group it stays
        // false.
        var isHasManagerAuthority = false
        val mIMBeanGroup = IMGroupManager.getInstance().getGroupInfoById(groupId)
        if (mIMBeanGroup != null && mIMBeanGroup.isSuper) {
            if (groupOwner) {
                isHasManagerAuthority = true
            } else if (groupManager && mIMBeanGroup != null) {
                val authority = mIMBeanGroup.managerAuthority
                isHasManagerAuthority = if (authority != null) {
                    authority.timerMsg.toBoolean()
                } else {
                    false
                }
            }
        }

        val beanGroup = IMGroupManager.getInstance().getGroupInfoById(groupId)
        // Treated as muted when either shutUp or status equals 1. A null group counts as not
        // muted.
        val hasMuteCountSet = (beanGroup != null
                && ((beanGroup!!.shutUp == 1 || beanGroup!!.status == 1)))
        // The owner passes whatever the mute state. A manager passes only in an unmuted group. A
        // plain member always fails here with AddFailFinish.
        if (!groupOwner && (!groupManager || hasMuteCountSet)) {
            ToastUtil.showShort(StringUtils.getString(R.string.im_mute_cnt_set_timed_msg))
            sendAction(Action.AddFailFinish)
            return false
        }

        if (ProhibitionUtils.isProhibition()) {
            sendAction(Action.AddFailToChat)
            return false
        }
        // A non-super or unknown group is rejected with the expired message. A manager who got
        // past the mute check can still fail here if timerMsg authority is off.
        if (mIMBeanGroup != null && mIMBeanGroup.isSuper) {
            if (!isHasManagerAuthority) {
                ToastUtil.showShort(StringUtils.getString(R.string.im_sg_close_manager_authority))
                sendAction(Action.AddFailToChat)
                return false
            }
        } else {
            ToastUtil.showShort(StringUtils.getString(R.string.im_sg_expired_unused))
            sendAction(Action.AddFailToChat)
            return false
        }
        return true
    }

    fun addTimedMsg(gid: Long, msgStr: String, sendTime: Long,
                    type: IMElemType, taskId: Long?, atPosition: List<List<Int>>) {
        val msg = TimedMessage()
        msg.msg = msgStr
        // Sender, type, id, date and group are filled only when userId is non-null. Otherwise the
        // message carries only its text and is still sent.
        UserInfoUtils.getInstance().userId?.toString()?.let { senderId ->
            msg.senderid = senderId
            msg.contentType = type.type
            // current time followed by a random suffix in 1..99
            msg.msgId = "${System.currentTimeMillis()}${(1L..99L).shuffled().last()}".toLong()
            msg.date = sendTime
            msg.groupid = "$gid"
        }
        // A non-null taskId edits an existing scheduled task, and a null one creates a new task.
        // Both paths report AddSuccess, or AddFail carrying the server's error text.
        if (taskId != null) {
            GroupSocketApi.updateTimedMsg(gid, sendTime, msg, taskId, atPosition)
                .setOnSuss { _, _ -> sendAction(Action.AddSuccess) }
                .setOnFail { _, errMsg, _ -> sendAction(Action.AddFail(errMsg)) }
        } else {
            GroupSocketApi.setTimedMsg(gid, sendTime, msg, atPosition)
                .setOnSuss { _, _ -> sendAction(Action.AddSuccess) }
                .setOnFail { _, errMsg, _ -> sendAction(Action.AddFail(errMsg)) }
        }
    }

    /**
     * Only mPage is reset here. The old items stay in the list until the response for page 1
     * clears it.
     */
    fun refresh(groupId: Long, fPos: Int) {
        mPage = 1
        requestTimedMessages(groupId, fPos, 1)
    }
    fun loadMore(groupId: Long, fPos: Int) {
        requestTimedMessages(groupId, fPos, mPage)
    }

    /**
     * A page with fewer than 10 items counts as the last one. For example, refresh gets 10 items,
     * so mPage becomes 2 and TimedListChanged is sent. loadMore then gets 4, appends them and
     * sends TimedListNoMore, and mPage stays 2.
     */
    private fun requestTimedMessages(groupId: Long, fPos: Int, page: Int) {
        GroupSocketApi.getTimedMsg(groupId, fPos, page)
            .setOnSuss { list, _ ->
                val size = list?.size ?: 0
                // The list is cleared only when page 1 succeeds, and a null list counts as size 0.
                // An empty first page sends TimedListEmpty instead of TimedListNoMore.
                if (page == 1) {
                    mTimedMessages.clear()
                    if (size == 0) {
                        sendAction(Action.TimedListEmpty)
                        return@setOnSuss
                    }
                }
                mTimedMessages.addAll(list ?: listOf())
                if (size < 10) {
                    sendAction(Action.TimedListNoMore)
                } else {
                    mPage ++
                    sendAction(Action.TimedListChanged)
                }
            }
            .setOnFail { _, _, _ ->
                sendAction(Action.TimedListFail)
            }
    }

    /**
     * Removes every local entry whose message.msgId matches and makes no server call. It returns
     * the task_id of the last match, or null if nothing matched. It then reports TimedListEmpty or
     * TimedListChanged based on what is left.
     */
    fun removeMessage(msgId: Long): Long? {
        var lTaskId: Long? = null
        mTimedMessages.removeAll {
            val hasRemove = it.message.msgId == msgId
            if (hasRemove) {
                lTaskId = it.task_id
            }
            hasRemove
        }
        if (mTimedMessages.isEmpty()) {
            sendAction(Action.TimedListEmpty)
        } else {
            sendAction(Action.TimedListChanged)
        }
        return lTaskId
    }

    /**
     * tms holds task ids. The prohibition check comes first here, and unlike checkTimedMsg there
     * is no mute check.
     */
    fun delTimedMessage(groupId: Long, tms: List<Long>) {
        if (ProhibitionUtils.prohibition) {
            sendAction(Action.AddFailToChat)
            return
        }
        val group = IMGroupManager.getInstance().getGroupInfoById(groupId)
        val isSuper = group?.isSuper ?: false
        if (!isSuper) {
            ToastUtil.showShort(StringUtils.getString(R.string.im_sg_expired_unused))
            sendAction(Action.AddFailToChat)
            return
        }
        val groupOwner = IMGroupManager.getInstance().isGroupOwner(groupId, UserInfoUtils.getInstance().userId)
        val groupManager = IMGroupManager.getInstance().isGroupManager(groupId, UserInfoUtils.getInstance().userId)

        val authority = group?.managerAuthority
        // isSuper is already known to be true at this point. Only the owner, or a manager whose
        // timerMsg authority converts to true, may delete.
        if (isSuper && (groupOwner
                    || (groupManager && authority != null && authority.timerMsg.toBoolean())
                    )
        ) {
            // Loading is sent before the request. On success, entries are removed by task_id,
            // matching the ids that were sent.
            sendAction(Action.Loading)
            GroupSocketApi.delTimedMsg(tms)
                .setOnSuss { _, _ ->
                    mTimedMessages.removeAll { tms.contains(it.task_id) }
                    sendAction(Action.DeleteSuccess)
                }
                .setOnFail { _, errMsg, _ -> sendAction(Action.DeleteFail(errMsg)) }
        } else {
            ToastUtil.showShort(StringUtils.getString(R.string.im_sg_close_manager_authority))
            sendAction(Action.AddFailToChat)
        }
    }
}
