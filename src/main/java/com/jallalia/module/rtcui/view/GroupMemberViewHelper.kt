/*
 * Keeps one shared registry of member views keyed by member id and places them in a
 * QMUIFloatLayout as a grid of square cells. init must run first to set the layout and total width
 * and clear earlier state. syncMemberInfo creates views for unseen ids and passes each member's
 * data to its view. It requests a layout when the count changes, a view is created, or a member is
 * disconnected. layout picks rows and columns from the member count and then either rebuilds every
 * child or adds or removes at the end of the list.
 */
package com.jallalia.module.rtcui.view

import android.view.ViewGroup
import com.jallalia.module.rtcui.RtcMemberInfo
import com.jallalia.rtc.core.status.RtcMemberStatus
import com.qmuiteam.qmui.widget.QMUIFloatLayout
import com.tencent.mars.xlog.Mloger

/**
 * 成员的View的管理类
 */
object GroupMemberViewHelper {

    /**
     * Views in creation order; layout adds children in this order, so the newest members appear
     * last.
     */
    private val mMembers = arrayListOf<GroupMemberView>()

    /**
     * 流程已经断开的成员View
     */
    private val mDisconnectedMembers = arrayListOf<GroupMemberView>()

    /**
     * Member id to view, used to reuse an existing view instead of creating a second one for the
     * same id.
     */
    private val mMembersMap = hashMapOf<Long, GroupMemberView>()

    /**
     * Set by init; syncMemberInfo dereferences it with !!, so it throws if init was never called.
     */
    private var mFloatLayout: QMUIFloatLayout? = null

    /**
     * item的数量
     */
    private var mItemCount: Int = 0

    /**
     * 行数
     */
    private var mRowCount: Int = 0

    /**
     * 列数
     */
    private var mColumnCount: Int = 0

    /**
     * item 宽度
     */
    private var mItemWidth: Int = 0

    /**
     * Total width that calItemWidth divides by the column count.
     */
    private var mWidth: Int = 0

    /**
     * mItemWidth is not reset here and keeps its old value until calAllParams recomputes it.
     */
    fun init(viewGroup: QMUIFloatLayout, totalWidth: Int) {
        mMembers.clear()
        mDisconnectedMembers.clear()
        mMembersMap.clear()
        mItemCount = 0
        mRowCount = 0
        mColumnCount = 0
        mFloatLayout = viewGroup
        mWidth = totalWidth
    }

    /**
     * 更新View的大小
     */
    fun updateWidth(totalWidth: Int) {
        // Recomputes the cached count, rows, columns and item width from the current members and
        // the new width.
        mWidth = totalWidth
        calAllParams()
    }

    fun syncMemberInfo(members: List<RtcMemberInfo>) {

        Mloger.d("Rtc members.size = " + members.size)

        // Starts true when the list size differs from the number of known views, except that an
        // empty list never sets it this way.
        var isReLayout = members.size != mMembers.size && members.isNotEmpty()

        for (member in members) {

            var memberView: GroupMemberView?

            if (!mMembersMap.containsKey(member.id)) {
                //不包含
                memberView = GroupMemberView(mFloatLayout!!.context)
                var parent = memberView.parent
                // The as? cast yields null when the view has no parent, so removeView runs only
                // for a view that is already attached.
                var viewGroup = parent as? ViewGroup
                viewGroup?.removeView(memberView)
                mMembers.add(memberView)
                mMembersMap[member.id] = memberView
                memberView.setMemberInfo(member)
                isReLayout = true
            } else {
                //包含
                memberView = mMembersMap[member.id]
            }
            // A disconnected member forces a layout pass even when no view was added.
            when (member.rtcStatus) {
                RtcMemberStatus.DISCONNECTED -> {
                    isReLayout = true
                }
                else -> {}
            }


            // For a view created just above, this finds no difference, because setMemberInfo
            // already stored the same data.
            memberView!!.refreshMember(member)

        }

        if (isReLayout) {
            layout()
        }

    }

    private fun layout() {

        // For example, 5 members give 2 rows and 3 columns.
        val row = calRowCount()
        val column = calColumnCount()

        // Caps the float layout at the computed row count.
        mFloatLayout?.setMaxLines(row)

        // Full rebuild when either the row or column count differs from the cached one.
        // Otherwise the new views at the end of mMembers are added with the cached item
        // width.
        if (mRowCount != row || mColumnCount != column) {
            //需要计算全部的
            Mloger.d("===============================")
            // Refreshing the cache first makes the re-added children use the new cell width and
            // stores the new rows and columns for later comparisons.
            calAllParams()
            mFloatLayout?.removeAllViews()

            for (memberView in mMembers) {
                mFloatLayout?.addView(memberView, ViewGroup.LayoutParams(mItemWidth, mItemWidth))
            }

            return
        }

        Mloger.d("fsdfasdfasd==================================")

        //行列不发生改变 只增加 减少
        val itemCount = mMembers.size
        // For example, 3 cached items in a 2×2 grid growing to 4 keeps the grid and only adds
        // mMembers[3]. A smaller count removes only the last view.
        if (itemCount > mItemCount) {
            //增加view
            for (i in mItemCount until itemCount) {
                mFloatLayout?.addView(mMembers[i], ViewGroup.LayoutParams(mItemWidth, mItemWidth))
            }

        } else if (itemCount < mItemCount) {
            //减少view
            mFloatLayout?.removeView(mMembers.last())
        }
        // Records the new count so the next pass adds only views beyond it.
        mItemCount = itemCount
    }

    private fun calAllParams() {
        mItemCount = mMembers.size
        mRowCount = calRowCount()
        mColumnCount = calColumnCount()
        mItemWidth = calItemWidth()
        Mloger.d("mItemCount = $mItemCount ; mRowCount = $mRowCount ; mColumnCount = $mColumnCount ; mItemWidth = $mItemWidth")
    }

    /**
     * item的宽度
     */
    private fun calItemWidth(): Int {
        val column = calColumnCount()
        // Column count 0 (no members or more than 15) yields width 0 instead of dividing by zero;
        // 900 px over 3 columns gives 300.
        return if (column == 0) 0 else (mWidth / column)
    }

    /**
     * 1–4 members use 2 columns, 5–9 use 3, and 10–15 use 4; any other count gives 0.
     */
    private fun calColumnCount(): Int {
        val itemCount = mMembers.size
        val columnCount =
            if (itemCount in 1..4) {
                2
            } else if (itemCount in 5..9) {
                3
            } else if (itemCount in 10..15) {
                4
            } else {
                0
            }
        Mloger.d("calColumnCount itemCount = " + itemCount + " columnCount = $columnCount ")
        return columnCount
    }


    /**
     * 根据现有的大小，判断一共有多少行
     */
    private fun calRowCount(): Int {
        // The row count grows with the column count; 5–6 members fill 2 rows of 3 columns, and 0
        // or more than 15 members give 0 rows.
        val itemCount = mMembers.size
        val row =
            if (itemCount in 1..2) {
                1
            } else if (itemCount in 3..4) {
                2
            } else if (itemCount in 5..6) {
                2
            } else if (itemCount in 7..9) {
                3
            } else if (itemCount in 10..15) {
                4
            } else {
                0
            }
        Mloger.d("calRowCount itemCount = " + itemCount + " row = $row ")
        return row
    }
}
