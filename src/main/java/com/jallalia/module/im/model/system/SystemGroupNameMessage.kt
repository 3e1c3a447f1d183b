/*
 * Shows a group-name system message with a clickable prompt that lets the user rename the group.
 * showMessageText lays out the sysMsg text followed by a tappable label. Tapping the label runs
 * showGroupNickDialog, which posts an event on the event bus and opens a bottom input dialog
 * prefilled with the current group name. A changed name is then passed to GroupInfoPresenter.
 */
package com.jallalia.module.im.model.system

import android.content.Context
import android.util.TypedValue
import com.blankj.utilcode.util.DebouncingUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.event.EventGroupNameInput
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.BottomInputDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseSystemMessage
import com.jallalia.module.im.presenter.GroupInfoPresenter
import com.jallalia.utlis.Utils

class SystemGroupNameMessage(message: IMBeanMessage) : BaseSystemMessage() {

    private var textSize: Int = 0

    /**
     * Holds the open input dialog so the input callback can dismiss it; the dismiss listener sets
     * it back to null.
     */
    var dialog: BaseNiceDialog? = null

    init {
        this.message = message
    }


    override fun getSummary(): String {
        val systemInfo = systemInfo

        // The summary is the sysMsg text, a space, and the same label that the rendered message
        // shows as its clickable span.
        return "${systemInfo.sysMsg} ${Utils.getContext().getString(R.string.im_give_group_a_name)}"
    }

    override fun showMessageText(text: BabushkaText, context: Context) {
        val systemInfo = systemInfo
        if (textSize == 0) {
            val typedValue = TypedValue()
            val a = context.obtainStyledAttributes(typedValue.data, intArrayOf(R.attr.SSmallTextSize))
            textSize = a.getDimensionPixelSize(0, 12)
            a.recycle()

        }
        text.visible()
        text.reset()
        text.setAutoBabushaText(systemInfo.sysMsg, textSize, R.color.theme_sub_text_color, false)
        text.setAutoBabushaText(Utils.getContext().getString(R.string.im_give_group_a_name), textSize, R.color.theme_btn_color, R.color.transparent, false) { _ ->
            showGroupNickDialog(context)
        }
        text.display()
    }

    /**
     * 编辑群名称
     */
    private fun showGroupNickDialog(context: Context) {
        // A second tap within 1000 ms under this key returns before the event is posted or any
        // dialog opens.
        if (!DebouncingUtils.isValid("group_name", 1000)) {
            return
        }
        EventBusUtils.post(EventGroupNameInput(message?.chatId
                ?: 0))
        val  groupInfo = IMGroupManager.getInstance().getGroupInfoById(message?.chatId)
        dialog = BottomInputDialog().setTitle(Utils.getContext().getString(R.string.im_group_nickname))
                .setHint(Utils.getContext().getString(R.string.im_plz_input_group_name))
                .setNeedEmpty(false)
                .setContent(groupInfo?.groupname ?: "")
                .setMaxInputLength(15)
                .setInputCallback {
                    // All spaces are removed, not just trimmed, so " My Group " is saved as
                    // "MyGroup"; a result equal to the current name returns without sending a
                    // request and leaves the dialog open.
                    val name = it.replace(" ", "")
                    if (name == groupInfo?.groupname) return@setInputCallback
                    val groupInfoPresenter = GroupInfoPresenter()
                    groupInfoPresenter.editGroupName(message?.chatId
                            ?: 0, name, groupInfo?.groupname, Utils.getContext().getString(R.string.im_already_edited))
                    dialog?.dismiss()
                }
                .setOnDismissListener {
                    dialog = null
                }
                .show(context)
    }
}
