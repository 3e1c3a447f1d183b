/*
 * Builds the row view for a forwarded bundle that is itself nested inside another bundle. The
 * child's msg string is parsed as JSON into a MsgMerge. When that yields an object, its title and
 * content fill the gray bubble and a tap opens MergeMsgActivity for it. Otherwise the bubble is
 * returned empty and not clickable.
 */
package com.jallalia.module.im.model.mergemsg

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jallalia.im.basic.bean.MsgMerge
import com.jallalia.im.basic.bean.MsgMergeChild
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.sticket.utils.EmojixUtils
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.MergeMsgAdapter
import com.jallalia.module.im.ui.chat.MergeMsgActivity

class MergeMergeMessage(msgMergeChild: MsgMergeChild) :
    AbsractMergeMessage(msgMergeChild) {
    override fun obtainView(adapter: MergeMsgAdapter, parentView: View, position: Int): View {
        // parentView must be a FrameLayout or this cast throws. It is passed with attachToRoot
        // false, so the inflated view takes layout params from that parent without being added to
        // it.
        val view =
            LayoutInflater.from(parentView.context).inflate(R.layout.item_msg_merge, parentView as FrameLayout, false)
        val tvTitle = view.findViewById<QDQQFaceView>(R.id.tv_title)
        val tvContent = view.findViewById<QDQQFaceView>(R.id.tv_content)
        val tvChatHistory = view.findViewById<TextView>(R.id.tv_chat_history)
        val msg = msgMergeChild.msg
        var merge: MsgMerge? = null
        // An empty or malformed msg leaves merge null. The parse error is only printed, so the row
        // still renders.
        if (!TextUtils.isEmpty(msg)) {
            try {
                merge = JsonUtils.getDefaultGson().fromJson<MsgMerge>(msg, MsgMerge::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        EmojixUtils.wrapView(tvTitle)
        EmojixUtils.wrapView(tvContent)
        view.setBackgroundResource(R.drawable.chat_from_bubble_gray)
        tvContent.setTextColor(ContextCompat.getColor(parentView.context, R.color.gray_768196))
        tvChatHistory.setTextColor(ContextCompat.getColor(parentView.context, R.color.gray_768196))
        if (merge != null) {
            tvTitle.text = merge.title
            tvContent.text = merge.content
            view.setOnClickListener {
                MergeMsgActivity.go(parentView.context, merge, adapter.messageId, 0)
            }
        }
        return view
    }
}
