/*
 * Shows the group members who have been inactive for a period picked by the launch type, and lets
 * the user open a member's contact page or switch to a multi-select mode to remove members. go
 * packs the group id, type and owner id into extras, and initUI reads them back before styling the
 * action bar and wiring the select-all row and item taps. initEventAndData asks the presenter for
 * members, and renderGroupMember fills mDatas and mDataOld, builds the sidebar letters, and shows
 * either the list or an empty page. Selection state lives in the check flags of each entry and in
 * mDataSel, and every click handler keeps the remove button's enabled state and count in step with
 * mDataSel.
 */
package com.jallalia.module.im.ui.group.member

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.widgets.CusContactItem
import com.jallalia.lib.api.constants.ContactActivityConstants
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.contact.SideBar3
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.search.ContactSearchItemDelegate
import com.jallalia.module.im.ui.contact.NewContactInfoActivity
import com.jallalia.module.im.ui.group.member.base.SelectGroupMemberActivity
import com.jallalia.utlis.Utils
import org.jetbrains.anko.setBackgroundColorResource
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.startActivity

/**
 * 管理员 进入三天不活跃，一周不活跃，一个月不活跃列表
 */
class NoActiveListActivity : SelectGroupMemberActivity() {

    /**
     * When false, tapping a member opens their contact page; when true, taps toggle selection. It
     * becomes true only through the more button set up in viewMoreSelectClosed, and the back
     * button resets it.
     */
    private var isMoreSelect: Boolean = false// 是否处于多选模式

    private var mGroupId: Long = 0// 群id
    /**
     * The default is replaced in initUI, and the same value is passed to the presenter when
     * members are requested.
     */
    private var mType: Int = 4// 4：三天不活跃，5：一周不活跃，其他：一个月不活跃

    private   var mOwnerId: Long = 0// 群主id

    override var isPopStyle: Boolean = false//是否为上滑式样式的activity

    /**
     * Each of these view properties calls findViewById on every access instead of caching the
     * view.
     */
    private val line: View
        get() = findViewById(R.id.line)
    private val cusActionBar: CusActionBar
        get() = findViewById(R.id.cusActionBar)
    private val cus_all: CusContactItem
        get() = findViewById(R.id.cus_all)
    private val tv_manage_tag: TextView
        get() = findViewById(R.id.tv_manage_tag)
    private val ll_search_header: LinearLayout
        get() = findViewById(R.id.ll_search_header)
    private val ll_content: LinearLayout
        get() = findViewById(R.id.ll_content)
    private val contact_zsidebar: SideBar3
        get() = findViewById(R.id.contact_zsidebar)
    private val xRecyclerView: RecyclerView
        get() = findViewById(R.id.xRecyclerView)

