/*
 * Lets the user pick contacts to forward a message to, on top of the list, search and selection
 * handling that SelectMemberActivity supplies. ContactPresenter loads the contacts and hands them
 * back through renderContactData, which fills mDatas and mDataOld and the letter side bar. The
 * action bar's more button drives what follows: one selected contact is forwarded to directly,
 * while two or more go to AddGroupPresenter to create a group, and its callbacks either forward to
 * the new group or show a dialog chosen by error code. mType picks ForwardingUtils2 when it equals
 * 2 and ForwardingUtils otherwise.
 */
package com.jallalia.module.im.ui.contact

import com.alibaba.android.arouter.facade.annotation.Route
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.widgets.presenter.ContactContract
import com.jallalia.im.widgets.presenter.ContactPresenter
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.extraType
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.show
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.contact.SideBar3
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.SelectContactTopDelagate
import com.jallalia.module.im.presenter.AddGroupContract
import com.jallalia.module.im.presenter.AddGroupPresenter
import com.jallalia.module.im.ui.group.member.base.SelectMemberActivity
import com.jallalia.module.im.utils.ForwardingUtils
import com.jallalia.module.im.utils.ForwardingUtils2

@Route(path = "/im/select_contacts")
class NewSelectContactActivity : SelectMemberActivity(), ContactContract.View, AddGroupContract.View {

    /**
     * Stays null when the intent extra is not an Int, and null is not 2, so that case forwards
     * through ForwardingUtils.
     */
    private var mType: Int? = null
    private lateinit var mContactPresenter: ContactPresenter
    private lateinit var mAddGroupPresenter: AddGroupPresenter

    override fun initUI() {
        // Read before super.initUI() runs, so overrides such as getExpandItemDelegate already see
        // it if the base setup calls them.
        mType = intent.extraType as? Int
        super.initUI()

        findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(getString(R.string.im_select_single_chat))
        findViewById<EditText>(R.id.et_search).hint = StringUtils.getString(R.string.im_find_contact_man)
        findViewById<RecyclerView>(R.id.rlv_select).gone()
        // Both presenters are lateinit, so they have to be built here before initEventAndData or
        // any click uses them; each is attached to this activity before onCreated.
        mContactPresenter = ContactPresenter()
            .apply {
                attachView(this@NewSelectContactActivity)
                onCreated()
            }
        mAddGroupPresenter = AddGroupPresenter()
            .apply {
                attachView(this@NewSelectContactActivity)
                onCreated()
            }
    }

    override fun initEventAndData() {
        // The result comes back asynchronously through renderContactData.
        mContactPresenter.getContactList()
    }

    override fun onDestroy() {
        super.onDestroy()
        mAddGroupPresenter.onDestroy()
    }

    override fun renderContactData(datas: MutableList<ContactEntity>, count: Int) {
        // Both lists are cleared first, so a repeated load replaces the contacts instead of
        // appending them.
        mDatas.clear()
        mDataOld.clear()
        val letters = mutableListOf<String>()
        datas.forEach {
            // Only tag entries with a non-empty sortLetters add a letter, in list order, and
            // repeats are passed on unchanged.
            if (it.isTag && it.sortLetters.isNotEmpty()) {
                letters.add(it.sortLetters)
            }
        }
        findViewById<SideBar3>(R.id.contact_zsidebar).setLetter(letters)
        // The header row goes only into mDatas at index 0, so mDataOld holds just the loaded
        // contacts; with 20 contacts, mDatas has 21 items and mDataOld has 20.
        val headItemContact = getHeadItemContact()
        headItemContact?.let {
            mDatas.add(0, it)
        }
        mDatas.addAll(datas)
        mDataOld.addAll(datas)
        findViewById<RecyclerView>(R.id.xRecyclerView).adapter?.notifyDataSetChanged()
    }

    // Header row that leads to group chat selection
    override fun getHeadItemContact(): ContactEntity {
        // The sortLetters value is a single space, so it is not empty, but renderContactData
        // collects letters only from the loaded list, so this row never adds a side bar letter.
        return ContactEntity()
            .apply {
                sortLetters = " "
                remark = getString(R.string.im_select_group_chat)
                type = 3
            }
    }

    /**
     * The delegate gets mType as it stands at call time, which can be null.
     */
    override fun getExpandItemDelegate(): SelectContactTopDelagate {
        return SelectContactTopDelagate(
            mActivity,
            mType
        )
    }

