/*
 * Lets the user pick contacts and create a group chat from them, on top of SelectMemberActivity's
 * list and selection state (mDatas, mDataOld, mDataSel, mAdapter). initUI creates two presenters:
 * ContactPresenter fills the list, and AddGroupPresenter sends the create request. Both presenters
 * are released in onDestroy. The action bar's "more" button checks the selection, shows a progress
 * dialog and submits it. The presenter then calls back one render method, which either opens the
 * new group's chat or shows a dialog chosen by the result code.
 */
package com.jallalia.module.im.ui.group.member

import android.content.Context
import android.os.Bundle
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.widgets.presenter.ContactContract
import com.jallalia.im.widgets.presenter.ContactPresenter
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.show
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.presenter.AddGroupContract
import com.jallalia.module.im.presenter.AddGroupPresenter
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.ui.group.member.base.SelectMemberActivity
import com.jallalia.utlis.ToastUtil

import org.jetbrains.anko.startActivity

/**
 * 创建群组界面
 *
 */
class CreateGroupActivity : SelectMemberActivity(), ContactContract.View, AddGroupContract.View {

    /**
     * Set up in initUI. initEventAndData calls getContactList on it, so initUI must run before
     * initEventAndData, or the lateinit access throws.
     */
    private lateinit var mContactPresenter: ContactPresenter
    private lateinit var mAddGroupPresenter: AddGroupPresenter

    /**
     * Read from the intent's extra id by a safe cast, so a missing or non-Long extra leaves it
     * null. When it is set, one selected contact is enough instead of two, and it is passed to
     * both the contact query and the create request.
     */
    private var hasContactId: Long? = null

