/*
 * Lets the user pick contacts as recipients for a group send, then opens GroupSendActivity with
 * their joined names and ids. It builds on SelectMemberActivity's lists: mDatas holds the rows on
 * screen, mDataOld a second copy of the loaded contacts, and mDataSel the picked ones, redrawn
 * through mAdapter and mAdapterSel. A ContactPresenter created in initUI loads contacts in
 * initEventAndData and returns them through renderContactData, so initUI must run first. The
 * select-all row, row taps and search changes each keep the select-all check, the confirm count
 * and the 200-recipient cap in step.
 */
package com.jallalia.im.group_assistant.ui

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.group_assistant.bean.BeanCloseSelect
import com.jallalia.im.widgets.CusContactItem
import com.jallalia.im.widgets.presenter.ContactContract
import com.jallalia.im.widgets.presenter.ContactPresenter
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.module.im.ui.group.member.base.SelectMemberActivity
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals

class SelectGroupSendActivity : SelectMemberActivity(), ContactContract.View {
    companion object {
        fun go(activity: Activity) {
            AnkoInternals.internalStartActivity(activity, SelectGroupSendActivity::class.java, arrayOf())
        }
    }

    lateinit var cus_all: CusContactItem
    private lateinit var mContactPresenter: ContactPresenter
    lateinit var et_search: EditText
    lateinit var cusActionBar: CusActionBar
    lateinit var tv_manage_tag: TextView
    override fun getContentViewId(): Int {
        return R.layout.activity_group_add_member
    }

    override fun initUI() {
        // Registration is paired with the unregister in onDestroy, so a BeanCloseSelect posted
        // while the screen is alive reaches onMessageEvent.
        EventBusUtils.register(this)
        cus_all = findViewById<CusContactItem>(R.id.cus_all)
        et_search = findViewById<EditText>(R.id.et_search)
        cusActionBar = findViewById<CusActionBar>(R.id.cusActionBar)
        tv_manage_tag=findViewById<TextView>(R.id.tv_manage_tag)
        super.initUI()

        cusActionBar.setTitleText(R.string.im_gs_select_friends)
        et_search.hint = StringUtils.getString(R.string.txt_search)

        mContactPresenter = ContactPresenter()
        mContactPresenter.attachView(this)
        mContactPresenter.onCreated()
        cus_all.visible()
        cus_all.setIcon(R.drawable.icon_select_all_member)
        tv_manage_tag.gone()
        cus_all.setCheckVisibility(View.VISIBLE)
        cus_all.setField(this.getString(R.string.im_group_send_all))
        cus_all.setEnabled(true)
        cus_all.setOnClickListener {
            //选中全部时超过isLimitNumber会提示，但仍全部选中
            val isCheck = !cus_all.check.isChecked
            // Selecting all over the cap only warns and still selects everything; for 250 contacts
            // all 250 are picked and the confirm handler later refuses to continue.
            if (isCheck && mDatas.size > isLimitNumber()) {
                showLimitDialog()
            }
            cus_all.check.setChecked(isCheck)
            if (cus_all.check.isChecked) {
                for (checkItem in mDatas) {
                    checkItem.check = true
                }
                mDataSel.clear()
                // distinctBy keeps one entry per friendId, so rows with friendIds 1, 1 and 2 give
                // two selections.
                mDataSel.addAll(mDatas.distinctBy { it.friendId })

            } else {
                for (checkItem in mDatas) {
                    checkItem.check = false
                }
                // Clearing also unchecks the rows in mDataOld, so rows outside the current mDatas
                // lose their check too.
                for (checkItem in mDataOld) {
                    checkItem.check = false
                }
                mDataSel.clear()
            }
            mAdapter.notifyDataSetChanged()
            setSelRecyWidth()
            mAdapterSel.notifyDataSetChanged()
            val tvConfirm: TextView = cusActionBar.more
            tvConfirm.isEnabled = mDataSel.size > 0
            // The confirm label carries the count only when something is selected, for example the
            // completed text followed by "(3)".
            tvConfirm.text =
                if (mDataSel.size > 0) Utils.getContext().getString(R.string.im_completed) + "(" + mDataSel.size + ")" else Utils.getContext().getString(R.string.im_completed)

        }
    }

