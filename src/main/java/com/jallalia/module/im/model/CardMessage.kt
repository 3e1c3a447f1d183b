/*
 * Represents a contact-card chat message: it either wraps a received IMBeanMessage or builds an
 * outgoing one whose msg field holds a MsgCard serialized to JSON, and getCard parses that JSON
 * back on demand. showMessage inflates the card layout and fills in the name, avatar and account
 * from the parsed card. It then picks the bubble background by sender side and makes the bubble
 * open the contact's info screen. Summaries come from a fixed string resource, and the full form
 * adds the nickname.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgCard
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.api.constants.ContactActivityConstants
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.contact.NewContactInfoActivity
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.color
import com.jallalia.utlis.extend.string
import com.jallalia.lib.extend.toBoolean

open class CardMessage : BaseMessage {


    override fun getSummary(): String {
        return Utils.getContext().getString(R.string.im_summary_they_card)
    }

    override fun getSummaryFull(): String {
        // When the msg JSON is empty or cannot be parsed, getCard returns null and only the fixed
        // prefix is returned.
        return Utils.getContext().getString(R.string.im_summary_they_card) + (getCard()?.nickname ?: "")
    }

    constructor(message: IMBeanMessage) {
        this.message = message
    }

    /**
     * Builds a message sent by the current user: the card fields are serialized into msg, the
     * message is marked self-sent and it is stamped with the server clock; account, numberType and
     * concealAccount default to empty, 0 and 0.
     */
    constructor(contactId: Long, name: String, icon: String,account : String = "",numberType : Int = 0,concealAccount : Int = 0) {
        message = IMBeanMessage()
        message?.msg =
            JsonUtils.getJsonStr(
                MsgCard(
                    contactId,
                    name,
                    icon,
                    account,
                    numberType,
                    concealAccount
                )
            )
        message?.contentType = IMElemType.Card
        message?.isSelf = true
        message?.createTime = TimeUtils.getServerMillis()
    }

    /**
     * Parses msg again on every call, with no caching; returns null for a null or empty msg, and
     * also when Gson throws, after printing the stack trace.
     */
    fun getCard(): MsgCard? {
        val msg = message?.msg
        return if (!TextUtils.isEmpty(msg)) {
            try {
                JsonUtils.getDefaultGson().fromJson<MsgCard>(msg, MsgCard::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

        } else {
            null
        }
    }

    override fun showMessage(
        bubbleView: RelativeLayout,
        context: Context,
        holder: ViewHolder
    ) {
        // Inflated with a null parent, so the XML root's layout attributes are ignored; a fresh
        // view is built on every call, so no text is left over from an earlier message.
        val cardView =
            LayoutInflater.from(context).inflate(R.layout.item_msg_card, null)
        var iv_icon: ImageView = cardView.findViewById(R.id.iv_icon)
        var tv_name: TextView = cardView.findViewById(R.id.tv_name)
        var tv_account: TextView = cardView.findViewById(R.id.tv_account)
        var textView4: TextView = cardView.findViewById(R.id.textView4)
        textView4.setBackgroundResource(R.drawable.bg_message_card_title)
        val card = getCard()
        if (card != null) {
            tv_name.text = card.nickname
            val userId = card.userId
            val myUserId = UserInfoUtils.getInstance().userId
            // Prefer the friend's current avatar unless the card is the user's own
            var avatar: String? = card.usericon
            // Example: a card for user 7 viewed by user 3 shows the avatar from user 7's friend
            // record when that avatar is set; a card for user 3 keeps usericon, as does a missing
            // record or a null friend avatar.
            if (myUserId == null || userId != myUserId) {
                val acqFriendsInfo = IMFriendsManager.getInstance().getFriendInfo(card.userId)
                if (acqFriendsInfo != null) {
                    if (acqFriendsInfo.avatar != null) {
                        avatar = acqFriendsInfo.avatar
                    }
                }
            }
            ImageLoader.loadAvatar(avatar, iv_icon)
            if(card.concealAccount == 1){//隐藏靓号和账号
                tv_account.setTextColor(R.color.theme_sub_text_color.color())
                tv_account.text =
                    R.string.base_vip_conceal_account.string()
                tv_account.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    0
                )
            }else{
                // A null account leaves tv_account's text unchanged.
                if(card.account!=null){
                    tv_account.text = card.account
                }
                // When number_type converts to true, the account is shown in green with a logo
                // drawable at the end; otherwise it uses the normal text color and all drawables
                // are cleared.
                if (card.number_type.toBoolean()) {
                    tv_account.setTextColor(R.color.green_00d394.color())
                    tv_account.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.liang_logo_green,
                        0
                    )
                } else {
                    tv_account.setTextColor(R.color.theme_text_color2.color())
                    tv_account.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        0
                    )
                }
            }

        }
        // The listener is installed even when the card failed to parse, and then it does nothing.
        // card.userId is asserted non-null, and whoShare calls toString() on a possibly null
        // friend name, which yields the text "null".
        bubbleView.setOnClickListener {
            if (card == null) return@setOnClickListener
            NewContactInfoActivity.go(
                context,
                ContactActivityConstants.TYPE_SEARCH,
                card.userId!!,
                card.nickname,
                card.usericon,
                context.getString(R.string.add_friend_way_share, getFriendInfo()?.getFriendName()),
                null,
                "fri_card",
                whoShare = getFriendInfo()?.getFriendName().toString()
            )

        }
        // Self-sent and received cards use different bubble layers.
        bubbleView.setBackgroundResource(if (isSelf()) R.drawable.layer_card_to else R.drawable.layer_card_from)
        bubbleView.addView(cardView)
        initTimerClear(holder)
    }

    override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean {
        return false
    }
}
