/*
 * Loads a group's details from the socket API, saves them through IMGroupManager and then renders
 * them. It also fills the member list from the local cache or from the network, depending on which
 * change time is newer. Renaming the group and changing the user's own nickname in it run input
 * checks first, then send the request. The outcome is reported through toasts and the view's
 * renderFail or success callbacks. In getGroupInfo, saving always finishes before the view is told
 * to render.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.framework.extend.MDefault
import com.jallalia.lib.framework.extend.MMain
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.http.SocketLiveData
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.lib.im.websocket.send.ChatMsgManager
import com.jallalia.lib.im.websocket.send.GroupManager
import com.jallalia.lib.utlis.SensitiveWordManager
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.model.SystemMessageFactory
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Of the requests made here, only the one in getGroupInfo is passed to addSubscribe.
 */
class GroupInfoPresenter : SocketLiveData<GroupInfoContract.View>() {


    fun getGroupInfo(groupId: Long) {
        // startTime and now are captured by the success lambda, so the logged duration spans from
        // issuing the request to the success callback running on IO. For example, 1500 ms is
        // logged as 1.5s.
        var startTime = TimeUtils.getServerMillis()
        var now = TimeUtils.getServerMillis()
        Mloger.d("[getGroupInfo][startTime]")

        addSubscribe(
            GroupSocketApi.getGroupInfo(groupId)
                .setOnSuss { groupInfo, _ ->
                    if (groupInfo == null) {
                        // A null payload ends the callback with nothing saved and nothing
                        // rendered, so the view gets no signal.
                        return@setOnSuss
                    }
                    // Saving runs on IO. Rendering waits for updateGroupInfo to return and then
                    // switches to Main.
                    mLaunchJob(Dispatchers.IO) {
                        now = TimeUtils.getServerMillis()

                        val duration = now -startTime
                        Mloger.d("[getGroupInfo][setOnSuss]22[duration]${duration.toDuration(DurationUnit.MILLISECONDS)}")
                        startTime = now
                        // Most fields are copied as they are. isManager becomes an Int,
                        // managerAuthority is stored as a JSON string, and switchUpTime is stamped
                        // with the current server time rather than taken from the response.
                        IMGroupManager.getInstance().updateGroupInfo(
                            groupId = groupInfo.id,
                            groupName = groupInfo.groupname,
                            status = groupInfo.status,
                            ownerId = groupInfo.owner,
                            peopenum = groupInfo.peoplenum,
                            protect = groupInfo.protect,
                            groupIcon = groupInfo.groupicon,
                            destroy = groupInfo.destroy,
                            screen = groupInfo.screen,
                            lastClear = groupInfo.last_clear,
                            timerClear = groupInfo.timer_clear,
                            showRedAmount = groupInfo.showRedAmount,
                            unRecvPacket = groupInfo.unRecvPacket,
                            isManager = groupInfo.isManager.toInt(),
                            joinTime = groupInfo.joinTime,
                            current_am = groupInfo.current_am,
                            switchUpTime = com.jallalia.lib.utlis.TimeUtils.getServerMillis(),
                            superExpired = groupInfo.superExpired,
                            superTag = groupInfo.superTag,
                            account = groupInfo.superAccount,
                            managerAuthority = JsonUtils.toJsonData(groupInfo.managerAuthority),
                            shutUp = groupInfo.shutUp,
                            shutUpTime = groupInfo.shutUpTime,
                            punishment = groupInfo.punishment,
                            knowledge = groupInfo.knowledge,
                            nameUpdate = groupInfo.nameUpdate,
                            groupMemberCountHide = groupInfo.groupMemberCountHide,
                            albumAdminLimit = groupInfo.albumAdminLimit,
                            maxNumber = groupInfo.maxNumber,
                            superMaxNumber = groupInfo.superMaxNumber,
                            messageInterval = groupInfo.messageInterval,
                            showGroupMember = groupInfo.showGroupMember,
                            showGroupMemberCount = groupInfo.showGroupMemberCount,
                            showGroupFuncMessage = groupInfo.showGroupFuncMessage,
                            showInviteMessage = groupInfo.showInviteMessage
                        )
                        withContext(Dispatchers.Main) {
                            view.renderGroupInfo(groupInfo)
                        }
                    }

                }.setOnFail { errorCode, errorMessage, _ ->
                    if(errorCode == 400){
                        // 返回 400 时发一次群已解散消息
                        SystemNotificationAccount.sendKillGroup(groupId,0,0)
                    }
                }
        )
    }

