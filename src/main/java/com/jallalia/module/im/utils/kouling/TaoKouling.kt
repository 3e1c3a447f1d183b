/*
 * Handles a pasted friend-code string by looking up who owns it and offering to add that user or
 * open a chat with them. The flow runs from doSomething, through getSmKlQuery to doResult, then
 * relationInfo to bindDialog, and optionally on to subSendFriendApply. Each step runs inside the
 * success callback of the one before it. The only persistent state is a preference entry keyed by
 * "saveMoneySelfKey" plus the current user id. It holds the last code found to belong to the
 * current user, so a repeat of that code is dropped before any network call.
 */
package com.jallalia.module.im.utils.kouling

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallalia.im.basic.bean.BeanKoulingUser
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.widgets.GreetAddFriendDialog
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.invisible
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.http.FriendSocketApi
import com.jallalia.lib.im.http.OfficialSocketApi
import com.jallalia.lib.im.websocket.send.FriendsManager
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.setting.utils.VersionUtils
import com.jallalia.utlis.ClipboardUtils
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.Utils

/**
 * 添加好友口令
 *
 */
class TaoKouling : IKouling {

    /**
     * Marker strings this handler claims; a clipboard text containing one of them is expected to
     * be routed here.
     */
    override fun feature(): Array<String> {
        return arrayOf("#MO Add Friend Code#", "#政务互联加好友口令#")
    }

    /**
     * Entry point for a detected code. When ProhibitionUtils reports prohibition, the clipboard is
     * overwritten with empty text and nothing else happens.
     */
    override fun doSomething(klStr: String) {
        if (ProhibitionUtils.isProhibition()) {
            ClipboardUtils.copyText("")
            return
        }
        // The user's own code was already seen; don't query it again
        val saveMoneyKey = SPUtils.get("saveMoneySelfKey${UserInfoUtils.getInstance().getUserId()}", "")
        // Exact string match only. A code that differs by whitespace or wording still goes to the
        // server.
        if (saveMoneyKey == klStr) {
            return
        }

        // A null userData in the success callback ends the flow silently.
        OfficialSocketApi.getSmKlQuery(klStr)
            .setOnSuss { userData, _ ->
                userData?.let { doResult(it, klStr) }
            }
    }

    /**
     * Fetches the relation between the current user and the code owner, then decides between
     * remembering the code and showing the dialog.
     */
    private fun doResult(it: BeanKoulingUser, klStr: String) {

        FriendSocketApi.relationInfo(it.userId)
            .setOnSuss { friendInfo, _ ->
                friendInfo?.let {
                    // For the current user's own code, the code is saved under the same key that
                    // doSomething checks, and no dialog is shown.
                    val isSelf = it.friendId == UserInfoUtils.getInstance().getUserId()
                    if (isSelf) {
                        SPUtils.put("saveMoneySelfKey${UserInfoUtils.getInstance().getUserId()}", klStr)
                        return@setOnSuss
                    }
                    // The activity comes from a weak reference in KoulingChecker. If it is null or
                    // has been collected, the flow stops and the clipboard is left untouched.
                    val activity: Activity = KoulingChecker.weakActivity?.get() ?: return@setOnSuss
                    // The clipboard is cleared only once a dialog is about to be built. The
                    // isShown and blacklist checks in bindDialog still run afterwards.
                    ClipboardUtils.copyText("")
                    bindDialog(activity, friendInfo)
                }

            }

    }

