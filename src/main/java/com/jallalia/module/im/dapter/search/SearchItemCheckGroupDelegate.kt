/*
 * Binds SEARCH_GROUP rows in a selectable group search list. The group name is highlighted for the
 * keyword and followed by the member count. The checkbox shows only in multiple mode and mirrors
 * the item's isCheck flag. Groups whose id is in mIds get a mask over the row that consumes
 * clicks. keyWord, mMultipleMode, mIds and maxWidth are inherited from SearchItemCheckDelegate and
 * shared across all rows this delegate binds.
 */
package com.jallalia.module.im.dapter.search

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.showTextWithKeyWord
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.entity.IMultiItem
import com.jallalia.module.im.dapter.entity.Item
import com.jallalia.module.im.dapter.entity.SEARCH_GROUP
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.module.im.utils.SearchUtils
import com.jallalia.utlis.extend.dpx

/**
 * 群搜索
 */
class SearchItemCheckGroupDelegate(context: Context, keyWord: String = SearchUtils.mKeyWord) : SearchItemCheckDelegate(context, keyWord) {

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_search_check_group_result
    }

    override fun isForViewType(item: IMultiItem?, position: Int): Boolean {
        return item != null && item.itemType == SEARCH_GROUP
    }

    override fun convert(holder: ViewHolder, t: IMultiItem, position: Int) {
        // An empty keyword is refilled from SearchUtils.mKeyWord on each bind, so a delegate built
        // before the term was set picks it up later. Once keyWord is non-empty, it is never
        // refreshed here.
        if (keyWord.isEmpty()) {
            keyWord = SearchUtils.mKeyWord
        }
        val checkBox = holder.getView<CheckBox>(R.id.checkbox)
        val iv_head = holder.getView<ImageView>(R.id.iv_head)
        val ktv_name = holder.getView<QDQQFaceView>(R.id.ktv_name)
        val tv_member_count = holder.getView<TextView>(R.id.tv_member_count)
        val view_mask = holder.getView<View>(R.id.view_mask)
        // Swallow clicks on the mask
        view_mask.setOnClickListener {

        }
        when (t.itemType) {
            SEARCH_GROUP -> {
                val item = t as Item<*>
                if (mMultipleMode) {
                    checkBox.visible()
                } else {
                    checkBox.gone()
                }
                checkBox.isChecked = item.isCheck
                val group = item.data as IMBeanGroup
                // The count is wrapped in full-width parentheses; a count of 12 shows as （12）.
                tv_member_count.text = "（${group.showGroupMemberCount}）"
                // The reserved width is the measured pixel width of the count text plus 57dp. For
                // example, with maxWidth 300px, a 40px count and a density of 3 (57dp = 171px),
                // the name is capped at 89px.
                val labelWidth = tv_member_count.paint.measureText(tv_member_count.text as String) + 57.dpx()
                ktv_name.setMaxWidth((maxWidth(ktv_name) - labelWidth).toInt())
                val groupName = group.getGroupName()
                ktv_name.showTextWithKeyWord(groupName, keyWord, (maxWidth(ktv_name) - labelWidth).toInt())
                ChatInfoUtils.loadGroupIcon(iv_head, group.id)
                // The mask depends only on mIds membership, not on isCheck, and it is hidden again
                // whenever the id is absent so recycled rows do not keep it.
                if (mIds.contains(group.id)) {
                    view_mask.visible()
                } else {
                    view_mask.gone()
                }
            }
            else -> {
                // isForViewType already admits only SEARCH_GROUP, so this branch only logs the
                // type it was given.
                LogUtil.d("不支持的type：${t.itemType}")
            }
        }
    }
}
