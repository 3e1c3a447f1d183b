/*
 * Lets the user pick group members and makes them group managers through
 * IMGroupManager.addManager. goForResult passes the group id, owner id and the current managers
 * string. initUI reads them, initEventAndData loads the members with them, and confirmSelect
 * submits the chosen friend ids. On success it posts a manager system message over EventBus before
 * returning RESULT_OK; on failure the screen stays open.
 */
package com.jallalia.module.im.ui.group.member

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.BarUtils
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.setExtraData
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.model.SystemMessageFactory
import com.jallalia.module.im.ui.chat.ChatSendMsg
import com.jallalia.module.im.ui.group.member.base.SelectGroupMemberActivity
import com.jallalia.utlis.ToastUtil

class AddGroupManagerActivity : SelectGroupMemberActivity() {

    override var isPopStyle : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pushes the action bar down by the status bar height so it is not drawn under the status
        // bar.
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById<CusActionBar>(R.id.cusActionBar))
    }

    companion object {

        const val REQUEST_ADD_MANAGER = 0

        fun goForResult(activity: Activity, groupId : Long, groupOwnerId:Long, managers:String) {
            Intent().apply {
                setClass(activity, AddGroupManagerActivity::class.java)
                setExtraId(groupId)
                setExtraValue(groupOwnerId)
                setExtraData(managers)
                activity.startActivityForResult(this, REQUEST_ADD_MANAGER)
            }
        }

    }

    private var mGroupId : Long = 0
    private var mOwnerId : Long = 0

    private var mManagers: String = ""

    override fun initUI() {
        super.initUI()

        mGroupId = intent.getExtraId() as? Long ?: return
        mOwnerId = intent.getExtraValue() as? Long ?: return
        // A failed cast returns early, leaving the remaining fields at 0 or empty.
        mManagers = intent.getExtraData() as? String ?: return

    }

    override fun confirmSelect(selectList: MutableList<ContactEntity>) {
        addGroupAdmin(selectList)
    }

    private fun addGroupAdmin(selectList: MutableList<ContactEntity>) {
        val ids = selectList.map { it.friendId }
        ProgressDialog.getInstance().setContent(getString(R.string.im_add_group_manager)).showPro(mActivity)
        IMGroupManager.getInstance().addManager(mGroupId, ids, object : IMDataCallBack<String> {
            override fun onSuccess(obj: String) {
                // The ids are joined with commas, e.g. friend ids 12 and 34 give "12,34". This
                // string is wrapped in a manager system message, which ChatSendMsg carries over
                // EventBus before the activity finishes.
                val content = SystemMessageFactory.newGroupManager(SystemMsg.sysGroupManger(ids.joinToString(","), "0")).message!!
                EventBusUtils.post(ChatSendMsg(content))
                ProgressDialog.getInstance().dismiss()
                val res = Intent()
                ToastUtil.showLong(getString(R.string.im_add_success))
                setResult(Activity.RESULT_OK, res)
                finish()
            }

            // On failure the dialog closes, but no result is set and the activity stays open, so
            // the user can change the selection and confirm again.
            override fun onError(errCode: Int, errMsg: String) {
                ToastUtil.showLong(errMsg)
                ProgressDialog.getInstance().dismiss()
            }
        })
    }

    /**
     * Relies on initUI having already filled mGroupId, mOwnerId and mManagers.
     */
    override fun initEventAndData() {
        mGroupMemberPresenter?.getGroupMembers(mGroupId, mOwnerId, null, null, mManagers)
    }

}