    /**
     * The cache is used when a local group exists and its changeTime is not older than
     * obj.changeTime. Otherwise the members are fetched again. For example, local 120 and obj 100
     * reads the cache, while local 100 and obj 120, or no local group, fetches.
     */
    fun getGroupMemberList(obj: IMBeanGroup) {
        val local = IMGroupManager.getInstance().getGroupInfoById(obj.id)
        if (local != null && local.changeTime >= obj.changeTime) {
            if (local.changeTime >= obj.changeTime) {
                // This launches its own coroutine and does not wait, so saveGroupMemberByCache
                // starts before the cached list has been rendered.
                getGroupMemberCache(obj.id)
                // members missing or stale in the cache are fetched; EventMember then renders them again
                IMGroupManager.getInstance().saveGroupMemberByCache(obj.id)
            }
        } else {
            // With no local group, the log shows null for local.changeTime.
            Mloger.d("getGroupMemberList local.changeTime:${local?.changeTime} obj:${obj.changeTime}")
            getGroupMember(obj)
        }
    }

    /**
     * Results are delivered through a callback, not through addSubscribe.
     */
    private fun getGroupMember(obj: IMBeanGroup) {

        IMGroupManager.getInstance().getGroupMember(obj.id, callBack = object :
            IMDataCallBack<List<IMBeanGroupMember>> {
            // This obj is the fetched member list and shadows the group parameter. It is rendered
            // on MMain.
            override fun onSuccess(obj: List<IMBeanGroupMember>) {
                mLaunchJob(MMain) {
                    mView?.renderGroupMemberData(obj)
                }
            }

            // On failure nothing is rendered or shown.
            override fun onError(errCode: Int, errMsg: String) {
            }

        })
    }

    /**
     * A null cache result renders nothing. Any non-null list is rendered on MMain, even an empty
     * one.
     */
    fun getGroupMemberCache(id: Long) {
        mLaunchJob(MDefault) {
            val await = IMGroupManager.getInstance().getGroupMemberByCache(id).await()
            if (await != null) {
                withContext(MMain) {
                    view.renderGroupMemberData(await)
                }
            }
        }
    }


    /**
     * The checks run in order: empty name, unchanged name, then sensitive words. Each check that
     * stops the edit calls renderFail("") and sends no request.
     */
    fun editGroupName(
        groupId: Long,
        nn: String,
        oldName: String?,
        sucHint: String? = null
    ) {
        if (nn.isEmpty()) {
            ToastUtil.showShort(Utils.getContext().getString(R.string.im_input_group_name_hint))
            mView?.renderFail("")
            return
        }
        // An unchanged name calls both renderFail("") and editGroupNameSuccess, without any
        // network call.
        if (nn == oldName) {
            mView?.renderFail("")
            mView?.editGroupNameSuccess(nn)
            return
        }

        if (SensitiveWordManager.getInstance().checkWordAndToast(nn)) {
            mView?.renderFail("")
            return
        }
        // A new GroupManager is built for each call. The callback is attached before
        // updateGroupName so that the response reaches it.
        GroupManager().apply {
            setIMDataCallBack(object : IMDataCallBack<Long> {

                override fun onSuccess(obj: Long) {
                    // sucHint, when given, replaces the default success text.
                    ToastUtil.showCenterShort(
                        if (sucHint != null) {
                            sucHint
                        } else {
                            Utils.getContext().getString(R.string.im_change_succ)
                        }
                    )
                    mView?.editGroupNameSuccess(nn)
                }

                override fun onError(errCode: Int, errMsg: String) {
                    ToastUtil.showCenterShort(errMsg)
                    mView?.renderFail(errMsg)
                }
            })
            updateGroupName(groupId, nn)
        }
    }

    /**
     * Unlike editGroupName, there is no empty-name or unchanged-name check here. Only the
     * sensitive-word check can stop the request.
     */
    fun editGroupNickname(groupId: Long, nn: String) {
        if (SensitiveWordManager.getInstance().checkWordAndToast(nn)) {
            mView?.renderFail("")
            return
        }
        GroupSocketApi.modifyGroupRemark(groupId, nn)
            .setOnFail { _, errorMessage, _ ->
                ToastUtil.showShort(errorMessage)
                mView?.renderFail(errorMessage)
            }.setOnSuss { _, _ ->
                ToastUtil.showShort(
                    Utils.getContext().getString(R.string.im_change_nickname_succ)
                )
                // The local remark is written only after the server accepts it. The !! throws if
                // there is no current userId.
                IMGroupManager.getInstance().createOrUpdateGroupMemberRemark(
                    groupId,
                    UserInfoUtils.getInstance().userId!!, nn
                )
                //发送通知
                ChatMsgManager(groupId, IMConversationType.Group).apply {
                    // The !! throws if the factory's message is null, and then no notice is sent.
                    val message = SystemMessageFactory.newChangeGroupNick(nn).message
                    sendMessageSystem(message!!)
                    // unRegister runs right after the send, in the same block.
                    unRegister()
                }
                // Success is reported last, after the local remark update and the notice.
                mView?.editNicknameSuccess(nn)
            }

    }
}
