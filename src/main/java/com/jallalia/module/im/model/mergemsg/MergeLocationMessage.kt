/*
 * Builds the row for a location entry in a merged message list. The child's JSON payload is
 * decoded as BeanLocation, its title and content fill the two text views of item_merge_location,
 * and tapping the row only shows a long toast.
 */
package com.jallalia.module.im.model.mergemsg

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.jallalia.im.basic.bean.MsgMergeChild
import com.jallalia.lib.im.bean.BeanLocation
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.MergeMsgAdapter
import com.jallalia.utlis.ToastUtil

class MergeLocationMessage(msgMergeChild: MsgMergeChild) : AbsractMergeMessage(msgMergeChild) {

    override fun obtainView(adapter: MergeMsgAdapter, parentView: View, position: Int): View {
        // With a null root, the layout_ attributes on the XML root are ignored, and the parent's
        // default layout params apply once the row is added.
        val inflate = LayoutInflater.from(parentView.context)
            .inflate(R.layout.item_merge_location, null)

        val tvAddress = inflate.findViewById<TextView>(R.id.tvAddress)
        val tvAddressDetail = inflate.findViewById<TextView>(R.id.tvAddressDetail)

        val location: BeanLocation? = if (!TextUtils.isEmpty(msgMergeChild.msg))
            try {
                JsonUtils.getDefaultGson()
                    .fromJson(msgMergeChild.msg, BeanLocation::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        else
            null

        // Texts and the click listener are set only when the payload parses. An empty or malformed
        // payload leaves the layout's default texts and no response to taps.
        location?.let {
            tvAddress.text=it.title
            tvAddressDetail.text=it.content
            inflate.setOnClickListener { _->
                ToastUtil.showLong("位置功能已关闭")
            }
        }

        return inflate

    }
}
