/*
 * Handles a pasted secret friend code: it checks the code with the server, remembers the code per
 * user, and shows either an invite dialog or a status dialog. Control runs from doSomething to
 * checkKey, which picks showInvite or showStatusDialog from the reply. The agree button in the
 * invite calls agreeSecretFriend; on success it saves the friend and records a local system
 * message. Both dialogs are shown only while KoulingChecker.weakActivity still holds an activity;
 * otherwise the result is dropped.
 */
package com.jallalia.module.im.utils.kouling

import android.widget.ImageView
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.EventConversationRefresh
import com.jallalia.im.basic.event.EventRefreshContact
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.invisible
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.SecretConversationApi
import com.jallalia.lib.im.utils.SystemMsgUtils
import com.jallalia.lib.im.websocket.send.FriendsManager
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

class SecretKouling : IKouling {
    companion object {
        const val CODE_OVERDUE = 600
        /**
         * Failure code the server returns for the user's own code; checkKey stores the key and
         * shows nothing for it.
         */
        const val CODE_SELF = 601
    }

    /**
     * Returns two marker strings, an English form and a Chinese form.
     */
    override fun feature(): Array<String> {
        return arrayOf("#MO Secret Friend Code#", "#密友口令#")
    }

    /**
     * The stored value is kept per user, so a key checked under one account is checked again after
     * switching accounts.
     */
    override fun doSomething(klStr: String) {
        // Skips a key that was already checked for this user, since the same key is stored after
        // any server reply, success or failure (not after a network error).
        if (SPUtils.get("secretFriendKey" + UserInfoUtils.getInstance().userId, "") == klStr) {
            return
        }
        checkKey(klStr)
    }

    private fun checkKey(key: String) {
        Mloger.e("-----------------key==>$key")
        // Asks the server about the key; exactly one of the two callbacks below handles the reply.
        SecretConversationApi.checkPrivateCode(key).setOnSuss { result, _ ->
            SPUtils.put("secretFriendKey" + UserInfoUtils.getInstance().userId, key)
            if (result == null) {
                return@setOnSuss
            }
            // A success value of 0 leads to the invite, but only if userInfo is present; any other
            // value shows a fixed hint string instead.
            if (result.success == 0) {
                result.userInfo?.apply {
                    showInvite(key, this)
                }
            } else {
                val hint = BaseApp.instance().getString(R.string.secret_become_his_friend)
                showStatusDialog(hint)
            }
        }.setOnFail { code, msg, _ ->
            if (code == -1000) {
                ToastUtil.showShort(R.string.txt_net_error)
                return@setOnFail
            }
            SPUtils.put("secretFriendKey" + UserInfoUtils.getInstance().userId, key)
            if (code == CODE_SELF) {
                //自己的密友码
                return@setOnFail
            }
            //其他错误
            showStatusDialog(msg)
        }
    }

