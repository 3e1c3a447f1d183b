/*
 * Shows the user's contacts and returns the one that is tapped to the calling screen. After the
 * view is set up, initEventAndData asks the presenter for contacts, and the presenter's answer
 * comes back through renderContactData, which fills both lists and the side-bar letters. Typing in
 * the search box filters the full list into the list given to the adapter, which is cleared and
 * refilled in place and then redrawn. A tap looks up the friend's relation info, copies it onto
 * the entry and finishes with RESULT_OK.
 */
package com.jallalia.module.im.ui.friends

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jallalia.im.widgets.ContactAdapter
import com.jallalia.im.widgets.presenter.ContactContract
import com.jallalia.im.widgets.presenter.ContactPresenter
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.setExtraData
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.im.http.FriendSocketApi
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.contact.SideBar3
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.search.ContactSearchItemDelegate
import com.jallalia.utlis.ToastUtil

@RequiresPresenter(ContactPresenter::class)
class SelectFriendsActivity : BaseMVPActivity<ContactPresenter>(), ContactContract.View,TextWatcher{

    /**
     * Currently shown contacts, handed to the adapter, so it is only cleared and refilled, never
     * reassigned.
     */
    var mDatas: MutableList<ContactEntity> = mutableListOf()
    /**
     * Full contact list from the last load; each search filters from here, so earlier searches
     * never shrink the source.
     */
    var mDataOld: MutableList<ContactEntity> = mutableListOf()
    private lateinit var mAdapter: ContactAdapter
    private lateinit var mLoadView: LoadViewHelper
    private lateinit var searchItemDelegate: ContactSearchItemDelegate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun finish() {
        super.finish()
        // Slides this screen out toward the bottom, with no animation for the screen being
        // returned to.
        overridePendingTransition(0, R.anim.slide_out_bottom)
    }

    override fun afterTextChanged(s: Editable?) {
        // Trimmed so leading or trailing spaces don't change matching; an empty query matches
        // every entry, because contains("") is true, which restores the full list.
        searchFriends(s.toString().trim())
    }

    override fun renderContactData(datas: MutableList<ContactEntity>, count: Int) {
        // Both lists are cleared first so a repeated load replaces entries instead of appending
        // duplicates.
        mDatas.clear()
        mDataOld.clear()

        mDataOld.addAll(datas)
        mDatas.addAll(datas)

        val letter = mutableListOf<String>()
        // Only header entries (isTag) with a letter feed the side bar, e.g. headers A and C give
        // [A, C].
        for (contact in datas){
            if (contact.isTag && contact.sortLetters.isNotEmpty()){
                letter.add(contact.sortLetters)
            }
        }
        findViewById<SideBar3>(R.id.contact_zsidebar).setLetter(letter)
        findViewById<RecyclerView>(R.id.xRecyclerView).adapter?.notifyDataSetChanged()
    }

    override fun initEventAndData() {

        // Results arrive asynchronously in renderContactData.
        presenter.getContactList()

    }

    override fun initUI() {
        findViewById<CusActionBar>(R.id.cusActionBar).setBackDrawable(R.drawable.icon_close)
        findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(getString(R.string.im_select_single_chat))
        findViewById<CusActionBar>(R.id.cusActionBar).setViewBarVisible(true)
        findViewById<CusActionBar>(R.id.cusActionBar).setMoreVisibility(false)
        findViewById<EditText>(R.id.et_search).addTextChangedListener(this)

        initRecyclerView()
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_create_group_chat
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }


    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.xRecyclerView).layoutManager = LinearLayoutManager(mActivity)
        // Must run before any searchFriends call, which uses the lateinit delegate and load helper
        // set up here.
        mAdapter = ContactAdapter(mActivity, mDatas)
        searchItemDelegate = ContactSearchItemDelegate(mActivity, false, false, false)
        mAdapter.addItemViewDelegate(searchItemDelegate)
        findViewById<RecyclerView>(R.id.xRecyclerView).adapter = mAdapter

        // Load the friend's relation info, then return the contact to the caller
        mAdapter.setOnItemClickListener { view, holder, position ->
            ProgressDialog.getInstance().show(mActivity)

            // The position indexes mDatas, the filtered list, so the tap maps to the entry
            // actually shown.
            val entity=mDatas[position]
            FriendSocketApi.relationInfo(entity.friendId).setOnSuss{ data, extras ->
                mLaunchJob(mMain){
                    // If the lookup returns no data, only the dialog is dismissed and the screen
                    // stays open with no result set.
                    data?.let {
                        entity.icon = it.usericon
                        entity.numberType = it.numberType
                        entity.account = it.account
                        // The concealed account is kept only for VIP users; otherwise it is reset
                        // to 0.
                        entity.concealAccount = if (it.isVip) it.concealAccount else 0
                        val bundle= Intent()
                        bundle.setExtraData(entity)
                        setResult(Activity.RESULT_OK,bundle)

                        // Waits 200 ms inside the coroutine after the result is set, then closes
                        // the dialog and the screen.
                        mDelay(200L)
                        ProgressDialog.getInstance().dismiss()
                        finish()
                    } ?: ProgressDialog.getInstance().dismiss()
                }
            }.setOnFail { code, msg, extras ->
                ProgressDialog.getInstance().dismiss()
                ToastUtil.showShort(msg)
            }
        }

        findViewById<SideBar3>(R.id.contact_zsidebar).setOnTouchingLetterChangedListener{
            // Looks up the section by the touched letter's first character; -1 means no such
            // section, so nothing scrolls.
            val position = mAdapter.getPositionForSection(it?.get(0))
            if (position != -1) {
                (findViewById<RecyclerView>(R.id.xRecyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
            }
        }
        findViewById<SideBar3>(R.id.contact_zsidebar).setTextView(findViewById<TextView>(R.id.contact_dialog))

        // Wraps the list so that an empty search result shows the no-member image in its place.
        mLoadView = LoadViewHelper(findViewById<RecyclerView>(R.id.xRecyclerView))
        mLoadView.setImageEmpty(R.drawable.defaultpage_nomember1, getString(R.string.no_member))
    }

    private fun searchFriends(value: String) {
        searchItemDelegate.setKeyWord(value)
        mDatas.clear()

        // Case-insensitive substring match on any of three name fields, e.g. "ann" matches a
        // nickName of "Anna".
        for (entity in mDataOld) {
            if (entity.friendRemark.contains(value, true)
                || entity.remark.contains(value, true)
                || entity.nickName.contains(value, true)) {
                mDatas.add(entity)
            }
        }

        // With no matches the empty view is shown; otherwise the list view is restored.
        if (mDatas.size == 0) {
            mLoadView.showEmpty()
        } else {
            mLoadView.restore()
        }
        findViewById<RecyclerView>(R.id.xRecyclerView).adapter?.notifyDataSetChanged()
    }

    /**
     * Copies the check flag onto the entry with the same friendId in the full list, stopping at
     * the first match, so the selection outlives a new search filter.
     */
    private fun setOldDataSel(contact: ContactEntity) {
        for (entity in mDataOld) {
            if (entity.friendId == contact.friendId) {
                entity.check = contact.check
                break
            }
        }
    }

}
