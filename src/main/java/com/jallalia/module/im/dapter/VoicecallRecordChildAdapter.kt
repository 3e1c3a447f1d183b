/*
 * Shows voice and video call records in a grouped RecyclerView, using the same header and child
 * layouts as the bill list. Groups come from mGroups, each with a header and no footer. Each child
 * label names the call kind and, when known, the friend it was made with. The value field shows
 * the call duration with leading zero units left out.
 */
package com.jallalia.module.im.dapter

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.jallalia.im.basic.bean.BeanVoicecallBillGroup
import com.jallalia.im.basic.bean.BeanVoicecallRecordItem
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.module.im.R

class VoicecallRecordChildAdapter(val context: Context, val mGroups: MutableList<BeanVoicecallBillGroup<BeanVoicecallRecordItem>>) : GroupedRecyclerViewAdapter(context) {
    override fun getHeaderLayout(viewType: Int): Int {
        return R.layout.header_voicalll_bill
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return mGroups.get(groupPosition).children.size
    }

    override fun getGroupCount(): Int {
        return mGroups.size
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {

    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder, groupPosition: Int) {
        holder.setText(R.id.tv_time, mGroups[groupPosition].header)
    }

    override fun onBindChildViewHolder(holder: BaseViewHolder, groupPosition: Int, childPosition: Int) {
        val tvValue = holder.get<View>(R.id.tv_value) as TextView
        val tvLable = holder.get<View>(R.id.tv_label) as TextView
        val tvDate = holder.get<View>(R.id.tv_date) as TextView
        val typeFace = Typeface.createFromAsset(context.assets, "BEBAS___.TTF") ///字体
        tvValue.typeface = typeFace
        val item = mGroups.get(groupPosition).children.get(childPosition)
        // The friend is looked up by recvId. A null result or an empty name leaves str_name empty,
        // so no name suffix is added.
        val contat = IMFriendsManager.getInstance().getFriendInfo(item.recvId)
        val str_name = contat?.getFriendName() ?: ""
        // When t is 1 the label starts with voice (语音), and any other value gives video (视频). For
        // example, t=1 with a friend name gives "语音通话-" followed by the name, and t=2 with no
        // friend gives "视频通话".
        tvLable.text = (if (item.t == 1) "语音" else "视频") + "通话" + ((if (!TextUtils.isEmpty(str_name)) "-" + str_name else ""))
        tvDate.text = TimeUtils.millis2String(TimeUtils.string2Millis(item.callTime), TimeUtils.LOCALE_FORMAT_CH_HM)
        // In the result, index 0 is hours, 1 is minutes and 2 is seconds.
        val longs = TimeUtils.getHourMinAndSecond(item.callDuration) // 小时分钟、秒
        var str_show = ""
        if (longs[0] != 0L) {
            str_show = str_show + longs[0] + "小时"
        }
        // Minutes are shown whenever hours are, even when they are zero. So [1,0,5] becomes
        // "1小时0分5秒", while [0,0,5] becomes "5秒" and [0,3,0] becomes "3分0秒".
        if (!TextUtils.isEmpty(str_show)) {
            str_show =  str_show + longs[1] + "分"
        }else{
            if (longs[1] != 0L) {
                str_show =  str_show + longs[1] + "分"
            }
        }
        // Seconds are always appended, so a zero duration shows "0秒".
        tvValue.text = str_show + longs[2] + "秒"
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.item_voicecall_bill
    }

    override fun getFooterLayout(viewType: Int): Int {
        // Since hasFooter is always false, this footer layout id of 0 is never used.
        return 0
    }
}
