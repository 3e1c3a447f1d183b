/*
 * Lets a user pick group members and mute them in one call, then hands the outcome back to the
 * screen that launched it. goForResult packs the group id, owner id and mutes string into the
 * intent, and initUI reads them back into fields. initEventAndData passes those fields to the
 * member query. When a selection is confirmed, addMute runs behind a progress dialog, and the
 * activity then finishes with a result code.
 */
package com.jallalia.module.im.ui.group.member

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.BarUtils
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.setExtraData
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.group.member.base.SelectGroupMemberActivity
import com.jallalia.utlis.ToastUtil

/*
    群禁言添加
 */
@SuppressLint("Registered")
class AddGroupMuteActivity : SelectGroupMemberActivity() {

    companion object {
        const val REQUEST_ADD_MUTE = 0
        const val RESULT_ADD_FAIL = 1

        /**
         * The caller's onActivityResult sees request code 0; the group id, owner id and mutes
         * string travel as the id, value and data extras.
         */
        fun goForResult(activity: Activity, groupId: Long, groupOwnerId: Long, mutes: String) {
            val intent = Intent(activity, AddGroupMuteActivity::class.java)
            intent.setExtraId(groupId)
            intent.setExtraValue(groupOwnerId)
            intent.setExtraData(mutes)
            activity.startActivityForResult(intent, REQUEST_ADD_MUTE)
        }
    }

    private var mGroupId = 0L
    private var mOwnerId = 0L
    private var mMutes = ""

    override var isPopStyle: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById<CusActionBar>(R.id.cusActionBar))
    }

    override fun getManagerTagVisible(): Boolean {
        return true
    }

    override fun initUI() {
        super.initUI()
        findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(R.string.im_sg_add_cyjy)
        // Each cast ends in `?: return`, so a missing group id also leaves the owner id and mutes
        // unread, and they keep 0L and "".
        mGroupId = intent.getExtraId() as? Long ?: return
        mOwnerId = intent.getExtraValue() as? Long ?: return
        mMutes = intent.getExtraData() as? String ?: return
    }

    override fun confirmSelect(selectList: MutableList<ContactEntity>) {
        addGroupAdmin(selectList)
    }

    private fun addGroupAdmin(selectList: MutableList<ContactEntity>) {
        // Only each contact's friendId is sent; an empty selection still calls addMute, with an
        // empty list.
        val selectMemberList = selectList.map { it.friendId }
        ProgressDialog.getInstance().setContent(getString(R.string.im_add_group_manager)).showPro(mActivity)
        IMGroupManager.getInstance().addMute(mGroupId, selectMemberList, object : IMDataCallBack<String> {
            override fun onSuccess(obj: String) {
                ProgressDialog.getInstance().dismiss()
                val intent = Intent()
                // Success returns RESULT_OK with an empty intent, so no data comes back to the
                // caller.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            override fun onError(errCode: Int, errMsg: String) {
                ProgressDialog.getInstance().dismiss()
                ToastUtil.showLong(errMsg)
                // -1000 is not reported back as a failed add
                if (errCode != -1000) {
                    setResult(RESULT_ADD_FAIL, intent)
                }
                finish()
            }

        })
    }

    override fun initEventAndData() {
        // The fifth argument is the mutes string taken from the extras; if initUI returned early,
        // 0L and "" are sent instead.
        mGroupMemberPresenter?.getGroupMembers(mGroupId, mOwnerId, null, null, mMutes, null, false)
    }

}
