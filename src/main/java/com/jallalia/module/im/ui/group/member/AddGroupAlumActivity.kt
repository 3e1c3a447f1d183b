/*
 * Lets the user pick group members and adds them to the group's album limit list through
 * IMGroupManager.addAlbumLimit, then reports the outcome through the activity result. goForResult
 * stores the group id, owner id and mutes string as extras. initUI reads them back,
 * initEventAndData hands them to the presenter to load the members, and confirmSelect sends the
 * chosen friend ids.
 */
package com.jallalia.module.im.ui.group.member

import android.app.Activity
import android.content.Intent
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

class AddGroupAlumActivity : SelectGroupMemberActivity() {

    companion object {

        const val REQUEST_ADD_ALBUM = 0
        const val RESULT_ADD_ALBUM_FAIL = 1

        fun goForResult(activity: Activity, groupId : Long, groupOwnerId:Long, mutes:String) {
            Intent().apply {
                setClass(activity, AddGroupAlumActivity::class.java)
                setExtraId(groupId)
                setExtraValue(groupOwnerId)
                setExtraData(mutes)
                activity.startActivityForResult(this, REQUEST_ADD_ALBUM)
            }
        }

    }

    private var mGroupId : Long = 0
    private var mOwnerId : Long = 0

    private var mMutes: String = ""

    override fun initUI() {
        super.initUI()

        findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(getString(R.string.im_add_limit_people))

        mGroupId = intent.getExtraId() as? Long ?: return
        mOwnerId = intent.getExtraValue() as? Long ?: return
        // Any failed cast ends initUI early, so the later fields keep their defaults of 0 or an
        // empty string. The title is set before these checks, so it is shown either way.
        mMutes = intent.getExtraData() as? String ?: return
    }

    override fun confirmSelect(selectList: MutableList<ContactEntity>) {
        addGroupAdmin(selectList)
    }

    private fun addGroupAdmin(selectList: MutableList<ContactEntity>) {
        val ids = selectList.map { it.friendId }
        ProgressDialog.getInstance().setContent(getString(R.string.im_add_group_manager)).showPro(mActivity)
        IMGroupManager.getInstance().addAlbumLimit(mGroupId, ids, object : IMDataCallBack<String> {
            override fun onSuccess(obj: String) {
                ProgressDialog.getInstance().dismiss()
                val res = Intent()
                setResult(Activity.RESULT_OK, res)
                finish()
            }

            override fun onError(errCode: Int, errMsg: String) {
                ProgressDialog.getInstance().dismiss()
                ToastUtil.showLong(errMsg)
                // Error code -1000 finishes without setting a result, so the caller gets any
                // earlier result, RESULT_CANCELED by default. Any other code, e.g. 500, returns
                // RESULT_ADD_ALBUM_FAIL with the launching intent.
                if (errCode != -1000) {
                    setResult(RESULT_ADD_ALBUM_FAIL, intent)
                }
                finish()
            }
        })
    }

    override fun initEventAndData() {
        mGroupMemberPresenter?.getGroupMembers(mGroupId, mOwnerId, null, null, mMutes)
    }

    /**
     * Overrides the base class so the manager tag visibility flag is true on this screen.
     */
    override fun getManagerTagVisible(): Boolean {
        return true
    }
}
