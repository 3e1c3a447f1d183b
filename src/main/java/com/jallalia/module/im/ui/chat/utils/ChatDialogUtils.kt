/*
 * Shows the blocking dialogs for a group chat screen. If the group has a ban reason, it shows a
 * dialog offering to leave the group; otherwise members other than the owner get the group notice
 * popup. Group info is looked up again from IMGroupManager by chatId on each call, and nothing
 * happens for non-group chats or when no group is found. The notice popup is created lazily and
 * reused. onDestroy runs only once this observer is added to a lifecycle; it releases the popup
 * and clears the once-per-instance dialog flags.
 */
package com.jallalia.module.im.ui.chat.utils

import android.app.Activity
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.blankj.utilcode.util.KeyboardUtils
import com.jallalia.im.basic.bean.GroupNotice
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.extend.show
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.utlis.ServerI18nAdapterHelper
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.MMKVHelper
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.module.im.R
import com.jallalia.module.login.utils.ConfigManager
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.string
import com.tencent.mars.xlog.Mloger

class ChatDialogUtils(
    private val chatId: Long,
    private val type: IMConversationType,
) : LifecycleObserver {

    /**
     * Shared by showGroupNotice and checkGroupNotice, so both reuse one popup. It stays null until
     * either runs for a non-owner, and becomes null again after onDestroy.
     */
    private var mGroupNoticeDialog: GroupNoticePopDialog? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Mloger.d("---------------释放了")
        // Clearing these flags lets their once-only dialogs appear again on a later check.
        isAuthReadDialog = false
        isSuperGroupDialog = false
        mGroupNoticeDialog?.destory()
        mGroupNoticeDialog = null
    }

    /**
     * @param context Activity
     */
    fun checkDialog(context: Activity) {
        // Any non-group type gets no dialog. A ban reason takes priority, so one call never shows
        // both the banned dialog and the notice.
        if (type == IMConversationType.Group) {
            val mGroup = IMGroupManager.getInstance().getGroupInfoById(chatId)
            if (mGroup == null) {
                return
            } else {
                if (!TextUtils.isEmpty(mGroup.bannedReason)) {
                    showBannedGroupDialog(context, mGroup.bannedReason)
                } else {
                    checkGroupNotice()
                }
            }
        }
    }

    fun showGroupNotice(context: Activity, notice: GroupNotice) {
        val mGroup = IMGroupManager.getInstance().getGroupInfoById(chatId)
        if (mGroup == null) {
            return
        } else {
            // The owner never gets the notice popup; the owner field is compared with the current
            // user's id.
            if (mGroup.owner == UserInfoUtils.getInstance().getUserId())
                return
            if (mGroupNoticeDialog == null) {
                mGroupNoticeDialog = GroupNoticePopDialog(chatId)
            }
            mGroupNoticeDialog?.show(context, notice)
        }
    }

    fun checkGroupNotice() {
        val mGroup = IMGroupManager.getInstance().getGroupInfoById(chatId)
        if (mGroup == null) {
            return
        } else {
            // 非群主才展示公告弹窗
            if (mGroup.owner == UserInfoUtils.getInstance().getUserId())
                return
            if (mGroupNoticeDialog == null) {
                mGroupNoticeDialog = GroupNoticePopDialog(chatId)
            }
            mGroupNoticeDialog?.checkGroupNotice()
        }
    }

    /**
     * Limits the real-name dialog to one showing until onDestroy resets it, even if the permission
     * callback runs repeatedly.
     */
    private var isAuthReadDialog = false
    /**
     * Acts only when the current user owns the group. onResult(false) is sent when the permission
     * is missing or realNameAuth is off, and also when the user is already verified.
     * onResult(true) is sent when the user is unverified, including when the dialog was already
     * shown earlier.
     */
    private fun checkRealNameByOwner(context: Activity, group: IMBeanGroup, onResult: (Boolean) -> Unit) {
        if (group.owner == UserInfoUtils.getInstance().getUserId()) {
            SassCons.checkSassPermission { beanSaasPermission, s ->
                Mloger.d("群主实名认证--------------beanSaasPermission:${beanSaasPermission},s: $s")
                if (beanSaasPermission == null || !beanSaasPermission.realNameAuth) {
                    onResult(false)
                    return@checkSassPermission
                }

                if (!UserInfoUtils.getInstance().isReadAuth()) {
                    Mloger.d("--------------实名检查")
                    if (!isAuthReadDialog) {
                        isAuthReadDialog = true

                        val dialog = ConfirmCancelDialog()
                            .setTitle(string(R.string.im_not_real_name_auth_hint))
                            .setContent(ConfigManager.getInstance().getAuthTip())
                            .setConfirm(string(R.string.im_go_verify_real_name))
                            .setConfirmListener {
                                AroUtils.goRealAuthActivity()
                            }
                            .setCancelListener {
                                // Declining verification closes the chat screen.
                                context.finish()
                            }.setOutCancel(false)
                        dialog.show(context)
                    }
                    onResult(true)
                    return@checkSassPermission
                }
                onResult(false)
            }
        }
    }

    fun showBannedGroupDialog(context: Activity, reason: String) {
        // The server-supplied reason goes through the i18n adapter before it is used as the title.
        val adapt = ServerI18nAdapterHelper.adapt(reason)
        val dialog = ConfirmCancelDialog()
            .setTitle(adapt)
            .setCancel(string(R.string.txt_ok))
            .setConfirm(string(R.string.im_del_and_quit_group))
            .setCancelListener {
                context.finish()
            }.setConfirmListener {
                // On success the screen is closed after a toast. On failure only the server's
                // error text is toasted and the screen stays open.
                IMGroupManager.getInstance().quiteGroup(chatId, object : IMDataCallBack<Long> {
                    override fun onSuccess(obj: Long) {
                        ToastUtil.showShort(string(R.string.im_quit_group_succ))
                        context.finish()
                    }

                    override fun onError(errCode: Int, errMsg: String) {
                        ToastUtil.showShort(errMsg)
                    }
                })
            }.setOutCancel(false)
            .setOutByBackpress(true)

        dialog.show(context)
    }

    /**
     * Set on the first owner check and cleared only in onDestroy, so the owner's expiry logic runs
     * once per instance.
     */
    private var isSuperGroupDialog = false
    private fun checkSuperGroupTime(
        context: Activity,
        group: IMBeanGroup,
        back: () -> Unit
    ) {
        // Non-owners go straight to back on every call, because this check comes before the
        // once-only guard.
        if (group.owner != UserInfoUtils.getInstance().getUserId()) {
            //不是群主 不管
            return back()
        }

        if (isSuperGroupDialog)
            return
        isSuperGroupDialog = true

        val superExpired = group.superExpired
        val nowTime = TimeUtils.getServerMillis()
        // The window is three days: 3*24*60*60*1000 = 259,200,000 ms. For example, 2 days left
        // enters this branch, while 4 days left falls to the final else and calls back.
        if (superExpired > nowTime && (superExpired - nowTime) < (3L * 24L * 60L * 60L * 1000L)) {
            // 群即将到期
            if (!MMKVHelper.isSuperGroupRenew(group.id, superExpired)) {
                MMKVHelper.setSuperGroupRenew(group.id, superExpired)
                KeyboardUtils.hideSoftInput(context)
            } else {
                back()
            }
        } else if (superExpired < nowTime) {

            val peoplenum = group.peoplenum
            // peoplenum may be null, and a null count is treated like a group of 10000 or fewer.
            if (peoplenum != null && peoplenum > 10000) {
                //群已过期且人数大于10000
                MMKVHelper.removeSuperGroupExpired(group.id)
                KeyboardUtils.hideSoftInput(context)
                return
            }

            // 群已过期
            if (!MMKVHelper.isSuperGroupExpired(group.id)) {
                back()
            } else {
                MMKVHelper.removeSuperGroupExpired(group.id)
                KeyboardUtils.hideSoftInput(context)
            }
        } else {
            back()
        }
    }
}