    override fun initViewClick() {
        findViewById<CusActionBar>(R.id.cusActionBar).more.setOnClickListener {
            // Two or more selections create a group, exactly one forwards as a single chat, and an
            // empty selection does nothing.
            if (mDataSel.size >= 2) {
                // When prohibition is set, the click is dropped before any progress dialog opens,
                // so no dismissal is needed.
                if (ProhibitionUtils.prohibition)
                    return@setOnClickListener
                // This dialog stays up until one of the render callbacks below dismisses it.
                ProgressDialog.instance.showPro(mActivity)
                mAddGroupPresenter.subCreateGroup2130(mDataSel)
            } else if (mDataSel.size == 1) {
                //单聊
                //去除重复
                val set = HashSet<Long?>()
                // HashSet.add returns false for a friendId it has already seen, so only the first
                // entry per friendId is kept; friendIds [5, 5] would leave one entry.
                val newList: MutableList<ContactEntity?> = ArrayList()
                for (cd in mDataSel) {
                    if (set.add(cd.friendId)) {
                        newList.add(cd)
                    }
                }

                if (mType != 2) {
                    val targets = mutableListOf<ForwardingUtils.ForwardContact>()
                    for (cd in newList) {
                        // Only entries whose check flag is set become targets, and an empty target
                        // list shows a toast and stops before forwarding.
                        if (cd!!.check) {
                            targets.add(
                                ForwardingUtils.ForwardContact(
                                    cd.friendId,
                                    cd.remark,
                                    cd.icon,
                                    IMConversationType.Single
                                )
                            )
                        }
                    }
                    if (targets.size == 0) {
                        ToastUtil.showShort(getString(R.string.im_select_froward_target))

                        return@setOnClickListener
                    }
                    ForwardingUtils.getInstance().forwardMsg(mActivity, targets)
                }else{
                    val targets = mutableListOf<ForwardingUtils2.ForwardContact>()
                    for (cd in newList) {
                        // Same filtering as the other branch, but it builds ForwardingUtils2
                        // targets for mType 2.
                        if (cd!!.check) {
                            targets.add(
                                ForwardingUtils2.ForwardContact(
                                    cd.friendId,
                                    cd.remark,
                                    cd.icon,
                                    IMConversationType.Single
                                )
                            )
                        }
                    }
                    if (targets.size == 0) {
                        ToastUtil.showShort(getString(R.string.im_select_froward_target))
                        return@setOnClickListener
                    }
                    ForwardingUtils2.getInstance().forwardMsg(mActivity, targets)
                }
            }
        }
    }

    /**
     * Success closes the progress dialog and shows a toast, then createSuss forwards to the new
     * group.
     */
    override fun renderAddSuss(groupId: Long) {
        ProgressDialog.instance.dismiss()
        com.jallalia.utlis.ToastUtil.showShort(StringUtils.getString(R.string.im_group_create_succ))
        createSuss(groupId)
    }

    override fun renderAddFail(msg: String, code: Int?, callBack: ((() -> Unit)?)) {
        // The progress dialog closes 300 ms later while the matching dialog or toast below shows
        // at once.
        findViewById<RecyclerView>(R.id.xRecyclerView).postDelayed({ ProgressDialog.instance.dismiss() }, 300)
        when (code) {
            417 -> {
                // With no callback, code 417 is a plain failure notice; with one, the dialog is
                // titled about filtering users without real-name verification, and its confirm
                // button runs the callback.
                if (callBack == null) {
                    ConfirmDialog()
                        .setTitle(StringUtils.getString(R.string.im_create_group_chat_failed))
                        .setContent(msg)
                        .setConfirm(StringUtils.getString(R.string.im_i_konw))
                        .show(this)
                } else {
                    ConfirmDialog()
                        .setTitle(StringUtils.getString(R.string.im_filter_no_real_name_user))
                        .setContent(msg)
                        .setConfirm(StringUtils.getString(R.string.im_i_konw))
                        .setConfirmListener {
                            callBack.invoke()
                        }
                        .show(this)
                }
            }
            // Codes 303 and 600 show the same information dialog, with no action on confirm.
            303, 600 -> {

                ConfirmDialog()
                    .setTitle(StringUtils.getString(R.string.im_not_real_name_auth_hint))
                    .setContent(msg)
                    .setConfirm(StringUtils.getString(R.string.im_i_konw))
                    .show(this)

            }

            // Only 302 offers a confirm action that opens real-name verification through AroUtils.
            302 -> {
                ConfirmCancelDialog()
                    .setTitle(StringUtils.getString(R.string.im_not_real_name_auth_hint))
                    .setContent(msg)
                    .setConfirm(StringUtils.getString(R.string.im_go_verify_real_name))
                    .setConfirmListener {
                        AroUtils.goRealAuthActivity()
                    }
                    .show(this)

            }

            // Here msg becomes the title and there is no body text.
            301 -> {
                ConfirmDialog()
                    .setTitle(msg)
                    .setConfirm(StringUtils.getString(R.string.im_i_konw))
                    .show(this)

            }
            else -> {
                // Any other code, including null, only shows a toast.
                com.jallalia.utlis.ToastUtil.showShort(msg)
            }
        }
    }


