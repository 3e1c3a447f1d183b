/*
 * Shows a fixed hint string, im_version_update_hint, in a plain 16sp text view for the given
 * bundle entry. It ignores the entry's msg, the position and the adapter, and the view has no
 * click handling.
 */
package com.jallalia.module.im.model.mergemsg

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jallalia.im.basic.bean.MsgMergeChild
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.MergeMsgAdapter
import com.jallalia.utlis.Utils

class MergeUnsupportMessage(msgMergeChild: MsgMergeChild) :
    AbsractMergeMessage(msgMergeChild) {
    override fun obtainView(adapter: MergeMsgAdapter, parentView: View, position: Int): View {
        val textView = AppCompatTextView(parentView.context)
        textView.setTextSize(16f)
        // The string is resolved through Utils.getContext() rather than through the context of
        // parentView.
        textView.text = Utils.getContext().getString(R.string.im_version_update_hint)
        textView.setTextColor(ContextCompat.getColor(parentView.context, R.color.gray_23242B))
        return textView
    }
}
