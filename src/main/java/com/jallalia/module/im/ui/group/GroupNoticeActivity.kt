/*
 * Shows a group's announcement and lets permitted members edit, publish or clear it. On start it
 * reads a cached notice. With no cache it fetches the notice from the server and caches the
 * result; otherwise it compares the cached notice with the latest group-notice message and shows
 * whichever is newer. Editing swaps the read-only text for an input field, and posting sends the
 * text through GroupManager. The EventBus registration made in initUI is undone in onDestroy; in
 * between, group authority events refresh the edit icon.
 */
package com.jallalia.module.im.ui.group

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.jallalia.im.basic.bean.GroupNotice
import com.jallalia.im.basic.bean.IMBeanGroupAuthority
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.invisible
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.websocket.send.GroupManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.CacheHelper
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.jallalia.module.im.R

import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_group_notice.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals

class GroupNoticeActivity : BaseActivity() {

    private lateinit var mLoadView: LoadViewHelper
    private var nickNameDialog: BaseNiceDialog? = null
    private var mGroupId = 0L
    /**
     * The notice currently displayed; it seeds the edit field when editing starts.
     */
    private var mContent = ""
    /**
     * Snapshot of mContent taken when editing starts. While it is non-empty, Post stays enabled
     * even for blank text, so an existing notice can be cleared.
     */
    private var mTempContent = ""
    /**
     * Set when the edit icon is tapped and cleared by showConent. Authority events are ignored
     * while it is true, so the edit field is not torn down mid-edit.
     */
    var isInEdit: Boolean = false

    companion object {
        /**
         * Passes the group id under the "extraId" key, which initUI reads back through getExtraId.
         */
        fun go(context: Context, groupId: Long) = AnkoInternals.internalStartActivity(
            context, GroupNoticeActivity::class.java, arrayOf("extraId" to groupId)
        )
    }

    override fun getContentViewId() = R.layout.activity_group_notice

    // Owners may always edit; managers only in super groups whose manager authority allows announcements
    fun isEnableEdit(): Boolean {
        val groupOwner = IMGroupManager.getInstance().isGroupOwner(
            mGroupId,
            UserInfoUtils.getInstance().userId
        )
        val groupManager = IMGroupManager.getInstance().isGroupManager(
            mGroupId,
            UserInfoUtils.getInstance().userId
        )
        val groupInfo = IMGroupManager.getInstance().getGroupInfoById(mGroupId)
        // If the group info is missing, only the owner check can grant editing.
        return groupOwner || (groupInfo != null && groupInfo.isSuper && groupManager
                && groupInfo.managerAuthority?.ann?.toBoolean() == true)
    }

    override fun initUI() {
        EventBusUtils.register(this)
        // The cast relies on the extra being stored as a Long, as go does.
        mGroupId = intent.getExtraId() as Long
        // The empty-state view is shown over scrollView whenever the displayed notice is empty.
        mLoadView = LoadViewHelper(scrollView)
        mLoadView.setImageEmpty(
            R.drawable.icon_no_notice, getString(R.string.im_no_group_announcement)
        )
    }

