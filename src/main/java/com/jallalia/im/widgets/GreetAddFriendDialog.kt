/*
 * Shows a dialog whose edit field starts with a greeting built from the current user's nickname
 * (empty when there is no user info), with the cursor at the end. Cancel hides the keyboard and
 * dismisses. Confirm hides the keyboard, hands the field's text to the confirm block (an empty
 * string if there is no field), then dismisses. The setters return the dialog, so they can be
 * chained before it is shown.
 */
package com.jallalia.im.widgets

import android.widget.EditText
import com.jallalia.im.R
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.utlis.KeyBoardUtils

/**
 * Asks for the greeting sent with a friend request. It starts filled with "I am <my nickname>";
 * confirm hands the text to the callback and closes the dialog.
 */
class GreetAddFriendDialog : BaseNiceDialog() {

    private var onDismiss: (() -> Unit)? = null
    private var onConfirm: ((String) -> Unit)? = null

    fun setOnDismiss(block: () -> Unit): GreetAddFriendDialog {
        onDismiss = block
        // The listener reads onDismiss only when the dialog closes, so it runs the block that was
        // set last.
        setOnDismissListener { onDismiss?.invoke() }
        return this
    }

    fun setOnConfirm(block: (String) -> Unit): GreetAddFriendDialog {
        onConfirm = block
        return this
    }

    override fun intLayoutId(): Int {
        return R.layout.dialog_greet_add_friend
    }

    override fun convertView(holder: ViewHolder?, dialog: BaseNiceDialog?) {
        val etGreet = holder?.getView<EditText>(R.id.et_greet)
        val nickname = UserInfoUtils.getInstance().userInfo?.nickname ?: ""
        etGreet?.setText(getString(R.string.im_i_am1, nickname))
        etGreet?.setSelection(etGreet.text.length)
        holder?.setOnClickListener(R.id.tv_cancel) {
            KeyBoardUtils.hideSoftInput(etGreet)
            dialog?.dismiss()
        }
        holder?.setOnClickListener(R.id.tv_confirm) {
            KeyBoardUtils.hideSoftInput(etGreet)
            onConfirm?.invoke(etGreet?.text?.toString() ?: "")
            dialog?.dismiss()
        }
    }
}
