/*
 * Lets the user choose group members and starts a group voice call with them. goForResult passes
 * the group id and the owner id, and initUI reads both before running the inherited setup and
 * adding a "completed" action. initEventAndData loads members with the voice-call type, and
 * confirmSelect adds the current user to the chosen ids, looks up the group and starts the call
 * through VoicecallPresenter.
 */
package com.jallalia.module.im.ui.group.member

import android.app.Activity
import android.content.Intent
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.module.im.R
import com.jallalia.module.im.presenter.VoicecallPresenter
import com.jallalia.module.im.ui.group.member.base.SelectGroupMemberActivity
import com.tencent.mars.xlog.Mloger

/**
 * @description: 选择群成员，
 **/
class RtcSelectMemberActivity : SelectGroupMemberActivity() {

    companion object {
        /**
         * The result returns to the calling activity under request code REQUEST_RTC (0).
         */
        fun goForResult(activity: Activity, groupId: Long, groupOwnerId: Long) {
            Intent(activity, RtcSelectMemberActivity::class.java).apply {
                setExtraId(this, groupId)
                setExtraValue(this, groupOwnerId)
                activity.startActivityForResult(this, REQUEST_RTC)
            }
        }

        /**
         * Passed to the member presenter so it loads the list for a group voice call.
         */
        const val TYPE_GROUP_VOICE_RTC = 11
        const val REQUEST_RTC = 0
    }

    private var mGroupId = 0L
    private var mOwnerId = 0L
    private val mPresenter = VoicecallPresenter()

    override fun initUI() {
        (getExtraId(intent) as? Long)?.let {
            mGroupId = it
            (getExtraValue(intent) as? Long)?.let {
                mOwnerId = it
                super.initUI()
                findViewById<CusActionBar>(R.id.cusActionBar).run {
                    setTitleText(getString(R.string.im_select_member))
                    setMoreVisibility(true)
                    setMoreText(getString(R.string.im_completed))
                }
            }
        }
    }

    override fun confirmSelect(selectList: MutableList<ContactEntity>) {

        // Choosing ids a and b gives [a, b, self]; the current user's id is added only when it is
        // non-null.
        val ids = selectList.map { it.friendId }.toMutableList()
        // 加入自己的id
        val userId = UserInfoUtils.getInstance().getUserId()
        if (userId != null) {
            ids.add(userId)
        }
        Mloger.d("ids = $ids =================== ${selectList.size}")
        // The call starts only after the group lookup succeeds, using the returned group's id; on
        // error it is only logged and the screen stays open.
        IMGroupManager.getInstance().getGroupInfoById(mGroupId, object : IMDataCallBack<IMBeanGroup> {
            override fun onSuccess(obj: IMBeanGroup) {
                mPresenter.goRtcGroupVoice(mActivity, obj.id, "person", ids)
            }

            override fun onError(errCode: Int, errMsg: String) {
                Mloger.e("errCode = $errCode,errMsg = $errMsg")
            }

        })

    }

    override fun initEventAndData() {
        // Uses the group and owner ids read in initUI, so this relies on initUI having run first.
        mGroupMemberPresenter?.getGroupMembers(mGroupId, mOwnerId, TYPE_GROUP_VOICE_RTC)
    }
}
