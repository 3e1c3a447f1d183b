/*
 * Renders a shared link from a forwarded bundle as a card with an icon and a title. The msg JSON
 * is parsed into a MsgShare. Its mi field is loaded as the icon URL, mt becomes the title, and a
 * tap hands the share to ShareMessage.makeWebLink.
 */
package com.jallalia.module.im.model.mergemsg

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallalia.im.basic.bean.MsgMergeChild
import com.jallalia.im.basic.bean.MsgShare
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.MergeMsgAdapter
import com.jallalia.module.im.model.ShareMessage

class MergeUrlMessage(msgMergeChild: MsgMergeChild) : AbsractMergeMessage(msgMergeChild) {

    override fun obtainView(adapter: MergeMsgAdapter, parentView: View, position: Int): View {
        // A null root means the layout root's layout_ attributes are dropped.
        val view = LayoutInflater.from(parentView.context).inflate(R.layout.item_merge_url_msg, null)
        val iv_icon = view.findViewById<ImageView>(R.id.iv_icon)
        val tv_title = view.findViewById<TextView>(R.id.tv_title)
        val msg = msgMergeChild.msg
        var share: MsgShare? = null
        // If msg is empty or fails to parse, the card is returned with the layout's defaults and
        // no click listener.
        if (!TextUtils.isEmpty(msg)) {
            try {
                share = JsonUtils.getDefaultGson().fromJson(msg, MsgShare::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (share != null) {
            ImageLoader.with().url(share.mi).into(iv_icon)
            tv_title.text = """${share.mt}"""
            view.setOnClickListener { ShareMessage.makeWebLink(share, parentView.context, false) }
        }
        return view
    }
}
