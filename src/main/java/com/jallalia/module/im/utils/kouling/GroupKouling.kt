/*
 * Handles group passphrases: it looks up the group behind a received passphrase and offers to join
 * it, and it also creates passphrases for sharing. doSomething compares the incoming passphrase
 * with the one stored for the current user under "groupKey" plus the user id, and asks the server
 * only when they differ. If the user already belongs to the group, the passphrase is stored;
 * otherwise a join dialog opens on the activity held by KoulingChecker. Joining goes through
 * GroupManager, updates and saves the local group bean, then opens the chat. getGroupKey fetches a
 * passphrase, stores it under the same key and copies formatted text to the clipboard.
 */
package com.jallalia.module.im.utils.kouling

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.ifHideMemberCount
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.IMUserInfo
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.im.websocket.send.GroupManager
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.module.im.utils.GroupKnowledgeHelper
import com.jallalia.utlis.ClipboardUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.string

class GroupKouling : IKouling {
    /**
     * Read once when the object is built; copyGroupKey fills it with the passphrase through
     * String.format.
     */
    private val formatKeyStr = Utils.getContext().getString(R.string.im_group_code_copy_hint)

    override fun feature(): Array<String> {
        return arrayOf("#政务互联群口令#")
    }

    /**
     * While prohibition is on, the clipboard is blanked and nothing else happens. Otherwise a
     * passphrase equal to the stored one is ignored, so the same text does not trigger repeated
     * server lookups.
     */
    override fun doSomething(klStr: String) {
        if (ProhibitionUtils.isProhibition()) {
            ClipboardUtils.copyText("")
            return
        }
        val savedKouling = SPUtils.get("groupKey" + UserInfoUtils.getInstance().userId, "")
        if (savedKouling != klStr) {
            getGroupInfo(klStr)
        }
    }

    private fun getGroupInfo(key: String) {
        GroupSocketApi.getGroupInfoByKouling(key).setOnSuss { beanGroup, msg ->
            if (beanGroup != null) {
                // Either flag read as true counts as already being a member, so the passphrase is
                // stored and no dialog appears; this branch leaves the clipboard untouched.
                if (beanGroup.killStatus.toBoolean() || beanGroup.ownGen.toBoolean()) {
                    // 已经是群成员了，自动存储口令
                    SPUtils.put("groupKey" + UserInfoUtils.getInstance().userId, key)
                } else {
                    // The dialog and the clipboard wipe run only while the weakly held activity is
                    // still alive; if it is gone, neither happens and the passphrase is not stored
                    // either.
                    KoulingChecker.weakActivity?.get()?.let {
                        showAddGroupDialog(it, beanGroup, key)
                        // 群口令判定后无论用户是否进群，都清除剪切板缓存
                        ClipboardUtils.copyText("")
                    }
                }
            }

        }.setOnFail { code, error, _ ->
            when (code) {
                // Only 400 and 609 are handled; any other failure code is ignored silently and
                // leaves the clipboard text in place.
                400 -> {
                    // 清除剪切板缓存
                    ClipboardUtils.copyText("")
                }
                609 -> {
                    // 群已解散，应清除剪切板缓存
                    KoulingChecker.weakActivity?.get()?.let {
                        ClipboardUtils.copyText("")
                        showGroupDismiss(it)
                    }
                }
            }
        }
    }

