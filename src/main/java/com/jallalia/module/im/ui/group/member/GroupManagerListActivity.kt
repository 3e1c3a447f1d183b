/*
 * Lists a group's administrators, lets the current user remove one after confirming, and offers a
 * footer to add administrators or open a permissions page. The group arrives as an IMBeanGroup
 * extra read in initUI, and its id keys every later IMGroupManager call. mList is the list the
 * adapter shows. getGroupMember refills it on each onStart, after a successful removal, and when a
 * RESULT_OK result arrives with request code 0. getGroupMember dereferences mData with !!, so
 * initUI must have set it first.
 */
package com.jallalia.module.im.ui.group.member

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.widgets.CusContactItem
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.framework.widget.adapter.wrapper.HeaderAndFooterWrapper
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.SecondConfirmDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.model.SystemMessageFactory
import com.jallalia.module.im.ui.chat.ChatSendMsg
import com.jallalia.module.im.ui.group.GroupManagerAuthorityActivity
import com.jallalia.module.im.ui.normal.GroupManagerAuthorActivity

import kotlinx.android.synthetic.main.activity_group_manager_list.*

import org.jetbrains.anko.startActivity

/**
 *description 群管理员管理页面
 */
class GroupManagerListActivity : BaseActivity() {

    /**
     * Null when the extra is missing or is not an IMBeanGroup; the !! uses below require it to be
     * set.
     */
    private var mData: IMBeanGroup? = null

    override fun getContentViewId() = R.layout.activity_group_manager_list

    override fun initEventAndData() {}

    override fun initViewClick() {}

    /**
     * The adapter holds this same list, so getGroupMember clears and refills it in place rather
     * than replacing it.
     */
    private val mList = mutableListOf<IMBeanGroupMember>()

    override fun initUI() {
        mData = getExtraData(intent) as? IMBeanGroup
        // The top row shows the current user's remark in this group and their avatar.
        item_owner.setField(
            IMGroupManager.getInstance().getGroupMemberRemark(
                mData?.id!!,
                UserInfoUtils.getInstance().userId!!
            )
        )
        item_owner.setIconUrl(UserInfoUtils.getInstance().userInfo?.userIcon)
        cusActionBar.setMoreVisibility(true)
        cusActionBar.more.setOnClickListener {
            // A missing group falls back to 0, and a zero id skips the launch.
            val id = mData?.id ?: 0
            if (id != 0L)
                startActivity<GroupManagerAuthorityActivity>("extraId" to id)
        }
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        val adapter = object :
            CommonAdapter<IMBeanGroupMember>(mActivity, R.layout.item_group_manager, mList) {
            override fun convert(holder: ViewHolder, t: IMBeanGroupMember, position: Int) {
                val cusContactItem = holder.getView<CusContactItem>(R.id.item_member)
                cusContactItem.setField(t.friendName)
                cusContactItem.setIconUrl(t.userIcon)
                // The remove button only opens a confirmation naming the member; removeManager
                // runs only on confirm.
                holder.setOnClickListener(R.id.tv_remove) {
                    SecondConfirmDialog().setTitle(
                        getString(
                            R.string.im_cancel_group_manger_tip,
                            t.friendName
                        )
                    )
                        .setConfirm(getString(R.string.txt_ok))
                        .setConfirmListener { removeManager(t) }
                        .show(mActivity)
                }
            }

        }
        // The wrapper appends the footer after the last administrator row, and it becomes
        // recyclerView.adapter, so notifyDataSetChanged in getGroupMember goes through it.
        val headerAndFooterWrapper = HeaderAndFooterWrapper<IMBeanGroupMember>(adapter)
        initFooter(headerAndFooterWrapper)
        recyclerView.adapter = headerAndFooterWrapper
    }

    private fun initFooter(headerAndFooterWrapper: HeaderAndFooterWrapper<IMBeanGroupMember>) {
        val inflate =
            LayoutInflater.from(this).inflate(R.layout.footer_add_group_manager, recyclerView, false)
        val btAdd = inflate.findViewById<CusContactItem>(R.id.bt_add)
        val tvPermissions = inflate.findViewById<TextView>(R.id.tv_permissions)
        btAdd.setOnClickListener {
            // The click is ignored unless both the group id and owner are present.
            val id = mData?.id ?: return@setOnClickListener
            val owner = mData?.owner ?: return@setOnClickListener
            // Current administrator ids are joined with commas, so ids 12 and 34 become "12,34".
            AddGroupManagerActivity.goForResult(
                mActivity,
                id,
                owner,
                mList.joinToString(",") { it.id.toString() })
        }
        tvPermissions.setOnClickListener {
            GroupManagerAuthorActivity.go(this)
        }
        headerAndFooterWrapper.addFootView(inflate)
    }

    /**
     * 取消群管理员
     */
    internal fun removeManager(t: IMBeanGroupMember) {
        // Both callbacks below dismiss this dialog, whether the request fails or succeeds.
        ProgressDialog.getInstance().showPro(mActivity)
        // Removes exactly one member, identified by its id.
        IMGroupManager.getInstance().removerManager(
            mData?.id!!,
            listOf(t.id ?: return),
            object : IMDataCallBack<String> {
                override fun onError(errCode: Int, errMsg: String) {
                    ProgressDialog.getInstance().dismiss()
                    ToastUtil.showLong(errMsg)
                }

                override fun onSuccess(obj: String) {
                    ProgressDialog.getInstance().dismiss()
                    ToastUtil.showLong(getString(R.string.im_remove_success))
                    // Posts a group-manager system message built from the removed member's id over
                    // EventBus, then reloads the list from IMGroupManager.
                    EventBusUtils.post(ChatSendMsg(SystemMessageFactory.newGroupManager(SystemMsg.sysGroupManger(t.id.toString(), "1"))?.message!!))
                    getGroupMember()
                }

            })
    }

    /**
     * Reloading on every start picks up changes made on other screens when the user returns here.
     */
    override fun onStart() {
        super.onStart()
        getGroupMember()
    }

    fun getGroupMember() {
        // A null result leaves mList empty, and the adapter is refreshed either way.
        val mangerList = IMGroupManager.getInstance().getMangerList(mData?.id!!)
        mList.clear()
        if (null != mangerList)
            mList.addAll(mangerList)
        recyclerView.adapter?.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored, and only request code 0 triggers a reload.
        if (resultCode != Activity.RESULT_OK)
            return
        when (requestCode) {
            0 -> {
                getGroupMember()
            }
        }
    }
}
