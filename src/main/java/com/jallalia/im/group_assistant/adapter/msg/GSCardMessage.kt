/*
 * Renders a contact-card message. It parses the content JSON into MsgCard, fills the name, avatar
 * and account line, and opens the contact page on tap.
 */
package com.jallalia.im.group_assistant.adapter.msg

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallalia.im.basic.bean.MsgCard
import com.jallalia.im.group_assistant.R
import com.jallalia.im.group_assistant.bean.BeanGSMessage
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.ui.contact.NewContactInfoActivity
import com.jallalia.utlis.extend.color
import com.jallalia.utlis.extend.string

class GSCardMessage(data: BeanGSMessage): GSBaseMessage(data) {

    override fun getLayoutId(): Int {
        return R.layout.item_gs_msg_card
    }

    override fun showMessage(view: View, context: Context, holder: ViewHolder) {
        // Empty content and a Gson failure both give null; the exception is printed, not rethrown.
        val card: MsgCard? = if (TextUtils.isEmpty(message.content)) {
            null
        } else {
            try{
                JsonUtils.getDefaultGson().fromJson(message.content, MsgCard::class.java)
            }catch (e:Exception){
                e.printStackTrace()
                null
            }
        }

        // Without a card, the inflated layout keeps its default content and gets no click
        // listener.
        if (card == null) return

        view.findViewById<TextView>(R.id.tv_name).text = card.nickname

        ImageLoader.loadAvatar(card.usericon, view.findViewById<ImageView>(R.id.iv_icon))
        // A concealed account replaces the account text with a hidden-account string in the
        // sub-text color and removes any drawable.
        if (card.concealAccount == 1) {
            view.findViewById<TextView>(R.id.tv_account).setTextColor(color(com.jallalia.module.im.R.color.theme_sub_text_color))
            view.findViewById<TextView>(R.id.tv_account).text =
                string(com.jallalia.module.im.R.string.base_vip_conceal_account)
            view.findViewById<TextView>(R.id.tv_account).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            // A null account keeps whatever text the layout already has, while the color and
            // drawable below are still set.
            if (card.account != null) {
                view.findViewById<TextView>(R.id.tv_account).text = card.account
            }

            // A true number_type shows the account in green with a logo drawable in the right-hand
            // slot; otherwise the normal text color and no drawable.
            if (card.number_type.toBoolean()) {
                view.findViewById<TextView>(R.id.tv_account).setTextColor(color(R.color.green_00d394))
                view.findViewById<TextView>(R.id.tv_account).setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.liang_logo_green,
                    0
                )
            } else {
                view.findViewById<TextView>(R.id.tv_account).setTextColor(color(R.color.theme_text_color2))
                view.findViewById<TextView>(R.id.tv_account).setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    0
                )
            }
        }

        view.setOnClickListener {
            // Opens the contact page with source 4 and the card's user. The share reason is built
            // from the current user's nickname, which is null when no user info is loaded.
            NewContactInfoActivity.go(context, 4, card.userId, card.nickname, card.usericon,
                context.getString(R.string.add_friend_way_share,
                    UserInfoUtils.getInstance().userInfo?.nickname),
                null, "fri_card", null, null, null, UserInfoUtils.getInstance().userInfo?.nickname)
        }
    }

}