    override fun initUI() {
        // The casts throw if an extra is missing or has another type; go stores a Long group id,
        // an Int type and a Long owner id.
        mGroupId = intent.getExtraId() as Long//群id
        mOwnerId = intent.getExtraValue() as Long//群主id
        mType=intent.getExtraType() as Int
        super.initUI()
        line.gone()
        cusActionBar.setViewBarVisible(true)
        cusActionBar.setBackgroundColorResource(R.color.theme_bg_color)

        // This is only the period title; renderGroupMember replaces it with a title that includes
        // the member count.
        cusActionBar.titleText = getNotActiveTitle()
        // The right button stays hidden until a non-empty member list arrives.
        cusActionBar.setMoreVisibility(false)
        cusActionBar.more.background = null//设置背景

        //修改默认确定按钮文本
        cusActionBar.more.textSize = 16f
        cusActionBar.more.typeface = Typeface.DEFAULT_BOLD
        cusActionBar.more.setTextColorResource(R.color.theme_text_color)
        cusActionBar.setMoreText(R.string.txt_more_select)//更多/多选
        // 设置toolBar的右边的margin设置为0
        val moreParams = cusActionBar.more.layoutParams as ConstraintLayout.LayoutParams
        moreParams.rightMargin = 0
        cus_all.setIcon(R.drawable.icon_select_all_member)
        tv_manage_tag.gone()//管理员标签
        cus_all.setCheckVisibility(View.VISIBLE)
        cus_all.setField(getString(R.string.im_all_in_group))
        cus_all.isEnabled = true//是否可以选择全部
        // Tapping the row flips its checkbox and copies the new state onto every entry in both
        // mDatas and mDataOld. Select-all replaces mDataSel with all of mDatas, and deselect
        // empties it.
        cus_all.setOnClickListener {
            cus_all.check.isChecked = !cus_all.check.isChecked
            if (cus_all.check.isChecked) {
                mDatas.forEach {
                    it.check = true
                }
                mDataOld.forEach {
                    it.check = true
                }
                mDataSel.clear()
                mDataSel.addAll(mDatas)
            } else {
                mDatas.forEach {
                    it.check = false
                }
                mDataOld.forEach {
                    it.check = false
                }
                mDataSel.clear()
            }
            mAdapter.notifyDataSetChanged()
            setSelRecyWidth()
            mAdapterSel?.notifyDataSetChanged()
            // The remove button is enabled only while something is selected, and its label carries
            // the count; for example, three selected shows the remove text followed by "(3)".
            cusActionBar.more.isEnabled = mDataSel.size > 0
            cusActionBar.more.text = if (mDataSel.size > 0) {
                Utils.getContext().getString(R.string.txt_remove) + "(" + mDataSel.size + ")"
            } else {
                Utils.getContext().getString(R.string.txt_remove)
            }
        }
        ll_search_header.gone()//搜索header
        ll_content.setBackgroundColorResource(R.color.theme_bg_color)
        mAdapter.setOnItemClickListener { _, _, position ->
            if (position == -1) {
                return@setOnItemClickListener
            }
            val item = mDatas[position]
            // Outside multi-select mode, a tap opens the contact page with this group's id and the
            // "fri_group" source tag.
            if (!isMoreSelect) {
                NewContactInfoActivity.go(mActivity,
                        ContactActivityConstants.TYPE_SEARCH,
                        item.friendId, item.remark,
                        item.icon, getString(R.string.add_friend_way_group),
                        mGroupId, "fri_group")
            } else {
                // Toggles the entry and adds it to or removes it from mDataSel to match. The
                // button label and enabled state are then rebuilt from the new selection size.
                item.check = !item.check
                if (item.check) {
                    mDataSel.add(item)
                } else {
                    mDataSel.remove(item)
                }

                if (mDataSel.isNotEmpty()) {
                    cusActionBar.setMoreText(getString(R.string.txt_remove) + "(" + mDataSel.size + ")")
                    cusActionBar.more.isEnabled = true
                } else {
                    cusActionBar.more.isEnabled = false
                    cusActionBar.setMoreText(getString(R.string.txt_remove))
                }
                mAdapter.notifyDataSetChanged()
                setSelRecyWidth()
                mAdapterSel?.notifyDataSetChanged()
                // The select-all box is ticked only when every listed member is selected; for
                // example, 5 of 5 ticks it and 4 of 5 clears it.
                cus_all.check.isChecked = mDataSel.size == mDatas.size
            }
        }
    }


    override fun initViewClick() {
        super.initViewClick()
        // In multi-select mode, back leaves that mode without closing the screen. It empties the
        // selection, clears the check flags in mDatas, hides the selection column and restores the
        // multi-select button.
        cusActionBar.back.setOnClickListener {//返回
            if (isMoreSelect) {
                isMoreSelect = false
                mDataSel.clear()//清除选中
                uncheck()
                mDatas.forEach {
                    it.check = false
                }
                searchItemDelegate.setVisible(isMoreSelect)
                mAdapter.notifyDataSetChanged()
                viewMoreSelectClosed()
            } else {
                onBackPressed()
            }
        }
    }

    override fun initEventAndData() {
        // If the presenter is null, no request is made and the list stays empty.
        mGroupMemberPresenter?.getGroupMember(mGroupId, mOwnerId, mType)
    }

    override fun getContactSearchItemDelegate(): ContactSearchItemDelegate = ContactSearchItemDelegate(mActivity, false, false, false, "", 0L, -1)

