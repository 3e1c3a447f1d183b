/*
 * Lets the user pick contacts and forward to them from a popup screen. initEventAndData asks the
 * presenter for the contact list, and the presenter hands it to renderContactData. That method
 * keeps the full list in mDataOld and shows the same entries in mDatas, behind a fixed "select
 * group chat" row. Typing in the search field rebuilds mDatas from mDataOld and recomputes the
 * letter headers and the side bar index. Row taps toggle check flags and copy them back to
 * mDataOld, so selections survive filtering. The action bar's extra button then forwards every
 * checked contact through one of two forwarding helpers, chosen by the intent's type extra.
 */
package com.jallalia.module.im.ui.contact

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.widgets.ContactAdapter
import com.jallalia.im.widgets.presenter.ContactContract
import com.jallalia.im.widgets.presenter.ContactPresenter
import com.jallalia.lib.base.BaseMVPPopupActivity
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.contact.SideBar3
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.SelectContactTopDelagate
import com.jallalia.module.im.dapter.search.ContactSearchItemDelegate
import com.jallalia.module.im.utils.ForwardingUtils
import com.jallalia.module.im.utils.ForwardingUtils2
import com.jallalia.utlis.DensityUtil
import com.tencent.mars.xlog.Mloger

@RequiresPresenter(ContactPresenter::class)
class SelectContactActivity : BaseMVPPopupActivity<ContactPresenter>(), ContactContract.View,
    TextWatcher {

    override fun getContentViewId(): Int {
        return R.layout.activity_create_group_chat
    }

    /**
     * Read from the intent in initUI; the value 2 selects ForwardingUtils2, and any other value,
     * including null, selects ForwardingUtils.
     */
    private var mType: Int? = null

    private lateinit var searchItemDelegate: ContactSearchItemDelegate
    private var mAdapter: ContactAdapter? = null
    /**
     * Rows currently shown by the adapter. It is rebuilt by renderContactData and searchFriends,
     * and its index 0 is the select-group row whenever it is non-empty.
     */
    var mDatas: MutableList<ContactEntity> = mutableListOf()
    /**
     * Unfiltered list from the presenter, without the select-group row. It is the source for every
     * search and for the final forward.
     */
    var mDataOld: MutableList<ContactEntity> = mutableListOf()

    override fun afterTextChanged(s: Editable?) {
        val key = s.toString().trim()
        searchFriends(key)
    }

    /**
     * Clears mDatas without reapplying the current search text, so a reload shows the whole list.
     * The isTag flags are taken as delivered here and are recomputed only in searchFriends.
     */
    override fun renderContactData(datas: MutableList<ContactEntity>, count: Int) {
        mDatas.clear()
        mDataOld.clear()
        mDataOld.addAll(datas)
        val letterList: MutableList<String> = mutableListOf()
        for (data in datas) {
            if (data.isTag && data.sortLetters.isNotEmpty()) {
                letterList.add(data.sortLetters)
            }
        }
        findViewById<SideBar3>(R.id.contact_zsidebar).setLetter(letterList)
        // The select-group row goes into mDatas only, never mDataOld, so it can never be among the
        // forwarded contacts.
        mDatas.add(0,getSelectGroup())
        mDatas.addAll(datas)
        findViewById<RecyclerView>(R.id.xRecyclerView).adapter?.notifyDataSetChanged()
    }

    private fun getSelectGroup(): ContactEntity {
        return ContactEntity(remark = getString(R.string.im_select_group_chat), sortLetters = " ", type = 3)
    }

    override fun initEventAndData() {
        presenter.getContactList()
    }

    override fun initUI() {
        // Must run before initRecyclerView, because the top row delegate is built with mType.
        mType = intent.getExtraType() as? Int

        findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(getString(R.string.im_select_single_chat))
        findViewById<CusActionBar>(R.id.cusActionBar).setBackDrawable(0)
        findViewById<CusActionBar>(R.id.cusActionBar).setBackText(getString(R.string.base_cancel))

        findViewById<EditText>(R.id.et_search).addTextChangedListener(this)
        initRecyclerView()

        findViewById<CusActionBar>(R.id.cusActionBar).more.apply {
            (this.layoutParams as ConstraintLayout.LayoutParams).apply {
                height = DensityUtil.dp2px(getMActivity(), 32)
                val mg = DensityUtil.dp2px(getMActivity(), 16)
                constrainedHeight = true
                rightMargin = mg
            }
            setPadding(
                DensityUtil.dp2px(getMActivity(), 14),
                0,
                DensityUtil.dp2px(getMActivity(), 14),
                0
            )
            marqueeRepeatLimit
            textSize = 14f
            setTextColor(ContextCompat.getColor(getMActivity(), R.color.white))
            setBackgroundResource(R.drawable.app_btn_bg)
            // Reads mDataOld rather than mDatas, so contacts checked earlier but hidden by the
            // current search are still forwarded.
            setOnClickListener {
                // 先按 friendId 去重
                val result = mDataOld.distinctBy { it.friendId }

                if (mType != null && mType == 2) {
                    val forwardUsers =
                        ArrayList<ForwardingUtils2.ForwardContact>()
                    result.forEach {
                        if (it.check) {
                            forwardUsers.add(ForwardingUtils2.ForwardContact(it.friendId, it.remark, it.icon, IMConversationType.Single))
                        }
                    }
                    // If nothing is checked, a toast is shown and no forwarding helper is called.
                    if (forwardUsers.size == 0) {
                        ToastUtil.showShort(getString(R.string.im_select_froward_target))
                        return@setOnClickListener
                    }
                    ForwardingUtils2.getInstance()
                        .forwardMsg(getMActivity(), forwardUsers)
                } else {
                    val forwardUsers =
                        ArrayList<ForwardingUtils.ForwardContact>()
                    result.forEach {
                        if (it.check) {
                            forwardUsers.add(ForwardingUtils.ForwardContact(it.friendId, it.remark, it.icon, IMConversationType.Single))
                        }
                    }
                    if (forwardUsers.size == 0) {
                        ToastUtil.showShort(getString(R.string.im_select_froward_target))
                        return@setOnClickListener
                    }
                    ForwardingUtils.getInstance()
                        .forwardMsg(getMActivity(), forwardUsers)
                }
            }
        }
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.xRecyclerView).layoutManager =
            androidx.recyclerview.widget.LinearLayoutManager(getMActivity())
        mAdapter = ContactAdapter(getMActivity(), mDatas)
        mAdapter?.addItemViewDelegate(SelectContactTopDelagate(getMActivity(), mType))
        // searchItemDelegate and mLoadView are both initialised in this method. searchFriends
        // relies on both of them.
        searchItemDelegate = ContactSearchItemDelegate(getMActivity(), visible = false)

        mAdapter?.addItemViewDelegate(searchItemDelegate)
        findViewById<RecyclerView>(R.id.xRecyclerView).adapter = mAdapter
        // Positions index mDatas directly, so a tap on index 0 toggles the select-group row.
        mAdapter?.setOnItemClickListener { _, _, position ->
            if (position == -1){
                return@setOnItemClickListener
            }
            val item = mDatas[position]
            item.check = !item.check
            // Gives every shown entry with the same friendId the same check state, so duplicates
            // of one contact stay in step.
            for (datum in mDatas) {
                if(item.friendId == datum.friendId){
                    datum.check = item.check
                }
            }
            mAdapter?.notifyDataSetChanged()

            // Copies the new state into mDataOld. Without this, the state would be lost when a
            // later search rebuilds mDatas from it.
            setOldDataSel(item)
        }

        findViewById<SideBar3>(R.id.contact_zsidebar).setOnTouchingLetterChangedListener { s ->
            val position = mAdapter!!.getPositionForSection(s?.get(0))
            if (position != -1) {
                (findViewById<RecyclerView>(R.id.xRecyclerView).layoutManager as androidx.recyclerview.widget.LinearLayoutManager).scrollToPositionWithOffset(
                    position,
                    0
                )
            }
        }
        this.findViewById<SideBar3>(R.id.contact_zsidebar)
            .setTextView(this.findViewById<TextView>(R.id.contact_dialog) as TextView?)

        // Wraps the list view so that an empty search can swap in the "no search result" page.
        mLoadView = LoadViewHelper(this.findViewById<android.view.View>(R.id.xRecyclerView))
        mLoadView.setImageEmpty(R.drawable.defaultpage_nosearch, getString(R.string.no_search_result))

    }

    private lateinit var mLoadView: LoadViewHelper

    private fun searchFriends(key: String) {
        searchItemDelegate.keyWord = key
        mDatas.clear()
        for (data in mDataOld) {
            // With a non-empty key, star-lettered entries are dropped. Other entries stay only if
            // friendRemark, remark or nickName contains the key, ignoring case.
            if (key.isNotEmpty() && data.sortLetters == SideBar3.LETTER_STAR) {
                continue
            }
            if (key.isNotEmpty() && !(data.friendRemark.contains(
                    key,
                    true
                ) || data.remark.contains(
                    key,
                    true
                ) || data.nickName.contains(key, true))
            ) {
                continue
            }
            mDatas.add(data)
        }
        // An empty result shows the empty page without the select-group row. Otherwise that row is
        // put first and the normal list view is restored.
        if(mDatas.size == 0) {
            mLoadView.showEmpty()
        } else {
            mDatas.add(0,getSelectGroup())
            mLoadView.restore()
        }
        val letterList: MutableList<String> = mutableListOf()
        for (withIndex in mDatas.withIndex()) {
            val i = withIndex.index
            val data = withIndex.value
            // A row is a header when its sortLetters differ from the previous row's. For the
            // letters " ", "A", "A", "B", rows 0, 1 and 3 become headers, and the side bar gets "
            // ", "A" and "B". The row's isTag flag is set on the entry object itself, so the
            // objects that mDataOld also holds change too.
            data.isTag = if (i == 0) {
                true
            } else {
                mDatas[i - 1].sortLetters != data.sortLetters
            }
            if (data.isTag && data.sortLetters.isNotEmpty()) {
                letterList.add(data.sortLetters)
            }
        }
        Mloger.e("---------${mDatas.size}----${letterList.size}")
        findViewById<SideBar3>(R.id.contact_zsidebar).setLetter(letterList)
        findViewById<RecyclerView>(R.id.xRecyclerView).adapter?.notifyDataSetChanged()
    }

    // 把选中状态同步到原始数据
    private fun setOldDataSel(contact: ContactEntity) {
        for (datum in mDataOld) {
            if (datum.friendId == contact.friendId) {
                datum.check = contact.check
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

}
