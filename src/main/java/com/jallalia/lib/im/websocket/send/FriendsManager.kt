/*
 * Sends friend requests and friend acceptances for one contact through IMSocketApi and turns the
 * server's answer into local state, dialogs and callback results. A caller builds the manager with
 * the contact's data, optionally registers an IMDataCallBack with setIMDataCallBack, then calls
 * sendFriendsApply or sendFriendsAgree. Callback results are FRIENDS_APPLY or FRIENDS_AGREE on
 * success, or the server's code and message on failure. A successful acceptance runs agreeSuccess.
 * agreeSuccess writes greeting and system messages, marks the apply record, refreshes the
 * conversation and saves the friend data.
 */
package com.jallalia.lib.im.websocket.send

import android.content.Context
import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.R
import com.jallalia.lib.im.bean.BeanFriendRequst
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.dbsel.makeConversionDataWithNum
import com.jallalia.lib.im.dbsel.updateFriendApplyStatus
import com.jallalia.lib.im.http.IMSocketApi
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.SystemMsgUtils
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.lib.im.websocket.MsgResolve
import com.jallalia.lib.im.websocket.model.WsDataFriends
import com.jallalia.lib.im.websocket.model.WsSendBody
import com.jallalia.lib.im.websocket.receive.MakeMsg
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.Base64Utils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

/**
 * One instance carries all request parameters for a single contact. A null method falls back to
 * "fri_cmd" in both send calls. greet defaults to an empty string and is passed to the request
 * unchanged.
 */
