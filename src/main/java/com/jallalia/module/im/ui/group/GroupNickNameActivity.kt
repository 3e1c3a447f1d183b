/*
 * Lets the user enter a nickname for a group member and hands it back to the calling screen. go()
 * starts the screen for a result and passes the group id, member id and current nickname as
 * extras, which initUI() reads. initViewClick() fills the field, picks the hint and opens the
 * keyboard. When the action-bar button is pressed, the text is checked for sensitive words and
 * returned under "extraData" with RESULT_OK.
 */
package com.jallalia.module.im.ui.group

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.base.BasePopupActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.im.websocket.send.ChatMsgManager
import com.jallalia.lib.utlis.SensitiveWordManager
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.model.SystemMessageFactory
import kotlinx.android.synthetic.main.activity_group_nick_name.*
import org.jetbrains.anko.internals.AnkoInternals

class GroupNickNameActivity : BasePopupActivity() {

    /**
     * Read from "extraId"; a value of 0 closes the screen.
     */
    private var mGroupId: Long = 0
    override var isPopStyle: Boolean = false
    private var mNickname: String? = null
    /**
     * Compared with the logged-in user's id to decide which hint the field shows.
     */
    private var mMemberId: Long = 0

    override fun getContentViewId(): Int {
        return R.layout.activity_group_nick_name
    }

    override fun initEventAndData() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status bar is made transparent, so the action bar is pushed down by its height to
        // stay uncovered; light mode draws dark status-bar icons.
        BarUtils.addMarginTopEqualStatusBarHeight(cusActionBar)
        BarUtils.transparentStatusBar(this)
        BarUtils.setStatusBarLightMode(this, true)
    }

    override fun initUI() {
        mGroupId = intent.getExtraId() as Long
        mMemberId = intent.getExtraValue() as Long
        mNickname = intent.getExtraData() as? String

        // finish() only asks the screen to close, so this method still returns normally.
        if (mGroupId == 0L) {
            finish()
        }
    }

    override fun initViewClick() {
        cusActionBar.getMore().setOnClickListener {
            val s = et_nick.text.toString()
            // A true result stops the save, so no result is set and the screen stays open.
            if (SensitiveWordManager.instance.checkWordAndToast(s)) {
                return@setOnClickListener
            }
            KeyboardUtils.hideSoftInput(et_nick)
            // The 200 ms delay gives the keyboard time to hide before the screen closes; the
            // untrimmed text is returned under the same key that go() uses for the starting
            // nickname.
            et_nick.postDelayed({
                val intent = Intent()
                intent.putExtra(
                    "extraData", s
                )
                setResult(Activity.RESULT_OK, intent)
                finish()
            }, 200)
        }
        et_nick.setText(mNickname ?: "")
        val userId = UserInfoUtils.instance.userId
        // The friend-nickname hint is used when the member is someone else or no user id is known;
        // the user's own entry keeps the layout's hint.
        if (userId == null || mMemberId != userId) {
            et_nick.hint = this.getString(R.string.im_input_friend_nickname_in_group)
        }

        // The delayed focus puts the cursor after the existing text, e.g. at 3 for "Tom", before
        // showing the keyboard.
        et_nick.postDelayed({
            et_nick.isFocusable = true
            et_nick.isFocusableInTouchMode = true
            et_nick.requestFocus()
            et_nick.setSelection(et_nick.text?.length ?: 0)
            KeyboardUtils.showSoftInput(et_nick)
        }, 200)
    }

    private fun modifyRemark() {
        GroupSocketApi.modifyGroupRemark(mGroupId, et_nick.text?.trim().toString())
            .setOnFail { _, message, _ ->
                ToastUtil.showShort(message)
            }
            .setOnSuss { _, _ ->
                val message = this.getString(R.string.im_change_nickname_succ)
                ToastUtil.showShort(message)
                IMGroupManager.instance.createOrUpdateGroupMemberRemark(
                    mGroupId,
                    UserInfoUtils.instance.userId!!,
                    et_nick.text?.trim().toString()
                )
                //发送修改昵称系统消息
                val manager = ChatMsgManager(
                    mGroupId, IMConversationType.Group
                )
                manager.sendMessageSystem(
                    SystemMessageFactory.newChangeGroupNick(et_nick.text?.trim().toString())
                        .getMessage()!!
                )
                manager.unRegister()
                finish()
            }

    }

    companion object {
        /**
         * The request code the caller's activity receives with this screen's result.
         */
        const val REQUEST_CODE = 1000

        fun go(
            context: Context,
            groupId: Long,
            memberId: Long,
            nickname: String? = null
        ) {
            // The context is cast to Activity, so calling this with any other context throws
            // ClassCastException.
            AnkoInternals.internalStartActivityForResult(
                context as Activity,
                GroupNickNameActivity::class.java,
                REQUEST_CODE,
                arrayOf(
                    "extraId" to groupId,
                    "extraValue" to memberId,
                    "extraData" to nickname
                )
            )
        }
    }


}
