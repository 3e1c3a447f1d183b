/*
 * Lets the user pick group members and sends them to RedSocketApi.disallowMemberOpenRed, then
 * returns RESULT_OK. goForResult puts the group id, owner id and an optional disallow string into
 * the intent. initUI reads them back and initEventAndData passes them to the presenter to load the
 * member list. A progress dialog stays up until the request succeeds or fails.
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
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.group.member.base.SelectGroupMemberActivity
import com.jallalia.utlis.ToastUtil

class AddDisallowRedActivity : SelectGroupMemberActivity() {

    private var mGroupId : Long = 0
    private var mOwnerId : Long = 0
    private var mDisallows : String? = null
    override fun initUI() {
        super.initUI()
        // If the id or owner extra is missing or is not a Long, initUI returns here, which leaves
        // both at 0 and skips setting the title.
        this.mGroupId = intent.getExtraId() as? Long ?: return
        this.mOwnerId = intent.getExtraValue() as? Long ?: return
        this.mDisallows = intent.getExtraData() as? String
        findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(getString(R.string.im_select_group_member))
    }

    /**
     * The passed list is not used; the request is built from mDataSel instead.
     */
    override fun confirmSelect(selectList: MutableList<ContactEntity>) {
        disallowMemberOpenRed()
    }

    private fun disallowMemberOpenRed() {
        val userList = mDataSel.filter { it.enabled }
        // True when the number of enabled selections equals the size of mDataOld, e.g. 5 enabled
        // picks against 5 rows gives true, and 4 against 5 gives false.
        val disabled = userList.size == mDataOld.size
        val ls = userList.map { it.friendId }.toTypedArray()
        ProgressDialog.getInstance().show(this)
        RedSocketApi.disallowMemberOpenRed(mGroupId,ls,disabled)
            .setOnFail { ret, errMsg, i ->
                ProgressDialog.getInstance().dismiss()
                ToastUtil.showShort(errMsg)
            }.setOnSuss { o, i ->
                ProgressDialog.getInstance().dismiss()
                val data = Intent()
                setResult(Activity.RESULT_OK, data)
                finish()
            }
    }

    override fun initEventAndData() {
        mGroupMemberPresenter?.getGroupMembers(
            mGroupId,
            mOwnerId,
            7,
            null,
            mDisallows
        )
    }

    companion object {

        const val REQUEST_ADD_DISALLOW = 0

        fun goForResult(activity: Activity, groupId : Long, groupOwnerId:Long, disallows:String?) {
            Intent().apply {
                setClass(activity, AddDisallowRedActivity::class.java)
                setExtraId(groupId)
                setExtraValue(groupOwnerId)
                setExtraData(disallows)
                activity.startActivityForResult(this, REQUEST_ADD_DISALLOW)
            }
        }

    }
}