class FriendsManager(
        var contactId: Long,
        var nickName: String,
        var contentType: Int,
        var way: String?,
        var groupId: Long? = null,//群ID
        var method: String? = null,
        val greet: String = "",
        val searchBy: String? = null,
        val type: String? = null,
) : BaseManager() {
    /**
     * FRIENDS_APPLY is reported after a request is accepted by the server. FRIENDS_AGREE is
     * reported after an acceptance succeeds or after a 201 reply. FRIENDS_AGREE also goes out as
     * the contentType of the locally built friend body.
     */
    companion object {
        const val FRIENDS_APPLY = 10
        const val FRIENDS_AGREE = 20

        /**
         * Sits in the companion so it can run without a FriendsManager instance. sendFriendsAgree
         * calls it after the server confirms the acceptance.
         */
        fun agreeSuccess(contactId: Long) {
            val friendApplyBean =
                    IMManagerExt.instance.friendsManager.getFriendApplyById(contactId)
            // With no stored apply record for this contact, no messages are written, but the
            // status update, read marking, conversation refresh and friend save below still run.
            friendApplyBean?.let {
                val greetMsgBean =
                        IMManagerExt.instance.greetMsgManager.getLatelyGreetMsg(friendApplyBean.dbId)
                                .sortedByDescending { it.updatetime }.firstOrNull()
                if (greetMsgBean != null) {
                    // The stored greeting is shown as a received message (isSelf false) with the
                    // greeting's own bubble id.
                    val friendBubbleMessageBean = IMBeanMessage(
                            type = IMConversationType.Single,
                            chatId = contactId,
                            contactId = contactId,
                            msg = greetMsgBean.msg,
                            sendStatus = SendStatus.sendSuss,
                            contentType = IMElemType.Text,
                            createTime = TimeUtils.getServerMillis(),
                            isSelf = false,
                            bubbleId = greetMsgBean.bubbleId
                    )
                    IMManagerExt.instance.messageManager
                            .createMessage(friendBubbleMessageBean)
                } else {
                    //都没有返回,则给自己发一条招呼语
                    val myMessageBean = IMBeanMessage(
                            type = IMConversationType.Single,
                            chatId = contactId,
                            contactId = contactId,
                            msg = JsonUtils.getJsonStr(
                                    MsgText(
                                            Utils.getContext()
                                                    .getString(R.string.im_i_am1, friendApplyBean.nickname),
                                            ""
                                    )
                            ),
                            sendStatus = SendStatus.sendSuss,
                            contentType = IMElemType.TextNew,
                            createTime = TimeUtils.getServerMillis(),
                            isSelf = false,
                            bubbleId = friendApplyBean.bubbleId
                    )
                    IMManagerExt.instance.messageManager.createMessage(myMessageBean)
                }

                // The system notice is created after the greeting, with a later server timestamp,
                // so it follows the greeting in the chat.
                val systemMsgBean = IMBeanMessage(
                        type = IMConversationType.Single,
                        chatId = contactId,
                        contactId = contactId,
                        msg = SystemMsgUtils.getMsg(Utils.getContext().getString(R.string.im_above_is_greeting_content)),
                        sendStatus = SendStatus.sendSuss,
                        contentType = IMElemType.System,
                        createTime = TimeUtils.getServerMillis(),
                        isSelf = false
                )
                IMManagerExt.instance.messageManager.createMessage(systemMsgBean)

                if (friendApplyBean.status == 1) {
                    //申请方收到
                }
            }
            // Called with status 2 and 0 as the third argument, the same values the private helper
            // uses by default.
            IMManagerExt.instance.friendsManager.updateFriendApplyStatus(contactId, 2, 0)
            SystemNotificationAccount.updateApplyFriendRead(contactId)
            // Creates or refreshes the single chat with the current server time as sortTime, so
            // the new friend's conversation sorts by this moment.
            IMManagerExt.instance.conversationManager.makeConversionDataWithNum(
                    contactId,
                    IMConversationType.Single,
                    "",
                    sortTime = TimeUtils.getServerMillis()
            )
            IMFriendsManager.instance.saveFriendData(contactId)
        }
    }

    /**
     * Thin wrapper over the shared apply-status update. The status defaults to 2, and the third
     * argument is always 0. sendFriendsAgree uses it to record 540 and 541 failures.
     */
    private fun updateFriendApplyStatus(
            contactId: Long,
            status: Int = 2
    ) {
        IMManagerExt.instance.friendsManager.updateFriendApplyStatus(
                contactId,
                status,
                0
        )
    }

    /**
     * Read only when a response arrives, so it must be set before the reply comes back. While it
     * is null, every result is dropped silently.
     */
    private var mIMLoginCallBack: IMDataCallBack<Int>? = null
    fun setIMDataCallBack(callBack: IMDataCallBack<Int>): FriendsManager {
        mIMLoginCallBack = callBack
        return this
    }

    /**
     * When showProgress is false, no dialog is shown, but both response paths still call dismiss.
     */
    fun sendFriendsApply(context: Context, showProgress: Boolean = true) {
        if (showProgress) {
            ProgressDialog.instance.showPro(context)
        }
        // The request goes out with the contact id, method (defaulting to "fri_cmd"), greeting,
        // way, group id, searchBy and type, in that order.
        IMSocketApi.requestFriend(
                contactId,
                method ?: "fri_cmd",
                greet,
                way,
                groupId,
                searchBy,
                type
        )
                .setOnFail { code, errMsg, errObj ->
                    mLaunchJob(mMain) {
                        // The progress dialog stays up an extra 500 ms before dismissal, on both
                        // the failure and the success path.
                        mDelay(500L)
                        ProgressDialog.instance.dismiss()
                    }
                    when (code) {
                        400 -> {
                            //已拒绝加好友,则提示不能添加
                            if (errMsg.contains(Utils.getContext().getString(R.string.im_refuse_to_accept))) {
                                mIMLoginCallBack?.onError(
                                        code,
                                        Utils.getContext()
                                                .getString(R.string.im_add_failed_due_to_blacklist)
                                )
                            } else {
                                mIMLoginCallBack?.onError(code, errMsg)
                            }
                        }
                        201 -> {
                            //已发送申请,回来发自己这边展示结果
                            var bubbleId = 0
                            try {
                                // errObj is expected to be Base64 text whose decoded bytes are
                                // UTF-8 JSON for BeanFriendRequst.
                                val newData = String(Base64Utils.decode(errObj.toString()), Charsets.UTF_8)
                                var bean: BeanFriendRequst? = null
                                // An empty decoded string skips parsing, and a parse failure
                                // leaves bean null. Either way, bubbleId falls back to 0.
                                if (!TextUtils.isEmpty(newData)) {
                                    try {
                                        bean = Gson().fromJson<BeanFriendRequst>(
                                                newData,
                                                object : TypeToken<BeanFriendRequst>() {}.type
                                        )
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                                bubbleId = bean?.bubbleId ?: 0
                                Mloger.e("--------newData==>$newData  bean==>$bean")
                            } catch (e: Exception) {
                                // an unreadable payload leaves the bubble id at 0
                            }
                            // A 201 reply counts as success and reports FRIENDS_AGREE, not
                            // FRIENDS_APPLY.
                            mIMLoginCallBack?.onSuccess(FRIENDS_AGREE)
                            // A friend body for this contact is built locally with the bubble id
                            // just read.
                            val wsSendBody = WsSendBody(
                                    msgType = IMConversationType.Friend,
                                    data = WsDataFriends(
                                            senderid = contactId.toString(),
                                            contentType = FRIENDS_AGREE,
                                            date = TimeUtils.getServerMillis(),
                                            bubbleId = bubbleId,
                                            type = null,
                                    )
                            )
                            // The body is serialised with the send Gson and parsed back through
                            // MsgResolve.fromBodyReceiveJson. The result is handed to
                            // MakeMsg.dealWithWsBody, so it goes through the same handling as a
                            // body received from the socket.
                            val dataJsonStr = JsonUtils.getSendGson().toJson(wsSendBody)
                            MakeMsg().dealWithWsBody(
                                    MsgResolve.fromBodyReceiveJson(dataJsonStr)
                            )
                        }
                        // Neither the 307 nor the 308 branch calls the callback; the user only
                        // sees a dialog.
                        307 -> {
                            //需要去实名认证
                            ConfirmCancelDialog().setTitle(context.getString(R.string.im_not_real_name_auth_hint))
                                    .setContent(errMsg)
                                    .setConfirm(Utils.getContext().getString(R.string.im_go_verify_real_name))
                                    .setConfirmListener {
                                        // Only the confirm button navigates. Cancelling just
                                        // closes the dialog.
                                        AroUtils.goRealAuthActivity()
                                    }.show(context)
                        }
                        // Shows the server message with a single acknowledge button and no
                        // navigation.
                        308 -> {
                            // 提示权限
                            ConfirmDialog().setTitle(context.getString(R.string.im_not_real_name_auth_hint))
                                    .setContent(errMsg)
                                    .setConfirm(Utils.getContext().getString(R.string.txt_know))
                                    .show(context)
                        }

                        else -> mIMLoginCallBack?.onError(code, errMsg)
                    }
                }
                .setOnSuss { _, _ ->
                    mLaunchJob(mMain) {
                        mDelay(500L)
                        ProgressDialog.instance.dismiss()
                    }
                    // Reported without reading the response data.
                    mIMLoginCallBack?.onSuccess(FRIENDS_APPLY)
                }
    }

    /**
     * Unlike sendFriendsApply, shows no progress dialog.
     */
    fun sendFriendsAgree() {
        IMSocketApi.agreeFriend(contactId, method ?: "fri_cmd")
                .setOnSuss { _, _ ->
                    agreeSuccess(contactId)
                    // The callback fires only after agreeSuccess has finished its local writes.
                    mIMLoginCallBack?.onSuccess(FRIENDS_AGREE)
                }
                .setOnFail { code, errMsg, _ ->
                    when (code) {
                        // Code 540 stores apply status 2 and code 541 stores status 3. Other codes
                        // leave the stored status unchanged.
                        540 -> {
                            updateFriendApplyStatus(contactId)
                        }
                        541 -> {
                            updateFriendApplyStatus(
                                    contactId,
                                    3
                            )
                        }
                    }
                    // Runs for every failure code, including 540 and 541, after any status update.
                    mIMLoginCallBack?.onError(code, errMsg)
                }
    }

    override fun outTimer(dbId: Long) {

    }
}