    fun showInvite(key: String, friend: IMBeanFriend) {
        // The activity is held weakly; if it has been released, the invite is skipped without
        // notice.
        val activity = KoulingChecker.weakActivity?.get() ?: return
        val dialog = NiceDialog()
            .setLayoutId(R.layout.dialog_secret_add_friend)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder?, dialog: BaseNiceDialog?) {
                    // Each view may be null, so every use below is guarded and a missing view only
                    // skips its own step.
                    val ivHead = holder?.getView(R.id.iv_head) as ImageView?
                    val tvName = holder?.getView(R.id.tv_name) as TextView?
                    val tvTitle = holder?.getView(R.id.tv_title) as TextView?
                    val tvHint = holder?.getView(R.id.tv_hint) as TextView?
                    val tvAgree = holder?.getView(R.id.tv_agree) as TextView?
                    val tvCancel = holder?.getView(R.id.tv_cancel) as TextView?
                    ivHead?.let { ImageLoader.loadAvatar(friend.usericon, it) }
                    tvName?.text = friend.nickname
                    tvTitle?.setText(R.string.secret_invite_you)
                    tvHint?.setText(R.string.secret_invite_you_hint)
                    tvAgree?.setOnDebouncedClickListener {
                        // On success, two things start together: saveFriendData, whose callback
                        // writes the system message and posts events, and the restyling of this
                        // dialog, which does not wait for that callback.
                        agreeSecretFriend(key, success = {
                            IMFriendsManager.getInstance().saveFriendData(friend.friendId) {
                                val tip = Utils.getContext()
                                    .getString(com.jallalia.lib.im.R.string.im_add_friend_succ_tip1, friend.nickname)
                                val msg = SystemMsgUtils.getMsg(tip)
                                // The message is stored as incoming, already sent and already
                                // read, stamped with server time, so it appears as a read notice
                                // in the new friend's single chat.
                                val iMBeanMessage = IMBeanMessage(
                                    contactId = friend.friendId,
                                    chatId = friend.friendId,
                                    type = IMConversationType.Single,
                                    msg = msg,
                                    isSelf = false,
                                    contentType = IMElemType.System,
                                    createTime = TimeUtils.getServerMillis(),
                                    sendStatus = SendStatus.sendSuss,
                                    readStatus = 1,
                                )
                                IMManagerExt.getInstance().messageManager.createMessage(iMBeanMessage)
                                // The refresh events are posted only after the friend data is
                                // saved, so listeners can see the new contact.
                                FriendsManager.agreeSuccess(friend.friendId)
                                EventBusUtils.post(EventRefreshContact(friend.friendId))
                                EventBusUtils.post(EventConversationRefresh(0L))
                            }
                            ivHead?.setImageResource(R.drawable.secret_invitation_add_suc)
                            ivHead?.setBackgroundResource(R.drawable.oval_green_00d)
                            tvName?.invisible()
                            tvTitle?.setText(R.string.secret_invite_agree_suc)
                            tvHint?.gone()
                            tvCancel?.gone()
                            tvAgree?.setText(R.string.txt_ok2)
                            tvAgree?.setOnDebouncedClickListener {
                                dialog?.dismissAllowingStateLoss()
                            }
                        }, failed = {
                            dialog?.dismissAllowingStateLoss()
                        })
                    }
                    tvCancel?.setOnDebouncedClickListener {
                        dialog?.dismissAllowingStateLoss()
                    }
                }
            })
            .setShowBottom(true)
        dialog.show(activity)
    }

    /**
     * Calls success or failed for any server reply; on the -1000 network error neither is called,
     * so the invite stays open and the user can tap agree again.
     */
    fun agreeSecretFriend(key: String, success: () -> Unit, failed: () -> Unit) {
        SecretConversationApi.privateCodeFriend(key).setOnSuss { _, _ ->
            Mloger.e("------------agreeSuccess()----success.invoke()")
            success.invoke()
        }.setOnFail { code, msg, _ ->
            if (code == -1000) {
                ToastUtil.showShort(R.string.txt_net_error)
                return@setOnFail
            }
            // The failure callback runs first, so the invite is dismissed before the status dialog
            // opens.
            failed.invoke()
            showStatusDialog(msg)
        }
    }

    /**
     * Shows a one-button dialog with the given text; its button only closes the dialog.
     */
    fun showStatusDialog(msg: String) {
        val activity = KoulingChecker.weakActivity?.get() ?: return
        val dialog = NiceDialog()
            .setLayoutId(R.layout.dialog_secret_verification)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder?, dialog: BaseNiceDialog?) {
                    holder?.setText(R.id.tv_hint, msg)
                    val tvAgree = holder?.getView(R.id.tv_agree) as TextView?
                    tvAgree?.setOnDebouncedClickListener {
                        dialog?.dismissAllowingStateLoss()
                    }
                }
            })
            .setShowBottom(true)
        dialog.show(activity)
    }
}
