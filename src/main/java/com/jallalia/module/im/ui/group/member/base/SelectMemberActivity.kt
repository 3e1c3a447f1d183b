/*
 * Shows a searchable contact list with a horizontal strip of avatars for the contacts the user has
 * picked, and is completed by subclasses through its open hooks. Typing in et_search rebuilds
 * mDatas from the full list mDataOld; nothing in this class fills mDataOld. Tapping a row toggles
 * its check flag on every entry sharing that friendId in mDatas and mDataOld, rebuilds mDataSel,
 * resizes the avatar strip and updates the action-bar button. initUI must run before any search,
 * since it creates mLoadView and searchItemDelegate.
 */
package com.jallalia.module.im.ui.group.member.base

import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jallalia.im.widgets.ContactAdapter
import com.jallalia.lib.base.BasePopupActivity
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.widget.contact.SideBar3
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.search.ContactSearchItemDelegate
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.activity_group_add_member.*

abstract class SelectMemberActivity : BasePopupActivity(), TextWatcher {

    // Bound to mDatas, so every change to that list needs a notify call on this adapter.
    protected lateinit var mAdapter: ContactAdapter
    protected lateinit var searchItemDelegate: ContactSearchItemDelegate

    protected lateinit var mLoadView: LoadViewHelper

    // Shows mDataSel as the row of selected avatars in rlv_select.
    protected lateinit var mAdapterSel: CommonAdapter<ContactEntity>

    // After each tap mDataSel holds at most one entry per friendId, and only checked contacts.
    var mDataSel = mutableListOf<ContactEntity>()
    // Each search refills mDatas with references taken from mDataOld, so check flags set on
    // visible rows are the same objects the full list holds.
    var mDatas = mutableListOf<ContactEntity>()
    var mDataOld = mutableListOf<ContactEntity>()

    // Runs on every edit with the trimmed text; clearing the field lists all of mDataOld again.
    override fun afterTextChanged(s: Editable?) {
        searchFriends(s.toString().trim())
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_group_add_member
    }

    override fun initUI() {
        super.initUI()
        et_search.addTextChangedListener(this)

        initSelView()
        initRecyclerView()

        cusActionBar.setBackDrawable(0)
        cusActionBar.setMoreThemeBtn()
        // The completion button starts disabled and is enabled only while something is selected.
        cusActionBar.more.isEnabled = false
    }

    private fun initSelView() {
        rlv_select.layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
        mAdapterSel = object :
            CommonAdapter<ContactEntity>(mActivity, R.layout.item_contact_min, mDataSel) {
            override fun convert(holder: ViewHolder, t: ContactEntity, position: Int) {
                ImageLoader.loadAvatar(t.icon, holder.getView(R.id.iv_icon) as ImageView)
            }
        }
        rlv_select.adapter = mAdapterSel
    }

    open fun getContactSearchItemDelegate(): ContactSearchItemDelegate {
        return ContactSearchItemDelegate(mActivity, false, false, getManagerTagVisible())
    }

