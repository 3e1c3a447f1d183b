/*
 * Holds the edit state for the chat input bar. showSendMsg shows the edit banner with the text of
 * the message being edited and stores a MsgEdit built from it. setEditMsg then fills in the new
 * content and the mention target, and clearEdit or initView drop the state. Callers read the
 * pending edit through isEdit and getEditMsg or their property forms.
 */
package com.jallalia.module.im.ui.chat.utils

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgEdit
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.module.im.R
import org.json.JSONObject

class ChatEditMsgUtils(
    val context: Context,
    val tvEdit: TextView?,
    val editLayout: FrameLayout?
) {

    fun initView() {
        tvEdit?.visibility = View.GONE
        msgEdit = null
    }

    /**
     * Returns whether the message JSON has a non-empty replyContent. A null msg returns false and
     * leaves the views and state untouched.
     */
    fun showSendMsg(msg: IMBeanMessage?, fromGroup: Boolean, inputEditText: EditText): Boolean {
        if (msg == null)
            return false
        tvEdit?.visibility = View.VISIBLE
        editLayout?.visibility = View.VISIBLE
        // The clean button discards the edit and empties the input field.
        editLayout?.findViewById<View>(R.id.iv_edit_clean)?.setOnClickListener {
            clearEdit()
            inputEditText.setText("")
        }
        var isReply = false
        // JSONObject throws on non-JSON text, and getString throws when replyContent is missing.
        // Both are caught, leaving isReply false.
        try {
            val jsonObject = JSONObject(msg.msg)
            if (!TextUtils.isEmpty(jsonObject.getString("replyContent"))) {
                isReply = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            if (isReply) {
                tvEdit?.text = JSONObject(msg.msg).getString("replyContent")
            } else {
                // For plain messages the banner shows MsgText.content. It falls back to the raw
                // msg string when parsing fails or content is null or empty.
                tvEdit?.text = if (!TextUtils.isEmpty(msg.msg)) {
                    try {
                        JsonUtils.getDefaultGson().fromJson(
                            msg.msg,
                            MsgText::class.java
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                }?.content
                val text = if (!TextUtils.isEmpty(msg.msg)) {
                    try {
                        JsonUtils.getDefaultGson().fromJson(
                            msg.msg,
                            MsgText::class.java
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                }?.content
                if (text.isNullOrEmpty()) tvEdit?.text = msg.msg
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // createTime must be non-null here or !! throws. A reply stores its replyContent as the
        // text being edited, and any other message stores its raw msg.
        val msgEdit = MsgEdit(
            msg.contactId,
            msg.createTime!!,
            IMElemType.TextNew,
            if (isReply) JSONObject(msg.msg).getString("replyContent") else msg.msg,
            "",
            IMElemType.Edit,
            "",
            msg.serverId,
            msg,
            "",
            null,
            null
        )
        this.msgEdit = msgEdit
        return isReply
    }

    fun getEditMsg(): MsgEdit? {
        return msgEdit
    }

    fun isEdit(): Boolean {
        return msgEdit != null && msgEdit != null
    }

    /**
     * These getters get separate JVM names so they do not clash with the isEdit() and getEditMsg()
     * functions.
     */
    val isEdit: Boolean
        @JvmName("isEditValue") get() = isEdit()

    val editMsg: MsgEdit?
        @JvmName("editMsgValue") get() = getEditMsg()

    private var msgEdit: MsgEdit? = null

    /**
     * Does nothing until showSendMsg has stored an edit. A non-empty userId switches the edit type
     * to At; "-1" becomes an empty atId, and any other id is kept as given.
     */
    fun setEditMsg(content: String, userId: String?) {
        msgEdit?.editContent = content
        if (!TextUtils.isEmpty(userId)) {
            msgEdit?.editType = IMElemType.At
            msgEdit?.atId = if (userId == "-1") "" else userId.orEmpty()
        }
    }

    fun clearEdit() {
        tvEdit?.visibility = View.GONE
        editLayout?.visibility = View.GONE
        msgEdit = null
    }
}
