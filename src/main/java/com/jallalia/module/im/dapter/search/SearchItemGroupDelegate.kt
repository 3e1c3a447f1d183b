/*
 * Binds a group row in the search results. It fills in the member count and narrows the group name
 * to the width the count leaves. It then highlights the current keyword inside the name, loads the
 * group icon and opens the group chat on tap. The adapter picks this delegate for SEARCH_GROUP
 * items.
 */
package com.jallalia.module.im.dapter.search

import android.content.Context
import android.text.TextPaint
import android.widget.ImageView
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.showTextWithKeyWord
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.entity.IMultiItem
import com.jallalia.module.im.dapter.entity.Item
import com.jallalia.module.im.dapter.entity.SEARCH_GROUP
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.module.im.utils.SearchUtils
import com.jallalia.utlis.extend.dpx

class SearchItemGroupDelegate(context: Context, keyWord: String = SearchUtils.mKeyWord) :
    SearchItemDelegate(context, keyWord) {
    override fun getItemViewLayoutId() = R.layout.item_search_group_result

    override fun isForViewType(item: IMultiItem?, position: Int)= item?.itemType == SEARCH_GROUP

    override fun convert(holder: ViewHolder, t: IMultiItem, position: Int) {
        // An empty keyword is refilled from SearchUtils.mKeyWord on every bind, so a delegate
        // built before any keyword existed still highlights the current one.
        if (keyWord.isEmpty()){
            keyWord = SearchUtils.mKeyWord
        }
        val ivHead = holder.getView<ImageView>(R.id.iv_head)
        val ktvName = holder.getView<QDQQFaceView>(R.id.ktv_name)
        val tvMemberCount = holder.getView<TextView>(R.id.tv_member_count)
        if (t.itemType == SEARCH_GROUP){
            // The cast throws if a SEARCH_GROUP item carries anything other than an Item holding
            // an IMBeanGroup.
            val data = (t as Item<*>).data as IMBeanGroup
            // A hidden count gives empty text, which leaves the name almost the whole row width.
            tvMemberCount.text =if(data.groupMemberCountHide.toBoolean()) "" else "（${data.showGroupMemberCount}）"

            val paint: TextPaint = tvMemberCount.paint
            // The cast to String holds because the line above always assigns a String. For
            // example, if the count text measures 60 px and 57.dpx() yields 171, then 231 px is
            // taken off maxWidth(ktvName).
            var textWidth = paint.measureText(tvMemberCount.text as String)+ 57.dpx()
            ktvName.maxWidth = (maxWidth(ktvName) - textWidth).toInt()
            // The same reduced width goes to showTextWithKeyWord, so the highlighted name is laid
            // out for the width the view is capped to.
            ktvName.showTextWithKeyWord(getGroupName(data), keyWord,(maxWidth(ktvName) - textWidth).toInt())
            ChatInfoUtils.loadGroupIcon(ivHead,  data.id)
            holder.itemView.setOnClickListener {
                ChatActivity.go(
                    context,data.id, IMConversationType.Group
                )
            }
        }else{
            LogUtil.d("不支持的type：${t.itemType}")
        }
    }
}
