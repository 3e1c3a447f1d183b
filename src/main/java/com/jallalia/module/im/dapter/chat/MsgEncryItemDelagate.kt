/*
 * Renders chat items whose contentType is IMElemType.ENCRYPTION. The base convert runs first and
 * installs the whole-item click. Then the item is laid out in one of two ways. In a single
 * conversation whose chatId OfficialManager.isFilterPartOffical does not filter, it shows the
 * avatar, operation row and group tips, and takes the two toggle buttons' state from the hosting
 * ChatActivity. Otherwise those three areas are hidden.
 */
package com.jallalia.module.im.dapter.chat

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.api.constants.ContactActivityConstants
import com.jallalia.lib.extend.gone
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.utils.offical.OfficialManager
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.chat.base.BaseChatItemViewDelegate
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.ui.contact.NewContactInfoActivity
import com.jallalia.module.im.ui.friends.FriendInfoActivity
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.Utils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class MsgEncryItemDelagate : BaseChatItemViewDelegate() {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_chat_msg_encry
    }

    override fun isForViewType(item: BaseMessage, position: Int): Boolean {
        return item.contentType == IMElemType.ENCRYPTION
    }

    override fun convert(holder: ViewHolder, t: BaseMessage, position: Int) {
        super.convert(holder, t, position)
        val context = holder.convertView.context
        val rlAvatar: RelativeLayout = holder.getView(R.id.rl_avatar)
        val ivHead1: QMUIRadiusImageView = holder.getView(R.id.iv_a)
        val ivHead2: QMUIRadiusImageView = holder.getView(R.id.iv_b)
        val llOperation: LinearLayout = holder.getView(R.id.ll_operation)
        val llGroupTips: LinearLayout = holder.getView(R.id.ll_group_tips)
        val llTimerClear: LinearLayout = holder.getView(R.id.ll_timer_clear)
        val tvOpenClear: TextView = holder.getView(R.id.tv_open_clear)
        val tvOpenScreenshot: TextView = holder.getView(R.id.tv_open_screenshot)

        // 华为隐藏 阅后即焚、截屏通知
        if (AppUtils.isHuaweiChannel()) {
            llTimerClear.setVisibility(View.GONE)
        } else {
            // Both branches set visibility explicitly because view holders are reused, so a row
            // hidden for one item has to be shown again for the next.
            llTimerClear.setVisibility(View.VISIBLE)
        }

        // Both conditions must hold. A group conversation, or a filtered official chatId, falls
        // through to the else branch and hides the avatar, operation row and tips.
        if (t.type == IMConversationType.Single && !OfficialManager.isFilterPartOffical(t.chatId)) {
            llOperation.setVisibility(View.VISIBLE)
            llGroupTips.setVisibility(View.VISIBLE)
            rlAvatar.setVisibility(View.VISIBLE)
            val friendInfo = t.friendInfo
            // The labels and enabled state are only updated when the context is a ChatActivity; in
            // any other host the two TextViews keep their previous values. For example,
            // mShowBurnAfterReading = false gives the im_go_open label and an enabled button,
            // while true gives im_opened and a disabled button.
            if (context is ChatActivity) {
                tvOpenClear.text = StringUtils.getString(if (!context.mShowBurnAfterReading) R.string.im_go_open else R.string.im_opened)
                tvOpenScreenshot.text = StringUtils.getString(if (!context.mShowScreenNotice) R.string.im_go_open else R.string.im_opened)
                tvOpenClear.isEnabled = !context.mShowBurnAfterReading
                tvOpenScreenshot.isEnabled = !context.mShowScreenNotice
            }
            // Both buttons open FriendInfoActivity for this chatId and differ only in the two
            // flags: (true, false) for the clear button and (false, true) for the screenshot
            // button.
            tvOpenClear.setOnClickListener {
                FriendInfoActivity.go(context, t.chatId, true, false)
            }
            tvOpenScreenshot.setOnClickListener {
                FriendInfoActivity.go(context, t.chatId, false, true)
            }


            // The avatar click is filtered through DebouncingUtils.isValid. The friend name and
            // avatar come from t.friendInfo and are null when friendInfo is null.
            ivHead1.setOnClickListener {
                if (DebouncingUtils.isValid(it)) {
                    NewContactInfoActivity.go(it.context, ContactActivityConstants.TYPE_FRIENDS, t.sender, friendInfo?.getFriendName(), friendInfo?.getAvatar(), Utils.getContext().getString(R.string.im_add_chat), null, "fri_search", true, null, false, null, "account")
                }
            }
        } else {
            // llTimerClear is not touched here, so it keeps the visibility set by the channel
            // check above.
            rlAvatar.gone()
            llOperation.gone()
            llGroupTips.gone()
        }
    }

}