    /**
     * Informational dialog whose tv_add button only closes it, using dismissAllowingStateLoss
     * rather than dismiss.
     */
    private fun showGroupDismiss(context: Context) {
        val dialog = NiceDialog().setLayoutId(R.layout.dialog_group_dismiss)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog?) {
                    holder.convertView.findViewById<TextView>(R.id.tv_add)
                        .setOnClickListener { dialog?.dismissAllowingStateLoss() }
                }
            })
        dialog.show(context)
    }

    /** 显示加群弹窗 */
    internal fun showAddGroupDialog(context: Context, group: IMBeanGroup, key: String) {
        // Declared outside the listener so the dismiss listener can release the helper created in
        // convertView; if the view was never converted it stays null and the safe call does
        // nothing.
        var groupKnowledgeHelper: GroupKnowledgeHelper? = null
        NiceDialog()
            .setLayoutId(R.layout.dialog_add_group)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    groupKnowledgeHelper = GroupKnowledgeHelper()
                    val listPath = ArrayList<String>()
                    // Member icons from nineps feed the composite group avatar; a null list gives
                    // an empty array.
                    group.nineps?.forEach { i ->
                        listPath.add(i.usericon)
                    }
                    val priceView = holder.convertView.findViewById<TextView>(R.id.tvPrice)
                    groupKnowledgeHelper?.apply {
                        setPriceView(priceView)
                        // A join triggered from the price view simulates a tap on tv_add, so it
                        // passes through the same prohibition check and join path.
                        setOnAddGroupListener {
                            holder.convertView.findViewById<TextView>(R.id.tv_add)
                                .performClick()
                        }
                        loadKnowledgePrice(group.id)
                    }
                    ChatInfoUtils.loadGroupIcon(
                        holder.convertView.findViewById(R.id.iv_head),
                        group.id,
                        listPath.toTypedArray(),
                        group = group
                    )
                    val tvGroupName = holder.convertView.findViewById<TextView>(R.id.tv_group_name)
                    tvGroupName.text = group.getGroupName()
                    ChatInfoUtils.showSuperIcon(tvGroupName, group.isSuper)
                    //显示群成员数量
                    holder.convertView.findViewById<TextView>(R.id.tv_group_member).text =
                        group.ifHideMemberCount {
                            Utils.getContext().getString(R.string.im_person, group.showGroupMemberCount.toString())
                        }
                    holder.convertView.findViewById<ImageView>(R.id.iv_close)
                        .setOnClickListener {
                            dialog.dismiss()
                        }
                    holder.convertView.findViewById<TextView>(R.id.tv_add)
                        .apply {
                            setOnClickListener {
                                // Taps made while prohibition is on do nothing, and the dialog
                                // stays open.
                                if (!ProhibitionUtils.prohibition) {
                                    addGroupChat(context, dialog, group, key)
                                }

                            }
                        }
                }
            }).setOnDismissListener {
                groupKnowledgeHelper?.onDestroy()
            }.setOutCancel(false)
            .show(context)
    }

    internal fun addGroupChat(
        context: Context,
        dialog: BaseNiceDialog,
        group: IMBeanGroup,
        key: String
    ) {
        // This progress dialog is closed on both the success and the error path, each time after a
        // delay on the main thread.
        ProgressDialog.getInstance().showPro(context)
        val manager = GroupManager()
        manager.joinGroup(group.id, key)
        manager.setIMDataCallBack(object :
            IMDataCallBack<Long> {
            override fun onSuccess(groupId: Long) {
                // Membership fields change only when user info is loaded: the current id joins
                // memberIds, killStatus becomes 1 to match the member test in getGroupInfo, and
                // peoplenum grows by one, with null counted as 0 (null becomes 1, 12 becomes 13).
                if (UserInfoUtils.getInstance().userInfo != null) {
                    group.memberIds?.add(IMUserInfo.getInstance().userId)
                    group.killStatus = 1
                    group.peoplenum = (group.peoplenum ?: 0) + 1
                }
                // The join time and the save happen even without user info, so the bean is stored
                // either way.
                group.joinTime = TimeUtils.getServerMillis()
                IMGroupManager.getInstance().saveGroupByEmpty(group)
                // Waits 1000 ms on the main thread, then closes the progress dialog, opens the
                // group chat and only then closes the join dialog.
                mLaunch(mMain) {
                    mDelay(1000)
                    ProgressDialog.getInstance().dismiss()
                    ChatActivity.go(context, group.id, IMConversationType.Group)
                    dialog.dismiss()
                }

            }

            override fun onError(errCode: Int, errMsg: String) {
                LogUtil.d("errCode = $errCode")
                // The progress dialog closes after 300 ms, while the branch below runs at once
                // inside this callback.
                mLaunch(mMain) {
                    mDelay(300)
                    ProgressDialog.getInstance().dismiss()
                }
                // For -100, 407, 401 and 402, the join dialog is replaced by a confirm dialog laid
                // out at the bottom that shows errMsg. 401 gets the application-submitted title
                // and the other codes get the failure title. Any other code only shows errMsg as a
                // toast and keeps the join dialog open for another try.
                if (errCode == -100 || errCode == 407 || errCode == 401 || errCode == 402) {
                    dialog.dismiss()
                    ConfirmDialog()
                        .setTitle(
                            if (errCode == 401)
                                string(R.string.im_join_group_success_application)
                            else
                                string(R.string.im_join_group_fail)
                        )
                        .setContent(errMsg)
                        .setConfirm(context.getString(R.string.im_i_got_it))
                        .setLayoutToBottom(true)
                        .show(context)
                } else {
                    ToastUtil.showShort(errMsg)
                }
            }

        })
    }

    /**
     * Blanks the clipboard only when check accepts its current text, which is null when the
     * clipboard holds nothing.
     */
    fun clear() {
        val textCacheNow = ClipboardUtils.getText()?.toString()
        if (check(textCacheNow)) {
            ClipboardUtils.copyText("")
        }
    }


    /** 生成群口令*/
    fun getGroupKey(context: Context, groupId: Long) {
        // Does nothing when the bean is null or its cmd is null or empty; failures show the server
        // error as a long toast.
        GroupSocketApi.getGroupKouling(groupId).setOnSuss { bean, msg ->
            if (bean != null && bean.cmd?.isNotEmpty() == true)
                copyGroupKey(context, bean.cmd)
        }.setOnFail { code, error, _ ->
            ToastUtil.showLong(error)
        }
    }

    /** 复制群口令 */
    private fun copyGroupKey(context: Context, key: String) {
        // The passphrase is stored before it is copied, so if the same passphrase later reaches
        // doSomething it matches the stored value and no lookup follows.
        val text = String.format(formatKeyStr, key)
        SPUtils.put("groupKey" + UserInfoUtils.getInstance().userId, key)
        ClipboardUtils.copyText(text)
        ConfirmDialog().setTitle(context.getString(R.string.im_group_code_created))
            .setContent(context.getString(R.string.im_send_to_friend_by_other_chat_app))
            .setConfirm(Utils.getContext().getString(R.string.im_i_konw)).show(context)
    }
}
