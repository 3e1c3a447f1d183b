/*
 * Lets the user pick contacts to add to an existing group, and acts as the view of
 * AddGroupPresenter. The launching intent carries the group id and a time value. initEventAndData
 * loads the group info and cached member list and passes the members to the inherited contact
 * presenter, whose rows come back through renderContactData. The action bar's more button checks
 * the selection against the group size limit, then shows progress and submits. The presenter
 * replies through one of the render callbacks, most of which dismiss the progress dialog and then
 * finish, show a dialog or keep the screen open.
 */
package com.jallalia.module.im.ui.group.member

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.BarUtils
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraTime
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraTime
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.contact.SideBar3
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.model.SystemMessageFactory
import com.jallalia.module.im.presenter.AddGroupContract
import com.jallalia.module.im.presenter.AddGroupPresenter
import com.jallalia.module.im.ui.group.member.base.SelectContactActivity
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.string
import com.tencent.mars.xlog.Mloger

/**
 * 邀请好友进群
 */
class GroupAddMemberActivity : SelectContactActivity(), AddGroupContract.View {
    override var isPopStyle = false
    companion object{
        /**
         * Request code passed to startActivityForResult, so callers can tell this screen's result
         * apart from others.
         */
        const val REQUEST_ADD_MEMBER = 101
        /**
         * Puts groupId and superGroupTime into the intent and starts for a result, so the
         * RESULT_OK set by the render callbacks reaches the calling activity.
         */
        fun go(activity: Activity,groupId: Long, list: List<IMBeanGroupMember>, superGroupTime: Long=0) {
            val intent = Intent(activity, GroupAddMemberActivity::class.java)
            intent.setExtraId(groupId)
            intent.setExtraTime(superGroupTime)
            activity.startActivityForResult(intent, REQUEST_ADD_MEMBER)
        }
    }
    private lateinit var mAddGroupPresenter: AddGroupPresenter
    private var mList: List<IMBeanGroupMember>?=null
    private var mGroupTime=0L
    private var mGroupInfo: IMBeanGroup?=null
    private var mGroupId: Long?=null
    private var mGroupInviteHintDialog: ConfirmCancelDialog?=null
    private var mGroupInvitedDialog: BaseNiceDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pushes the action bar down by the status bar height so it is not drawn beneath the
        // status bar.
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById<CusActionBar>(R.id.cusActionBar))
    }
    override fun initUI() {
        super.initUI()
        // The safe casts yield null, or 0 for the time, when an extra is missing or has another
        // type.
        mList = intent.getExtraData() as? MutableList<IMBeanGroupMember>
        mGroupId = intent.getExtraId() as? Long
        mGroupTime = intent.getExtraTime() as? Long  ?: 0L
        findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(getString(R.string.bar_title_create_group))

        mAddGroupPresenter = AddGroupPresenter()
        // The view is attached before onCreated so that presenter callbacks always have a view to
        // call.
        mAddGroupPresenter.attachView(this)
        mAddGroupPresenter.onCreated()

    }
    override fun initEventAndData() {

        // Read synchronously and may be null, in which case the size check below falls back to
        // 10000.
        mGroupInfo = IMGroupManager.getInstance().getGroupInfoById(mGroupId)
        mLaunchJob {
            // Inside the coroutine, await suspends until the cached members load, and they replace
            // any list taken from the intent before being passed on.
            mList = IMGroupManager.getInstance().getGroupMemberByCache(mGroupId).await()
            mContactPresenter.getContactList(mList)
        }
    }

    override fun initViewClick() {
        findViewById<CusActionBar>(R.id.cusActionBar).more.setOnClickListener {
            if (mDataSel.size == 0){
                ToastUtil.showShort(getString(R.string.im_select_one_at_least_tip))
                return@setOnClickListener
            }
            // Existing members plus selected contacts, with a missing member list counted as 1;
            // for example 8 members and 3 selections give 11.
            val l = mList?.size ?: 1
            val groupCount = l + mDataSel.size
            var max= 10000
            // Super groups are limited by superMaxNumber and other groups by maxNumber, each
            // defaulting to 10000. With maxNumber 10, the count of 11 above fails and only the
            // limit dialog appears, with nothing submitted.
            if (mGroupInfo?.isSuper == true) {
                max = mGroupInfo?.superMaxNumber ?: 10000
            } else {
                max = mGroupInfo?.maxNumber ?: 10000
            }
            if (groupCount > max) {
                ConfirmDialog().setTitle(getString(R.string.im_group_number_up_limit))
                    .setContent(
                        getString(
                            R.string.im_group_number_limit,
                            max.toString()
                        )
                    )
                    .setConfirm(com.jallalia.lib.R.string.txt_know.string())
                    .setLayoutToBottom(true).show(mActivity)

                return@setOnClickListener
            }
            Mloger.d("========================${mGroupInvitedDialog==null} ${AppUtils.getUniquePsuedoID()}")
            ProgressDialog.getInstance().show(this)
            // The non-null assertion throws if no group id arrived in the intent.
            mAddGroupPresenter.subGroupAddMember(mGroupId!!,mDataSel)
        }
    }

    override fun renderAddSuss(groupId: Long) {
        // The progress dialog is hidden 200 ms later through the view's handler, while the toast,
        // result and finish happen at once.
        findViewById<CusActionBar>(R.id.cusActionBar).more.postDelayed({ ProgressDialog.getInstance().dismiss() }, 200)
        ToastUtil.showShort(Utils.getContext().getString(R.string.im_add_success))
        setResult(Activity.RESULT_OK)
        finish()
    }


    override fun renderAddFail(msg: String, code: Int?, callback: (() -> Unit)?) {
        findViewById<CusActionBar>(R.id.cusActionBar).more.postDelayed({ ProgressDialog.getInstance().dismiss() }, 200)
        // Without a code only the message is toasted and the screen stays open for another try.
        if (code == null) {
            ToastUtil.showShort(msg)
            return
        }

        when (code) {
            // Code 417 shows the message in a dialog whose confirm button closes the screen
            // without setting a result.
            417 -> {
                ConfirmDialog()
                    .setTitle(getString(R.string.im_filter_no_real_name_user))
                    .setContent(msg)
                    .setConfirm(Utils.getContext().getString(R.string.im_i_konw))
                    .setConfirmListener {
                        finish()
                    }.show(this)
            }

            else -> {
                ToastUtil.showShort(msg)
            }
        }

    }

    /**
     * Used when the invitation needs verification. It writes a local system message into the group
     * chat, marks it sent and stores it through createMessage, keeping the returned id as dbId. It
     * then posts the message on the event bus for any subscriber before closing.
     */
    override fun renderAddAuth(msg: String) {
        findViewById<CusActionBar>(R.id.cusActionBar).more.postDelayed({ ProgressDialog.getInstance().dismiss() }, 200)
        ToastUtil.showShort(msg)
        val systemMessageEntity =SystemMessageFactory.newNormal(getString(R.string.group_invite_need_verify)).message
        systemMessageEntity?.chatId = mGroupId!!
        systemMessageEntity?.sendStatus = SendStatus.sendSuss
        systemMessageEntity?.type= IMConversationType.Group
        systemMessageEntity?.dbId = IMManagerExt.getInstance().messageManager.createMessage(systemMessageEntity!!)
        EventBusUtils.post(systemMessageEntity)
        finish()
    }


    override fun renderContactData(datas: List<ContactEntity>,firstGroupPosition:Int) {
        // Both lists are cleared and refilled with the same rows, so repeated calls do not
        // duplicate entries.
        mDatas.clear()
        mDataOld.clear()
        mDataOld.addAll(datas)
        mDatas.addAll(datas)
        //收集分组字母，设置到侧边索引栏
        val letters:MutableList<String> = mutableListOf()
        datas.forEach {
            // Only tag rows with a non-empty letter feed the side index, once each in row order.
            if (it.isTag && it.sortLetters.isNotEmpty())
                letters.add(it.sortLetters)
        }
        findViewById<SideBar3>(R.id.contact_zsidebar).setLetter(letters)
        findViewById<RecyclerView>(R.id.xRecyclerView).adapter?.notifyDataSetChanged()
    }

    /**
     * Progress is dismissed at once and the dialog appears 500 ms later. On confirm, a successful
     * operation sets RESULT_OK and finishes, otherwise uncheck is called and the screen stays
     * open.
     */
    override fun renderAddLimit(groupId: Long,msg: String,opSuccess:Boolean) {
        ProgressDialog.getInstance().dismiss()
        findViewById<CusActionBar>(R.id.cusActionBar).postDelayed({
            ConfirmDialog()
                .setTitle(getString(R.string.im_greoup_op_filter_banned_hint))
                .setContent(msg)
                .setConfirm(Utils.getContext().getString(R.string.im_i_konw))
                .setConfirmListener {
                    if (opSuccess){
                        setResult(Activity.RESULT_OK)
                        finish()
                    }else{
                        uncheck()
                    }
                }.show(mActivity)
        },500)
    }
    /**
     * On confirm, sets RESULT_OK and leaves through onBackPressed.
     */
    override fun renderInviteAuth(msg: String) {
        showGroupInvitedHint(msg){
                setResult(Activity.RESULT_OK)
                onBackPressed()
            }
        }

    private fun showGroupInvitedHint(msg: String,inviteEvent:(() -> Unit)?=null) {
        // The dialog is built only once, so later calls show it again with the first call's
        // message and callback.
        if (mGroupInvitedDialog == null) {
            mGroupInvitedDialog = ConfirmDialog()
                .setTitle(getString(R.string.im_send_group_chat_invite))
                .setContent(msg)
                .setConfirm(Utils.getContext().getString(R.string.im_i_konw))
                .setConfirmListener {
                    inviteEvent?.invoke()
                }.setOutCancel(false)
        }
        mGroupInvitedDialog?.show(supportFragmentManager)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Open dialogs are dismissed and the presenter is released so nothing refers to the
        // destroyed activity.
        mGroupInvitedDialog?.dismiss()
        mGroupInvitedDialog = null

        mGroupInviteHintDialog?.dismiss()
        mGroupInviteHintDialog = null
        mAddGroupPresenter.onDestroy()
    }
}