    private fun bindDialog(activity: Activity, friendInfo: IMBeanFriend) {
        // When VersionUtils reports isShown as true, no dialog and no toast appear.
        val shown = VersionUtils.getInstance().isShown
        if (shown) {
            return
        }


        // A blacklisted relation only produces a toast asking for removal, and no dialog is shown.
        if (friendInfo.isblack.toBoolean()) {
            val msg = activity.getString(R.string.str_add_fail_plz_remove)
            ToastUtil.showShort(msg)
            return
        }
        val dialog = NiceDialog().setLayoutId(R.layout.dialog_savemoney_friend)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    val iv_avatar = holder.getView<ImageView>(R.id.iv_avatar)
                    val tv_title = holder.getView<TextView>(R.id.tv_title)
                    val tv_confirm = holder.getView<TextView>(R.id.tv_confirm)
                    val iv_x = holder.getView<ImageView>(R.id.iv_x)
                    val view = holder.getView<View>(R.id.view)
                    val tv_intro = holder.getView<TextView>(R.id.tv_intro)
                    iv_x.setOnClickListener {
                        dialog.dismiss()
                    }

                    ImageLoader.loadAvatar(friendInfo.usericon, iv_avatar)

                    // Repeats the self check. In this branch the confirm button stays in the
                    // layout but is hidden and does nothing.
                    val isSelf = (friendInfo.friendId == UserInfoUtils.getInstance().getUserId())

                    if (isSelf) {
                        val userInfo = UserInfoUtils.getInstance().userInfo
                        tv_title.setText(userInfo?.nickname.toString())
                        tv_intro.setText(Utils.getContext().getString(R.string.im_is_selef_dont_add))
                        tv_confirm.invisible()
                        view.gone()
                        tv_confirm.setOnClickListener {

                        }
                        return
                    } else {
                        // Visibility is reset explicitly for the non-self case so that the confirm
                        // button and divider are always shown there.
                        tv_confirm.visible()
                        view.visible()
                    }

                    // Status 10 shows the add-friend variant. Any other status shows the
                    // enter-chat variant.
                    if (friendInfo.status == 10) {
                        tv_title.setText(friendInfo.nickname.toString())
                        tv_intro.setText(Utils.getContext().getString(R.string.im_want_add_you))
                        tv_confirm.setText(Utils.getContext().getString(R.string.im_add_friend))
                        tv_confirm.setOnClickListener {

                            // A greeting dialog collects the message. On dismiss, the keyboard is
                            // hidden after a 100 ms delay on the main dispatcher.
                            GreetAddFriendDialog().setOnDismiss {
                                mLaunch(mMain) {
                                    mDelay(100)
                                    KeyBoardUtils.hideSoftInput(activity)
                                }
                            }
                                .setOnConfirm { greet ->
                                    dialog.dismiss()

                                    subSendFriendApply(activity, friendInfo.friendId, friendInfo.nickname, greet)
                                }.let {
                                    it.show(activity)
                                }

                        }
                    } else {
                        tv_confirm.setText(Utils.getContext().getString(R.string.im_enter_chat))
                        tv_title.setText(friendInfo.nickname.toString())
                        tv_intro.setText(Utils.getContext().getString(R.string.im_is_you_friedn))
                        tv_confirm.setOnClickListener {
                            dialog.dismiss()
                            ChatActivity.go(activity, friendInfo.friendId, IMConversationType.Single)
                        }
                    }


                }
            })
        dialog.show(activity)
    }

    /**
     * Sends a friend request with the given greeting. Value 10 and the "fri_assistant" tag are
     * passed to FriendsManager together with the localized source string.
     */
    fun subSendFriendApply(context: Context, friendId: Long, nickname: String, greet: String) {
        val model_mobile = BaseApp.instance().getString(R.string.add_friend_way_sq)

        val friends = FriendsManager(
            friendId,
            nickname,
            10,
            model_mobile,
            null,
            "fri_assistant",
            greet
        )

        friends.setIMDataCallBack(object : IMDataCallBack<Int> {
            override fun onSuccess(status: Int) {
                // Status 20 shows the add-success toast. Any other status shows the request-sent
                // toast.
                if (status == 20) {
                    ToastUtil.showShort(Utils.getContext().getString(R.string.im_add_success))
                } else {
                    ToastUtil.showShort(Utils.getContext().getString(R.string.im_friend_rq_sended))
                }


            }

            // The server's error message is shown directly as a toast.
            override fun onError(errCode: Int, errMsg: String) {
                ToastUtil.showShort(errMsg)
            }
        })

        friends.sendFriendsApply(context = context)
    }


}