    private fun initRecyclerView() {

        xRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        mAdapter = ContactAdapter(mActivity, mDatas)

        // The search delegate is registered before the optional extra delegate, and searchFriends
        // later hands it the keyword.
        searchItemDelegate = getContactSearchItemDelegate()
        mAdapter.addItemViewDelegate(searchItemDelegate)
        getExpandItemDelegate()?.let {
            mAdapter.addItemViewDelegate(it)
        }

        xRecyclerView.adapter = mAdapter

        mAdapter.setOnItemClickListener { _, _, position ->

            if (position < 0) {
                return@setOnItemClickListener
            }
            val conta = mDatas[position]

            conta.check = !conta.check

            // Copies the new state to every row with the same friendId, so repeated entries for
            // one contact always agree.
            mDatas.forEach {
                if (conta.friendId == it.friendId) {
                    it.check = conta.check
                }
            }
            mAdapter.notifyDataSetChanged()

            // Removing by friendId first means the contact is never listed twice; for example,
            // selecting A when nothing is chosen leaves mDataSel as [A], and tapping A again
            // leaves it empty.
            mDataSel.removeAll { it.friendId == conta.friendId }
            if (conta.check) {
                mDataSel.add(conta)
            } else {
                mDataSel.remove(conta)
            }

            setOldDataSel(conta)

            setSelRecyWidth()
            mAdapterSel.notifyDataSetChanged()

            onSingleSelect(conta)


            // Unless a subclass keeps the icon, the search icon is shown only while nothing is
            // selected.
            if (!getSearchIconUntilVisible()) {
                if (mDataSel.isNullOrEmpty()) {
                    val img = ContextCompat.getDrawable(this, R.drawable.icon_search)
                    img?.setBounds(0, 0, img.intrinsicWidth, img.intrinsicHeight)
                    et_search.setCompoundDrawables(img, null, null, null)
                } else {
                    et_search.setCompoundDrawables(null, null, null, null)
                }
            }

            cusActionBar.more.apply {
                isEnabled = mDataSel.size > 0
                // With 3 selected the label reads the completed string followed by "(3)"; with
                // none it is the plain string.
                if (isCompleteCountChange()) {
                    text = if (mDataSel.size > 0) "${Utils.getContext().getString(R.string.im_completed)}(${mDataSel.size})" else Utils.getContext().getString(
                        R.string.im_completed
                    )
                }
            }
        }
        contact_zsidebar.setOnTouchingLetterChangedListener {
            // -1 means the letter has no section in the list, so no scrolling happens.
            val positionForSection = mAdapter.getPositionForSection(it?.get(0))
            if (positionForSection != -1) {
                val layoutManager = xRecyclerView.layoutManager as LinearLayoutManager
                layoutManager.scrollToPositionWithOffset(positionForSection, 0)
            }
        }
        contact_zsidebar.setTextView(contact_dialog)

        // Wraps fl_content so an empty-result page can replace the list.
        mLoadView = LoadViewHelper(fl_content)
        mLoadView.setImageEmpty(R.drawable.defaultpage_nosearch, getString(R.string.no_search_result))


    }

    // Flags the first entry of each run of equal sortLetters as a header and collects those
    // letters, in order, for the sidebar; letters A, A, B give isTag true, false, true and a
    // sidebar of [A, B]. The previous entry is read from mDatas, so datas is expected to be
    // mDatas, as searchFriends passes it.
    open fun setLetter(datas: List<ContactEntity>) {
        val letter = mutableListOf<String>()
        datas.forEachIndexed { i, c ->
            if (i != 0) {
                val old = mDatas[i - 1]
                c.isTag = !(old.sortLetters == c.sortLetters)
            } else {
                c.isTag = true
            }
            // Entries with an empty letter can still be headers but add no sidebar letter.
            if (c.isTag && c.sortLetters.isNotEmpty()) {
                letter.add(c.sortLetters)
            }
        }
        contact_zsidebar.setLetter(letter)
    }

    // Keeps the full list's check flags in step with a toggled contact, so a later search shows
    // the same selection.
    protected fun setOldDataSel(contact: ContactEntity) {

        mDataOld.forEach {
            if (it.friendId == contact.friendId) {
                it.check = contact.check
            }
        }
    }

    /**
     * 设置已选列表的宽度
     */
    protected fun setSelRecyWidth() {

        // Each avatar takes 40dp, capped at 60% of the screen; on a 1080px-wide screen at 3x
        // density the cap is 648px, so 6 avatars (720px) get the fixed width and scroll to the
        // newest.
        val width = DensityUtil.dp2px(mActivity, mDataSel.size * 40)
        val maxWith = (DensityUtil.getScreenWidth(mActivity) * 0.6).toInt()

        if (width > maxWith) {
            rlv_select.layoutParams.width = maxWith
            rlv_select.scrollToPosition(mDataSel.size - 1)
        } else {
            rlv_select.layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
        }
        LogUtil.e(rlv_select.width.toString())
    }