    override fun initViewClick() {
        super.initViewClick()
        cusActionBar.more.setOnClickListener {
            Mloger.e("-------------mDataSel.size==>${mDataSel.size}")
            // With nothing selected, confirm just closes the screen; over the cap it shows the
            // dialog instead of moving on.
            if (mDataSel.size == 0) {
                finish()
            } else if (mDataSel.size > isLimitNumber()) {
                showLimitDialog()
            } else {
                mLaunchJob(mDefault) {
                    // Names are joined with "、" and ids with commas, so ids 5 and 9 give "5,9";
                    // the strings are built on the default dispatcher and the next screen is
                    // opened on the main one.
                    var nameSb= mDataSel.joinToString("、") {it.getFriendName() }
                    var idSb=mDataSel.joinToString(",") {it.friendId.toString() }
                    mLaunchJob(mMain) {
                        GroupSendActivity.go(
                            mActivity,
                            nameSb,
                            idSb
                        )
                    }
                }
            }
        }
        mAdapter.setOnItemClickListener({ view, holder, position ->
            if (position < 0) return@setOnItemClickListener
            val checkItem = mDatas[position]
            //选中时已选数量达到isLimitNumber，则提示并不再选中
            val isCheck = !checkItem.check
            // This uses >= where select-all uses >, so with 200 already picked the next pick is
            // refused and nothing changes.
            if (isCheck && mDataSel.size >= isLimitNumber()) {
                showLimitDialog()
                return@setOnItemClickListener
            }
            checkItem.check = isCheck
            // Every row sharing the tapped friendId takes the same check state, so a contact shown
            // twice stays consistent.
            mDatas.forEach { item ->
                if (checkItem.friendId == item.friendId) {
                    item.check = checkItem.check
                }
            }
            mAdapter.notifyDataSetChanged()
            // Dropping all entries with this friendId before adding keeps at most one selection
            // per contact.
            mDataSel.removeAll { it.friendId == checkItem.friendId }
            if (checkItem.check) {
                mDataSel.add(checkItem)
            } else {
                mDataSel.remove(checkItem)
            }
            setOldDataSel(checkItem)
            setSelRecyWidth()
            mAdapterSel.notifyDataSetChanged()
            //回调
            onSingleSelect(checkItem)
            // The search field's left icon is hidden while anything is selected and restored at
            // its intrinsic size once the selection empties, unless the base class reports
            // otherwise.
            if (!getSearchIconUntilVisible()) {
                if (mDataSel.isNotEmpty()) {
                    et_search.setCompoundDrawables(null, null, null, null)
                } else {
                    val drawable: Drawable? = ContextCompat.getDrawable(this, R.drawable.icon_search)
                    drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                    et_search.setCompoundDrawables(drawable, null, null, null);//只放左边
                }
            }
            val tvConfirm: TextView = cusActionBar.more
            tvConfirm.isEnabled = mDataSel.size > 0
            if (isCompleteCountChange()) {
                tvConfirm.text =
                    if (mDataSel.size > 0) Utils.getContext().getString(R.string.im_completed) + "(" + mDataSel.size + ")" else Utils.getContext().getString(R.string.im_completed)
            }
            // Select-all is checked only when no row in mDatas lacks a matching friendId in
            // mDataSel; an empty mDatas finds nothing and so counts as checked.
            cus_all.check.setChecked(mDatas.find { itemAll -> !mDataSel.any { it.friendId == itemAll.friendId } } == null)
        })
    }

    override fun initEventAndData() {
        mContactPresenter.getContactList(null, null, false, false, false)
    }

    /**
     * Both lists are replaced with the loaded contacts; with none, the empty page shows and the
     * select-all row is hidden.
     */
    override fun renderContactData(datas: MutableList<ContactEntity>, count: Int) {
        mDatas.clear()
        mDataOld.clear()
        mDataOld.addAll(datas)
        mDatas.addAll(datas)
        setLetter(datas)
        mAdapter.notifyDataSetChanged()
        if (mDatas.isEmpty()) {
            mLoadView.setImageEmpty(R.drawable.defaultpage_nomember1, getString(R.string.im_group_send_nomenber))
            mLoadView.showEmpty()
            cus_all.gone()
        } else {
            cus_all.visible()
        }
    }

    override fun onDestroy() {
        // The presenter is torn down before unregistering and before the base class's own cleanup.
        mContactPresenter.onDestroy()
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    override fun isLimitNumber() = 200

    /**
     * Shows the cap warning as a bottom dialog whose single button dismisses it, allowing state
     * loss so it can close after the activity state is saved.
     */
    override fun showLimitDialog() {
        val holderView: BaseNiceDialog = NiceDialog().setLayoutId(R.layout.dialog_secret_verification)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder?, dialog: BaseNiceDialog?) {
                    holder?.getView<TextView>(R.id.tv_title)?.setText(R.string.im_group_send_limit_title)
                    holder?.getView<TextView>(R.id.tv_hint)?.setText(R.string.im_group_send_limit_content)
                    holder?.getView<TextView>(R.id.tv_agree)?.setText(R.string.txt_know)
                    holder?.setOnClickListener(R.id.tv_agree) { dialog?.dismissAllowingStateLoss() }
                }
            }).setShowBottom(true)
        holderView.show(mActivity)
    }

    /**
     * Delivered on the main thread, so finish runs there whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onMessageEvent(data: BeanCloseSelect) {
        finish()
    }

    //监听输入的文字
    override fun searchChange() {
        super.searchChange()
        // An empty keyword restores the select-all row if contacts exist and recomputes its check
        // against mDataSel. A non-empty keyword hides the row and switches the empty page to the
        // no-results image.
        if (searchItemDelegate.keyWord.isNullOrEmpty()) {
            if (mDatas.isEmpty()) {
                cus_all.gone()
            } else {
                cus_all.visible()
            }
            mLoadView.setImageEmpty(R.drawable.defaultpage_nomember1, getString(R.string.im_group_send_nomenber))
            cus_all.check.setChecked(mDatas.find { item -> !mDataSel.any { it.friendId == item.friendId } } == null)
        } else {
            mLoadView.setImageEmpty(R.drawable.defaultpage_nosearch, getString(R.string.no_search_result))
            cus_all.gone()
        }
    }
    override fun isUmengStatistics(): Boolean {
        return true
    }
}
