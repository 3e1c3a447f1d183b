/*
 * Lets a user pick which group members to mention in a group chat and returns the choice through
 * the activity result. goForResult puts the group id and manager flag into the intent, and initUI
 * reads them back, sets up the action bar and the "all members" row, and wires item taps. In
 * single mode a tap returns one member at once. Tapping the "more" button switches to
 * multi-select, where taps toggle entries in mDataSel (at most 10) and the button returns
 * comma-joined ids and names. The back button leaves multi-select before it leaves the screen, and
 * initEventAndData asks the presenter for the group's members.
 */
package com.jallalia.module.im.ui.group.member

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.jallalia.im.widgets.CusContactItem
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.extraId
import com.jallalia.lib.extend.extraStatus
import com.jallalia.lib.extend.extraValue
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.search.ContactSearchItemDelegate
import com.jallalia.module.im.ui.group.member.base.SelectGroupMemberActivity
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.ToastUtil

/**
 * @Description: 群聊@群成员选择
 */
open class GroupAtMemberActivity : SelectGroupMemberActivity() {

    companion object {
        const val REQUEST_AT_SPECIFIED = 3001
        const val REQUEST_AT_SPECIFIED_FROM_SUPER_GROUP = 3002
        /**
         * requestCode defaults to REQUEST_AT_SPECIFIED; a caller can pass another code, such as
         * REQUEST_AT_SPECIFIED_FROM_SUPER_GROUP, to tell the results apart in onActivityResult.
         */
        fun goForResult(
            activity: Activity,
            groupId: Long,
            isManager: Boolean,
            requestCode: Int = REQUEST_AT_SPECIFIED
        ) {
            val intent = Intent(activity, GroupAtMemberActivity::class.java)
            intent.extraId = groupId
            intent.extraStatus = isManager
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * True while multi-select is on; the "more" and back buttons switch it, and the item click
     * handler reads it to choose between returning at once and toggling a selection.
     */
    private var isMoreSelect = false
    private var mGroupId = 0L
    private var mIsManager = false

    /**
     * Overridden as false here; the popup subclass sets it true.
     */
    override var isPopStyle: Boolean = false


    override fun initUI() {
        super.initUI()
        // If either extra is missing or has another type, initUI returns early and none of the
        // views or click handlers below are set up.
        mGroupId = intent.extraId as? Long ?: return
        mIsManager = intent.extraStatus as? Boolean ?: return

        findViewById<CusActionBar>(R.id.cusActionBar).setViewBarVisible(true)
        findViewById<CusActionBar>(R.id.cusActionBar).more.textSize = 16f
        // The screen starts in single-select mode, with the "more" button offering to enter
        // multi-select.
        viewMoreSelectClosed()
        // Only managers get the "all members" row; tapping it returns RESULT_OK with an intent
        // that has no id or name extras, which sets it apart from single and multi picks.
        if (mIsManager) {
            findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(getString(R.string.im_select_to_reminder))
            findViewById<CusContactItem>(R.id.cus_all).visible()
            findViewById<CusContactItem>(R.id.cus_all).setIcon(R.drawable.icon_select_all_member)
            findViewById<TextView>(R.id.tv_manage_tag).gone()
            findViewById<CusContactItem>(R.id.cus_all).setCheckVisibility(View.GONE)
            findViewById<CusContactItem>(R.id.cus_all).setField(getString(R.string.im_all_in_group))
            findViewById<CusContactItem>(R.id.cus_all).isEnabled = true
            findViewById<CusContactItem>(R.id.cus_all).setOnClickListener {
                this@GroupAtMemberActivity.setResult(RESULT_OK, Intent())
                this@GroupAtMemberActivity.finish()
            }
        } else {
            findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(getString(R.string.im_select_to_reminder))
            findViewById<CusContactItem>(R.id.cus_all).gone()
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            if (position == -1) {
                return@setOnItemClickListener
            }
            val entity = mDatas[position]
            if (!isMoreSelect) {
                val intent = Intent()
                // The id goes back as a String here, while the launch intent carried a Long.
                intent.extraId = entity.friendId.toString()
                intent.extraValue = entity.groupName
                this@GroupAtMemberActivity.setResult(RESULT_OK, intent)
                this@GroupAtMemberActivity.finish()
            } else {
                // At most 10 members can be picked: a tap on an unchecked member while 10 are
                // already selected only shows a toast, but unchecking still works.
                if (mDataSel.size >= 10 && !entity.check) {
                    val toastDesc = getString(R.string.im_at_limit_desc)
                    ToastUtil.showShort(toastDesc)
                } else {
                    entity.check = !entity.check
                    if (entity.check) {
                        mDataSel.add(entity)
                    } else {
                        mDataSel.remove(entity)
                    }

                    // With 3 members selected the button reads the completed string followed by
                    // "(3)"; with none it is disabled, so an empty multi-select cannot be
                    // returned.
                    if (mDataSel.isNotEmpty()) {
                        val moreCount = getString(R.string.im_completed)
                        findViewById<CusActionBar>(R.id.cusActionBar).setMoreText("$moreCount(${mDataSel.size})")
                        findViewById<CusActionBar>(R.id.cusActionBar).more.isEnabled = true
                    } else {
                        findViewById<CusActionBar>(R.id.cusActionBar).more.isEnabled = false
                        findViewById<CusActionBar>(R.id.cusActionBar).setMoreText(getString(R.string.im_completed))
                    }
                    mAdapter.notifyDataSetChanged()
                    // The search field shows its left icon only while nothing is selected;
                    // setBounds is needed because setCompoundDrawables draws a drawable at its
                    // current bounds, which start empty.
                    if (mDataSel.isNotEmpty()) {
                        findViewById<EditText>(R.id.et_search).setCompoundDrawables(null, null, null, null)
                    } else {
                        // 动态添加图标
                        val drawable: Drawable? =
                            ContextCompat.getDrawable(this@GroupAtMemberActivity, R.drawable.icon_search) // left 图标资源
                        drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                        // 设置图标到 EditText
                        findViewById<EditText>(R.id.et_search).setCompoundDrawables(drawable, null, null, null)
                    }
                    mAdapterSel.notifyDataSetChanged()
                    // The "all" row's checkbox is checked only when mDataSel and mDatas have the
                    // same size, e.g. 4 of 4 members selected.
                    if (mDataSel.size != mDatas.size) {
                        findViewById<CusContactItem>(R.id.cus_all).check.isChecked = false
                    } else {
                        findViewById<CusContactItem>(R.id.cus_all).check.isChecked = true
                    }
                }
            }
        }
    }

    /**
     * Builds the result the same way the "Done" button does: ids and names joined with commas in
     * list order, so ids 7 and 9 give "7,9".
     */
    override fun confirmSelect(selectList: MutableList<ContactEntity>) {
        val idString = selectList.joinToString(",") { it.friendId.toString() }
        val nameString = selectList.joinToString(",") { it.groupName }

        val intent = Intent()
        intent.extraId = idString
        intent.extraValue = nameString
        setResult(RESULT_OK, intent)
        finish()
    }


    override fun initEventAndData() {
        ProgressDialog.getInstance().show(this)
        // The !! throws if no user id is stored.
        mGroupMemberPresenter?.getGroupMembers(mGroupId, UserInfoUtils.getInstance().userId!!)
    }

    override fun getContactSearchItemDelegate(): ContactSearchItemDelegate {
        // manageTagVisible is false so search results hide the manager tag, matching tv_manage_tag
        // being gone in initUI.
        return ContactSearchItemDelegate(mActivity, manageTagVisible = false)
    }

    override fun initViewClick() {
        super.initViewClick()
        findViewById<CusActionBar>(R.id.cusActionBar).back.setOnClickListener {
            // In multi-select, back cancels the selection instead of closing the screen: it
            // empties mDataSel, unchecks every item, hides the delegate's selection state and
            // restores the single-mode button.
            if (isMoreSelect) {
                isMoreSelect = false
                mDataSel.clear()
                uncheck()

                for (data in mDatas) {
                    data.check = false
                }
                searchItemDelegate.setVisible(isMoreSelect)
                mAdapter.notifyDataSetChanged()
                viewMoreSelectClosed()
            } else {
                onBackPressed()
            }
        }
    }

    override fun searchFriends(value: String) {
        super.searchFriends(value)
        // The "all members" row shows only for managers and only while the search text is empty,
        // so it never appears among filtered results.
        if (value.isEmpty() && mIsManager) {
            findViewById<CusContactItem>(R.id.cus_all).visible()
        } else {
            findViewById<CusContactItem>(R.id.cus_all).gone()
        }
    }

    /**
     * Resets the "more" button to its bold "more select" look, with no background and no right
     * margin, and makes a tap enter multi-select. Each call replaces the click listener, so the
     * button's action follows whichever of this and viewMoreSelectOpen ran last.
     */
    private fun viewMoreSelectClosed() {
        findViewById<CusActionBar>(R.id.cusActionBar).more.typeface = Typeface.DEFAULT_BOLD
        findViewById<CusActionBar>(R.id.cusActionBar).more.isEnabled = true
        findViewById<CusActionBar>(R.id.cusActionBar).setMoreText(R.string.txt_more_select)
        findViewById<CusActionBar>(R.id.cusActionBar).more.background = null
        findViewById<CusActionBar>(R.id.cusActionBar).setMoreColor(ContextCompat.getColor(this, R.color.theme_text_color))
        findViewById<CusActionBar>(R.id.cusActionBar).more.setBackgroundResource(0)
        val layoutParams = findViewById<CusActionBar>(R.id.cusActionBar).more.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.rightMargin = 0
        findViewById<CusActionBar>(R.id.cusActionBar).more.setOnClickListener {
            isMoreSelect = true
            viewMoreSelectOpen()
        }
    }


    /**
     * Turns the button into a disabled "Done" with white text on the button background and a 16dp
     * right margin. The item handler enables it once a member is checked, and a tap returns the
     * selected ids and names joined by commas.
     */
    private fun viewMoreSelectOpen() {
        findViewById<CusActionBar>(R.id.cusActionBar).more.typeface = Typeface.DEFAULT
        findViewById<CusActionBar>(R.id.cusActionBar).setMoreText(getString(R.string.im_completed))
        findViewById<CusActionBar>(R.id.cusActionBar).setMoreColor(Color.WHITE)
        findViewById<CusActionBar>(R.id.cusActionBar).more.isEnabled = false
        findViewById<CusActionBar>(R.id.cusActionBar).more.setBackgroundResource(R.drawable.app_btn_bg)
        searchItemDelegate.setVisible(isMoreSelect)
        mAdapter.notifyDataSetChanged()
        // 计算 rightMargin 的像素值
        val marginEndInPx = DensityUtil.dp2px(this, 16)
        // 获取 LayoutParams 并设置 rightMargin
        val layoutParams = findViewById<CusActionBar>(R.id.cusActionBar).more.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.rightMargin = marginEndInPx
        findViewById<CusActionBar>(R.id.cusActionBar).more.setOnClickListener {
            this@GroupAtMemberActivity.setResult(RESULT_OK, Intent().apply {
                extraId = mDataSel.joinToString(",") { it.friendId.toString() }
                extraValue = mDataSel.joinToString(",") { it.groupName }
            })
            finish()
        }
    }

}