    /**
     * 搜索逻辑
     */
    open fun searchFriends(value: String) {
        // The keyword reaches the delegate before the list is rebuilt and redrawn.
        searchItemDelegate.setKeyWord(value)
        mDatas.clear()
        mDataOld.forEach { contact ->
            if (value.isEmpty()) {
                mDatas.add(contact)
            } else {
                // During a non-empty search, star-letter entries are skipped; others match
                // case-insensitively on friendRemark, remark or nickName.
                if (contact.sortLetters == SideBar3.LETTER_STAR) return@forEach
                if (contact.friendRemark.contains(value, true) ||
                    contact.remark.contains(value, true) ||
                    contact.nickName.contains(value, true)
                ) {
                    mDatas.add(contact)
                }
            }
        }

        // With no matches the empty page is shown and no head item is added; otherwise the head
        // item goes to index 0 before setLetter runs, so it takes part in header marking.
        if (mDatas.size == 0) {
            mLoadView.setImageEmpty(R.drawable.defaultpage_nosearch, getString(R.string.no_search_result))
            mLoadView.showEmpty()
        } else {
            getHeadItemContact()?.let {
                mDatas.add(0, it)
            }
            mLoadView.restore()
        }

        setLetter(mDatas)

        xRecyclerView.adapter?.notifyDataSetChanged()
        // Called after the list is redrawn, for every search including the empty one.
        searchChange()
    }

    // A non-null delegate is added to mAdapter after the search delegate.
    open fun getExpandItemDelegate(): ItemViewDelegate<ContactEntity>? {
        return null
    }

    // When false, a tap leaves the button text unchanged.
    open fun isCompleteCountChange(): Boolean{
        return true
    }

    open fun getManagerTagVisible(): Boolean {
        return false
    }

    /**
     * 单选结果
     */
    open fun onSingleSelect(contact: ContactEntity) {}

    // Returning true leaves the search field's icon untouched on taps.
    open fun getSearchIconUntilVisible(): Boolean {
        return false
    }

    // Placed above the results only when the search found something.
    open fun getHeadItemContact(): ContactEntity? {
        return null
    }

    open fun searchChange() {

    }

    open fun isLimitNumber(): Int {
        return 0
    }

    /**
     * 超出限制人数
     */
    open fun showLimitDialog() {

    }

    /**
     * Keeps only the contact with [userId] selected and unchecks all others.
     */
    protected fun uncheck(userId: Long = 0L) {
        // Drops every selection except userId; with the default 0L every entry whose friendId
        // isn't 0 is removed. The matching entry keeps whatever check flag it already had.
        mDataSel.removeAll { it.friendId != userId }

        mDatas.forEach {
            if (it.friendId != userId) {
                it.check = false
            }
            if (it.check) {
                // Logs each visible row still checked after clearing.
                Mloger.e("--------userId==>$userId-------conta==>${it}")
            }
        }
        mDataOld.forEach {
            if (it.friendId != userId) {
                it.check = false
            }
        }
        setSelRecyWidth()
        rlv_select.adapter?.notifyDataSetChanged()
        xRecyclerView.adapter?.notifyDataSetChanged()

        cusActionBar.more.apply {
            isEnabled = mDataSel.size > 0
            // Unlike a tap, this always rewrites the label with the count, whatever
            // isCompleteCountChange returns.
            text = if (mDataSel.size > 0) "${Utils.getContext().getString(R.string.im_completed)}(${mDataSel.size})" else Utils.getContext().getString(R.string.im_completed)
        }
        // The callback fires only when exactly one selection remains and a non-zero userId was
        // given.
        if (mDataSel.size == 1 && userId != 0L) {
            unCkeckResult()
        }
    }

    open fun unCkeckResult() {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