    override fun initViewClick() {
        // Runs before the listeners are attached, so the screen opens read-only with the edit icon
        // gated by permission.
        resetToViewMode()
        et_notice.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // For example, with no prior notice, typing only spaces keeps Post disabled. When
                // editing an existing notice, deleting all text keeps Post enabled, which leads to
                // the clear confirmation.
                tv_post.isEnabled = mTempContent.isNotEmpty() || s.toString().trim().isNotEmpty()
            }
        })
        // Edit and post listeners are always attached; the edit icon is shown only while editing
        // is allowed.
        run {
            iv_edit.setOnClickListener {
                mTempContent = mContent
                // Removes any empty-state overlay so the input field is reachable when no notice
                // exists yet.
                mLoadView.restore()
                tv_notice.invisible()
                iv_edit.gone()
                et_notice.visible()
                tv_post.visible()
                isInEdit = true
                tv_post.isEnabled = mTempContent.isNotEmpty()
                KeyBoardUtils.showSoftInput(et_notice)
                // Setting the text fires the watcher above; the cursor is then moved to the end.
                et_notice.setText(mContent)
                et_notice.setSelection(et_notice.text.toString().length)
            }
            tv_post.setOnDebouncedClickListener {
                val noticeText = (et_notice.text?.toString() ?: "").trim()
                KeyBoardUtils.hideIputKeyboard(this, et_notice)
                // Blank text means clearing the notice, so it asks for confirmation first. Cancel
                // reopens the keyboard after 200 ms.
                if (noticeText.isEmpty()) {
                    ConfirmCancelDialog().setTitle(getString(R.string.tips))
                        .setContent(getString(R.string.im_confirm_clear_group_announcement))
                        .setConfirm(getString(R.string.im_screenshot_clear)).setCancelListener {
                            et_notice.postDelayed({
                                KeyBoardUtils.showSoftInput(et_notice)
                            }, 200)
                        }.setConfirmListener {
                            publishNotice(mGroupId, noticeText)
                        }.show(supportFragmentManager)
                } else {
                    publishNotice(mGroupId, noticeText)
                }
            }
        }
    }

    override fun initEventAndData() {

        // Runs on the main dispatcher; await below suspends without blocking the UI.
        mMain.mLaunch {
            val groupNoticeStr = CacheHelper.getInstance().getGroupNotice(mGroupId)

            // Null means nothing was cached. An empty server result is cached as GroupNotice(0L,
            // ""), so the next visit takes the cached branch.
            if (groupNoticeStr == null) {
                GroupSocketApi.getGroupNotice(mGroupId).setOnSuss { groupNotice, _ ->
                    showConent(groupNotice?.content ?: "", groupNotice?.annTime ?: 0L)
                    if (groupNotice != null) {
                        CacheHelper.getInstance()
                            .saveGroupNotice(mGroupId, JsonUtils.getJsonStr(groupNotice))
                    } else {
                        CacheHelper.getInstance().saveGroupNotice(
                            mGroupId, JsonUtils.getJsonStr(
                                GroupNotice(0L, "")
                            )
                        )
                    }
                }.setOnFail { _, _, _ ->
                    showConent("", 0L)
                }
            } else {
                // The newest group-notice message in the conversation, compared against the cached
                // notice's time.
                val messageData =
                    IMManagerExt.getInstance().getMessageManager().findLastGroupNotice(
                        mGroupId, IMConversationType.Group
                    ).await()
                // An empty or unparsable cache entry falls back to an empty notice with time 0.
                val groupNotice = try {
                    if (!TextUtils.isEmpty(groupNoticeStr))
                        JsonUtils.getDefaultGson().fromJson(groupNoticeStr, GroupNotice::class.java)
                    else null
                } catch (e: Exception) {
                    e.printStackTrace();null
                } ?: GroupNotice(0L, "")

                if (messageData == null) {
                    showConent(groupNotice.content, groupNotice.annTime)
                } else {
                    val map: HashMap<*, *>? =
                        try {
                            if (!TextUtils.isEmpty(messageData.msg)) {
                                JsonUtils.getDefaultGson()
                                    .fromJson(messageData.msg, HashMap::class.java)
                            }
                            else null
                        } catch (e: Exception) {
                            e.printStackTrace(); null
                        }

                    // The message wins only when its createTime is strictly greater. For example,
                    // annTime 1000 and createTime 1500 shows the message. A missing createTime
                    // counts as 0, so the cache wins.
                    if (map != null && (messageData.createTime
                            ?: 0L) > groupNotice.annTime
                    ) {
                        var content = ""
                        if (!TextUtils.isEmpty(map["content"] as String?)) {
                            val str = map["content"] as String
                            // Only the text after the first five characters of the message content
                            // is displayed.
                            content = str.substring(5..str.lastIndex)
                        }
                        showConent(content, messageData.createTime ?: 0L)
                    } else {
                        showConent(groupNotice.content, groupNotice.annTime)
                    }
                }
            }

        }
    }

    /**
     * Also ends edit mode. With empty content only the empty state is shown, and the previous text
     * views are left as they were.
     */
    private fun showConent(content: String, time: Long) {
        mLoadView.restore()
        mContent = content
        if (content.isEmpty()) {
            mLoadView.showEmpty()
        } else {
            // Each "\r" becomes "\r\n" before display.
            val str = mContent.replace("\r", "\r\n")
            tv_notice?.setText(str)
            tv_publish_date?.setText(TimeUtils.millis2String(time))
        }
        resetToViewMode()
        isInEdit = false
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    private fun publishNotice(groupId: Long, notice: String) {
        // When the prohibition flag is set, nothing is sent; only the progress-dialog dismissal
        // runs.
        if (ProhibitionUtils.getProhibition()) {
            renderFail("")
            return
        }
        ProgressDialog.getInstance().show(this)
        val iGroupManager = GroupManager()
        // On success, a cleared notice shows a toast and closes the screen. Otherwise the
        // one-argument publishNotice updates the display locally, without refetching.
        iGroupManager.setIMDataCallBack(object : IMDataCallBack<Long> {

            override fun onSuccess(obj: Long) {
                if (notice.isEmpty()) {
                    ToastUtil.showShort(this@GroupNoticeActivity.getString(R.string.im_assistant_clear));finish()
                } else {
                    ToastUtil.showShort(Utils.getContext().getString(R.string.im_change_succ))
                    publishNotice(notice)
                }
            }

            override fun onError(errCode: Int, errMsg: String) {
                ToastUtil.showShort(errMsg);renderFail(errMsg)
            }
        })
        // Sent after the callback is registered, so no result is missed.
        iGroupManager.updateGroupNotice(groupId, notice)
    }

    private fun resetToViewMode() {
        // Permission is rechecked on every call, since owner or manager authority may have
        // changed.
        iv_edit.visibility = if (isEnableEdit()) View.VISIBLE else View.GONE
        et_notice.setVisible(false);tv_notice.visible();tv_post.gone();et_notice.gone()
    }

    private fun renderFail(msg: String?) {
        // Hides the progress dialog 200 ms later by posting through the action bar view.
        WeakReference(cusActionBar).get()?.postDelayed({
            ProgressDialog.getInstance().dismiss()
        }, 200)
    }

    private fun publishNotice(notice: String) {
        // Shows the published text immediately, using the current server time as its publish date.
        ProgressDialog.getInstance().dismiss();nickNameDialog?.dismiss();nickNameDialog =
            null;mContent = notice;showConent(notice, TimeUtils.getServerMillis())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(iBeanGroupAuthority: IMBeanGroupAuthority) {
        // Only events for this group refresh the view, and none do while editing.
        if (mGroupId == iBeanGroupAuthority.groupId && !isInEdit) {
            resetToViewMode()
        }
    }

}
