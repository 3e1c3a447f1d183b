/*
 * Renders a text entry from a forwarded bundle as an AutoLinkTextView that turns URLs and phone
 * numbers into links. The text comes from getTextContent, which reads msg differently by content
 * type: as-is for Text, or as JSON for TextNew and At.
 */
package com.jallalia.module.im.model.mergemsg

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import com.jallalia.im.basic.bean.MsgAt
import com.jallalia.im.basic.bean.MsgMergeChild
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.sticket.utils.EmojixUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.MergeMsgAdapter
import com.jallalia.module.im.widget.linktext.AutoLinkMode
import com.jallalia.module.im.widget.linktext.AutoLinkTextView

class MergeTextMessage(msgMergeChild: MsgMergeChild) :
    AbsractMergeMessage(msgMergeChild) {
    override fun obtainView(adapter: MergeMsgAdapter, parentView: View, position: Int): View {
        // Inflating with a null root discards the layout root's layout_ attributes. The cast
        // requires the root of item_msg_text to be an AutoLinkTextView.
        val view: AutoLinkTextView =
            LayoutInflater.from(parentView.context).inflate(R.layout.item_msg_text, null) as AutoLinkTextView
        EmojixUtils.wrapView(view)
        // Clears any padding the layout sets, so the text has no inset of its own.
        view.setPadding(0, 0, 0, 0)
        view.addAutoLinkMode(
            AutoLinkMode.MODE_URL,
            AutoLinkMode.MODE_PHONE
        )
        view.setTextSize(16f)
        view.setTextColor(ContextCompat.getColor(parentView.context, R.color.gray_23242B))
        view.setText(getTextContent())
        return view
    }

    /**
     * Returns the displayable text for the child's content type and never returns null.
     */
    private fun getTextContent(): String {
        if (msgMergeChild.contentType == IMElemType.Text) {
            return msgMergeChild.msg
        } else if (msgMergeChild.contentType == IMElemType.TextNew) {
            val string = msgMergeChild.msg
            var msgText: MsgText? = null
            if (!TextUtils.isEmpty(string)) {
                try {
                    msgText = JsonUtils.getDefaultGson().fromJson(string, MsgText::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return msgText?.content ?: ""
        }else if(msgMergeChild.contentType == IMElemType.At){
            val string = msgMergeChild.msg
            var msgAt: MsgAt? = null
            if (!TextUtils.isEmpty(string)) {
                try {
                    msgAt = JsonUtils.getDefaultGson().fromJson(string, MsgAt::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return msgAt?.content ?: ""
        }
        // Any other content type shows no text.
        return ""
    }
}
