/*
 * Base screen for picking one entry from a member list: initUI builds the adapter, letter side
 * bar, search box and empty-state helper. Data arrives through the GroupMemberContract.View
 * callbacks, and a tapped row is passed to the subclass's singleChoose. Two lists are kept:
 * mDataOld holds everything last loaded, and mDatas holds what is shown, so each search rebuilds
 * mDatas from mDataOld. initUI must run before initViewClick and before any data arrives, because
 * both use the lateinit fields it sets.
 */
package com.jallalia.module.im.ui.group.member.base

import android.text.Editable
import android.text.TextWatcher
import androidx.recyclerview.widget.LinearLayoutManager
import com.jallalia.im.widgets.ContactAdapter
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.search.ContactSearchItemDelegate
import com.jallalia.module.im.presenter.GroupMemberContract
import com.jallalia.module.im.presenter.GroupMemberPresenter
import kotlinx.android.synthetic.main.activity_chat_search_by_group_member.*

/**
 * Description:选择群成员的基类
 */
abstract class PickMemberActivity : BaseActivity() , GroupMemberContract.View {

    protected lateinit var mGroupMemberPresenter: GroupMemberPresenter

    protected lateinit var mAdapter: ContactAdapter
    protected lateinit var mLoadViewHelper: LoadViewHelper

    /**
     * 群组成员数据List
     */
    var mDatas: MutableList<ContactEntity>  = ArrayList()
    // Unfiltered copy of the last load; searchFriends reads from it and does not change it.
    var mDataOld: MutableList<ContactEntity>  = ArrayList()

    // Hook for subclasses to supply a custom row delegate; null selects the default built in
    // initUI.
    open fun getContactSearchItemDelegate(): ContactSearchItemDelegate? {
        return null
    }
    protected lateinit var groupItemDelegate: ContactSearchItemDelegate

    override fun getContentViewId(): Int {
        return R.layout.activity_chat_search_by_group_member
    }

    override fun initEventAndData() {
    }

    override fun initUI() {
        super.initUI()
        mGroupMemberPresenter = GroupMemberPresenter()
        mGroupMemberPresenter.attachView(this)
        mGroupMemberPresenter.onCreated()
        mAdapter = ContactAdapter(mActivity, mDatas)

        // Kept in a field because searchFriends pushes the keyword into it and renderGroupMember
        // reads it back.
        groupItemDelegate = getContactSearchItemDelegate() ?: ContactSearchItemDelegate(mActivity, false, manageTagVisible = false)
        mAdapter.addItemViewDelegate(groupItemDelegate)
        xRecyclerView.adapter = mAdapter
        contact_zsidebar.setOnTouchingLetterChangedListener { s -> //判断当前拼音排序的位置。
            val position = mAdapter.getPositionForSection(s?.get(0))
            if (position != -1) {
                (xRecyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
            }
        }
        //设置检索的view
        contact_zsidebar.setTextView(contact_dialog)
        cusActionBar.back.setOnClickListener {
            finish()
        }
        mLoadViewHelper = LoadViewHelper(xRecyclerView)
        mLoadViewHelper.setImageEmpty(R.drawable.defaultpage_nosearch, getString(R.string.no_search_result))
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                searchFriends(s.toString().trim())
            }
        })


    }

    override fun initViewClick() {
        super.initViewClick()
        // position indexes mDatas, the filtered list, so during a search a tap picks from the rows
        // currently shown; -1 is ignored.
        mAdapter.setOnItemClickListener { _, _, position ->
            if (position == -1) return@setOnItemClickListener
            val contactEntity = mDatas[position]
            singleChoose(contactEntity)
        }
    }

    abstract fun singleChoose(contactEntity: ContactEntity)

    // Keeps the entries whose friendRemark, remark or nickName contains value, ignoring case, then
    // shows the empty page if nothing matched. Example: with value "an", a member nicknamed "Anna"
    // is kept.
    protected fun searchFriends(value: String) {

        groupItemDelegate.setKeyWord(value)



        mDatas.clear()
        for ( entity in mDataOld) {
            if(entity.friendRemark.contains(value, ignoreCase = true)
                ||entity.remark.contains(value, ignoreCase = true)
                ||entity.nickName.contains(value, ignoreCase = true)){
                mDatas.add(entity)
            }
        }
        if (mDatas.size == 0) {
            mLoadViewHelper.showEmpty()
        } else {
            mLoadViewHelper.restore()
        }
        xRecyclerView.adapter?.notifyDataSetChanged()

    }

    // Replaces both lists with the new load and builds the side bar from isTag entries with a
    // non-empty sort letter. It then re-applies the current keyword, so a reload keeps an active
    // search.
    override fun renderGroupMember(msg: MutableList<ContactEntity>) {
        mLoadViewHelper.restore()
        mDatas.clear()
        mDataOld.clear()
        mDataOld.addAll(msg)
        mDatas.addAll(msg)
        val letterList: MutableList<String> = ArrayList()
        for (entity in msg) {
            if (entity.isTag) {
                if (!entity.getSortLetters().isEmpty()) {
                    letterList.add(entity.getSortLetters())
                }
            }
        }
        contact_zsidebar.setLetter(letterList)
        searchFriends(groupItemDelegate.getKeyWord())
    }

    override fun renderGroupFail() {
        // Only dismisses the shared progress dialog; the list already shown is left unchanged.
        ProgressDialog.instance.dismiss()
    }

    override fun renderNoActiveFail() {
    }


    override fun onDestroy() {
        super.onDestroy()
        mGroupMemberPresenter.onDestroy()
    }
}