    /**
     * 关闭多选模式，右上角按钮恢复为“多选”
     */
    private fun viewMoreSelectClosed() {
        // Each call replaces the button's click handler, so only the latest handler runs. Here a
        // tap enters multi-select mode.
        cus_all.gone()
        cusActionBar.more.isEnabled = true
        cusActionBar.setMoreText(getString(R.string.im_multi_select))//多选
        cusActionBar.more.background = null//设置背景
        cusActionBar.setMoreColor(ContextCompat.getColor(this, R.color.theme_text_color))
        // Clears any background left from the warning style that viewMoreSelectOpen applies.
        cusActionBar.more.setBackgroundResource(0)
        cusActionBar.more.setOnClickListener {
            isMoreSelect = true
            viewMoreSelectOpen()
        }
    }

    private fun viewMoreSelectOpen() {
        // Entering multi-select starts with select-all unticked and the remove button disabled
        // until a member is picked. The button then gets the warning style and a handler that
        // removes the selected members from this group.
        cus_all.check.isChecked = false
        cusActionBar.setMoreText(getString(R.string.txt_remove))
        cusActionBar.setMoreColor(Color.WHITE)
        cusActionBar.more.isEnabled = false
        cus_all.visible()
        cusActionBar.more.setBackgroundResource(R.drawable.app_waning_btn_bg)
        searchItemDelegate.setVisible(true)
        mAdapter.notifyDataSetChanged()
        cusActionBar.more.setOnClickListener {//"移除"
            delGroupMember(mGroupId)
        }
    }

    private fun getNotActiveTitle(): String {
        // A type of 4 gives three days, 5 gives a week, and any other value falls back to a month.
        return when (mType) {
            4 -> getString(R.string.im_inactive_for_three_days)
            5 -> getString(R.string.im_inactive_for_a_week)
            else -> getString(R.string.im_not_active_a_month)
        }

    }

    override fun renderGroupMember(msg: MutableList<ContactEntity>) {
        mLoadView.restore()
        // Both lists are replaced with the same received entries, so a reload discards the
        // previous contents.
        mDatas.clear()
        mDataOld.clear()
        mDataOld.addAll(msg)
        mDatas.addAll(msg)
        val sections = arrayListOf<String>()
        // Sidebar letters come, in list order, from entries flagged as tags that have non-empty
        // sort letters.
        msg.forEach {
            if (it.isTag && it.sortLetters.isNotEmpty()) {
                sections.add(it.sortLetters)
            }
        }
        contact_zsidebar.setLetter(sections)
        // A non-empty list shows the right button, puts the member count in the title and sets the
        // button to its multi-select state. An empty list shows the no-member page instead.
        if (mDatas.isNotEmpty()) {
            cusActionBar.setMoreVisibility(true)
            cusActionBar.titleText = getString(R.string.im_not_active_count,getNotActiveTitle(), mDatas.size)
            viewMoreSelectClosed()
        } else {
            cusActionBar.setMoreVisibility(false)
            mLoadView.setImageEmpty(R.drawable.defaultpage_nomember1, getString(R.string.no_member))
            mLoadView.showEmpty()
        }
        // Refreshes whichever adapter is currently attached to the recycler view.
        xRecyclerView.adapter?.notifyDataSetChanged()
    }


    override fun confirmSelect(selectList: MutableList<ContactEntity>) {

    }

    override fun renderGroupFail() {

    }

    override fun renderNoActiveFail() {
        // The error page with a retry appears only when nothing is shown yet; a failure while
        // members are listed leaves the list unchanged. Retry sends the same request again.
        if (mDatas.isEmpty()) {
            mLoadView.showNetWorkError {
                mGroupMemberPresenter?.getGroupMember(mGroupId, mOwnerId, mType)
            }
        }
    }


    companion object {
        /**
         * The extras are stored under "extraId", "extraType" and "extraValue", which initUI reads
         * back and casts.
         */
        fun go(context: Context, groupId: Long, ownerId: Long, type: Int) {
            context.startActivity<NoActiveListActivity>(
                    "extraId" to groupId,
                    "extraType" to type,
                    "extraValue" to ownerId
            )
        }

    }

}