    override fun renderCreateFailWithDialog(userIds: Long, msg: String) {
        // The progress dismissal and the failure dialog both wait 300 ms, so the dialog appears
        // after the progress dialog closes.
        findViewById<CusActionBar>(R.id.cusActionBar).postDelayed({
            ProgressDialog.instance.dismiss()
            ConfirmDialog()
                .setTitle(StringUtils.getString(R.string.im_create_group_chat_failed))
                .setContent(msg)
                .setConfirm(StringUtils.getString(R.string.im_i_konw))
                .show(this)
        }, 300)

    }

    override fun renderAddFailWithDialog(msg: String) {
        // Unlike renderCreateFailWithDialog, only the dismissal is delayed and the dialog opens at
        // once.
        findViewById<RecyclerView>(R.id.xRecyclerView).postDelayed({ ProgressDialog.instance.dismiss() }, 300)
        ConfirmDialog()
            .setTitle(StringUtils.getString(R.string.im_create_group_chat_failed))
            .setContent(msg)
            .setConfirm(StringUtils.getString(R.string.im_i_konw))
            .show(this)
    }

    /**
     * This and the next three overrides only delegate to SelectMemberActivity.
     */
    override fun renderMemberLimit(msg: String) {
        super.renderMemberLimit(msg)
    }

    override fun renderInviteAuth(msg: String) {
        super.renderInviteAuth(msg)
    }

    override fun renderAddAuth(msg: String) {
        super.renderAddAuth(msg)
    }

    override fun renderAddHav(msg: String) {
        super.renderAddHav(msg)
    }

    override fun renderAddLimit(groupId: Long, msg: String, opSuccess: Boolean) {
        // The progress dialog closes now, and the dialog opens 500 ms later and cannot be
        // dismissed by touching outside it, so confirming is the only way out.
        ProgressDialog.instance.dismiss()
        findViewById<CusActionBar>(R.id.cusActionBar).postDelayed({
            ConfirmDialog()
                .setTitle(StringUtils.getString(R.string.im_greoup_op_filter_banned_hint))
                .setContent(msg)
                .setConfirm(StringUtils.getString(R.string.im_i_konw))
                .setConfirmListener {
                    // If the operation still succeeded, confirming forwards to the group;
                    // otherwise uncheck() from the base class runs.
                    if (opSuccess) createSuss(groupId) else {
                        uncheck()
                    }
                }
                .setOutCancel(false)
                .show(mActivity)
        }, 500)
    }

    override fun unCkeckResult() {
        // Performing the click reruns the more-button handler from initViewClick against the
        // current mDataSel, so the choice between group and single chat is made again.
        findViewById<CusActionBar>(R.id.cusActionBar).more.performClick()
    }


    fun createSuss(groupId: Long) {
        // Waits 500 ms, then forwards to the new group; its name comes from the local group record
        // by id, or an empty string when none is found, and the icon is always empty.
        findViewById<RecyclerView>(R.id.xRecyclerView).postDelayed({
            if (mType != 2) {
                ForwardingUtils.getInstance().forwardMsg(
                    mActivity,
                    mutableListOf(
                        ForwardingUtils.ForwardContact(
                            groupId,
                            IMManagerExt.getInstance().groupManager.getGroupDBById(groupId)?.getGroupName()
                                ?: "",
                            "",
                            IMConversationType.Group
                        )
                    )
                )
            } else {
                ForwardingUtils2.getInstance().forwardMsg(
                    mActivity,
                    mutableListOf(
                        ForwardingUtils2.ForwardContact(
                            groupId,
                            IMManagerExt.getInstance().groupManager.getGroupDBById(groupId)?.getGroupName()
                                ?: "",
                            "",
                            IMConversationType.Group
                        )
                    )
                )
            }
        }, 500)
    }

    /**
     * Always true for this screen.
     */
    override fun getSearchIconUntilVisible(): Boolean {
        return true
    }
}