    override var isPopStyle: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById<CusActionBar>(R.id.cusActionBar))
    }

    override fun initUI() {
        super.initUI()
        findViewById<EditText>(R.id.et_search).hint = StringUtils.getString(R.string.im_find_contact_man)
        mContactPresenter = ContactPresenter()
        mContactPresenter.attachView(this)
        mContactPresenter.onCreated()
        mAddGroupPresenter = AddGroupPresenter()
        mAddGroupPresenter.attachView(this)
        mAddGroupPresenter.onCreated()
    }

    /**
     * Comes from the intent's extra value. A missing or non-String value becomes an empty string,
     * which is still passed to subCreateGroup2130.
     */
    private var mGroupName = ""

    override fun initEventAndData() {
        mGroupName = intent.getExtraValue() as? String ?: ""
        hasContactId = intent.getExtraId() as? Long
        mContactPresenter.getContactList(null, hasContactId)
    }

    override fun initViewClick() {
        findViewById<CusActionBar>(R.id.cusActionBar).more.setOnClickListener {
            // The minimum selection depends on hasContactId. For example, with hasContactId null
            // and one contact selected, only the toast shows. With hasContactId 5 and one contact
            // selected, the request is sent.
            if (((hasContactId == null && mDataSel.size < 2) || // 创建群聊
                    (hasContactId != null && mDataSel.size == 0))
            ) {
                ToastUtil.showShort(StringUtils.getString(R.string.im_last_two_one))
            } else {
                ProgressDialog.getInstance().showPro(mActivity)
                mAddGroupPresenter.subCreateGroup2130(mDataSel, hasContactId, mGroupName)
            }
        }
        findViewById<CusActionBar>(R.id.cusActionBar).title.text = getString(R.string.im_create_group_chat)
    }

    /**
     * The same entries go into both the shown list and mDataOld. setLetter runs before the adapter
     * refresh, and the empty view appears only when nothing came back.
     */
    override fun renderContactData(datas: List<ContactEntity>, type: Int) {
        mDatas.clear()
        mDataOld.clear()
        mDataOld.addAll(datas)
        mDatas.addAll(datas)
        setLetter(datas)
        mAdapter.notifyDataSetChanged()
        if (mDatas.isEmpty()) {
            mLoadView.showEmpty()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mContactPresenter.onDestroy()
        mAddGroupPresenter.onDestroy()
    }

    override fun renderAddFail(msg: String, code: Int?, lambda: (() -> Unit)?) {
        // The progress dialog closes 300 ms later, while the dialogs below open at once.
        findViewById<RecyclerView>(R.id.xRecyclerView).postDelayed({
            ProgressDialog.getInstance().dismiss()
        }, 300)
        // A null code, or any code not listed here, falls through to a plain toast of msg.
        when (code) {
            //创建群聊失败
            417 -> {
                // Whether a lambda was given picks both the dialog title and whether confirming
                // runs it.
                if (lambda == null) {
                    ConfirmDialog().setTitle(
                        StringUtils.getString(R.string.im_create_group_chat_failed)
                    ).setContent(msg).setConfirm(StringUtils.getString(R.string.im_i_konw)).show(this)
                } else {
                    ConfirmDialog().setTitle(StringUtils.getString(R.string.im_filter_no_real_name_user)).setContent(msg)
                        .setConfirm(StringUtils.getString(R.string.im_i_konw)).setConfirmListener {
                            lambda.invoke()
                        }.show(this)
                }
            }
            //包含没有实名的人不能创建群聊
            302 -> {
                // This is the only branch that offers a path out: confirming opens the real-name
                // verification screen.
                ConfirmCancelDialog().setTitle(
                    StringUtils.getString(R.string.im_not_real_name_auth_hint))
                    .setContent(msg).setConfirm(StringUtils.getString(R.string.im_go_verify_real_name)).setConfirmListener {
                        AroUtils.goRealAuthActivity()
                    }.show(this)
            }
            // Here the server message becomes the dialog title and there is no body.
            301 -> ConfirmDialog().setTitle(msg).setConfirm(StringUtils.getString(R.string.im_i_konw)).show(
                this
            )
            303 -> ConfirmDialog().setTitle(StringUtils.getString(R.string.im_not_real_name_auth_hint))
                .setContent(msg).setConfirm(StringUtils.getString(R.string.im_i_konw)).show(this)
            600 -> ConfirmDialog().setTitle(StringUtils.getString(R.string.im_not_real_name_auth_hint))
                .setContent(msg).setConfirm(StringUtils.getString(R.string.im_i_konw)).show(this)
            else -> ToastUtil.showShort(msg)
        }
    }

    override fun renderAddSuss(groupId: Long) {
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showShort(StringUtils.getString(R.string.im_group_create_succ))
        createSuss(groupId)
    }

    /**
     * Closes the progress dialog first, then shows the notice 500 ms later. On confirm, r decides
     * the outcome: true opens the chat as on success, false calls uncheck.
     */
    override fun renderAddLimit(groupId: Long, msg: String, r: Boolean) {
        ProgressDialog.getInstance().dismiss()
        findViewById<CusActionBar>(R.id.cusActionBar).postDelayed({
            ConfirmDialog().setTitle(StringUtils.getString(R.string.im_greoup_op_filter_banned_hint))
                .setContent(msg).setConfirm(StringUtils.getString(R.string.im_i_konw))
                .setConfirmListener {
                    if (r) createSuss(groupId) else uncheck()
                }.setOutCancel(false).show(mActivity)
        }, 500)
    }

    /**
     * After 500 ms, opens ChatActivity with extraId set to the group id and extraType set to
     * Group. It then finishes this screen, so going back skips the selection list.
     */
    fun createSuss(groupId: Long) {
        findViewById<RecyclerView>(R.id.xRecyclerView).postDelayed({
            startActivity<ChatActivity>(
                "extraId" to groupId, "extraType" to IMConversationType.Group
            )
            finish()
        }, 500)
    }

    override fun renderAddFailWithDialog(msg: String) {
        findViewById<RecyclerView>(R.id.xRecyclerView).postDelayed({
            ProgressDialog.getInstance().dismiss()
        }, 300)
        ConfirmDialog().setTitle(StringUtils.getString(R.string.im_create_group_chat_failed))
            .setContent(msg).setConfirm(StringUtils.getString(R.string.im_i_konw)).show(this)
    }

    /**
     * groupId is not used here; the user sees the same dialog as renderAddFailWithDialog.
     */
    override fun renderCreateFailWithDialog(groupId: Long, msg: String) {
        renderAddFailWithDialog(msg)
    }

    companion object {
        /**
         * Starts this screen with friendId under extraId and groupName under extraValue. Both
         * default to null, which means a plain group creation with no preset contact or name.
         */
        fun go(context: Context, friendId: Long? = null, groupName: String? = null) {
            context.startActivity<CreateGroupActivity>(
                "extraId" to friendId, "extraValue" to groupName
            )
        }
    }

}
