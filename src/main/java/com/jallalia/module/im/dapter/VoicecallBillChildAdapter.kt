/*
 * Shows voice-call bill entries in a grouped RecyclerView, with each group's header string above
 * its children. The group and child counts are read from mGroups on each call, so that list is the
 * only source of rows. Every group has a header and none has a footer. For that reason
 * getFooterLayout returns 0 and the footer bind does nothing. Each child shows the purchased
 * minutes as a label and the finish time as a date.
 */
package com.jallalia.module.im.dapter

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.jallalia.im.basic.bean.BeanVoicecallBillGroup
import com.jallalia.im.basic.bean.BeanVoicecallBillItem
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.module.im.R

class VoicecallBillChildAdapter(val context: Context, val mGroups: MutableList<BeanVoicecallBillGroup<BeanVoicecallBillItem>>) : GroupedRecyclerViewAdapter(context) {
    override fun getHeaderLayout(viewType: Int): Int {
        return R.layout.header_voicalll_bill
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // An out-of-range groupPosition throws here, because the value goes straight into mGroups
        // without a check.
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
        // The typeface is created from the assets on every child bind and is applied only to the
        // value field.
        val typeFace = Typeface.createFromAsset(context.assets, "BEBAS___.TTF") ///字体
        tvValue.typeface = typeFace
        val item = mGroups.get(groupPosition).children.get(childPosition)
        // Only element 0 of the getMinAndSecond result of avLen goes into the label; the other
        // elements are dropped.
        tvLable.text = "订购" + TimeUtils.getMinAndSecond(item.avLen)[0] + "分钟"
        // finishedTime is parsed from a string into millis and then formatted again with
        // LOCALE_FORMAT_CH_HM.
        tvDate.text = TimeUtils.millis2String(TimeUtils.string2Millis(item.finishedTime), TimeUtils.LOCALE_FORMAT_CH_HM)
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.item_voicecall_bill
    }

    override fun getFooterLayout(viewType: Int): Int {
        return 0
    }
}
