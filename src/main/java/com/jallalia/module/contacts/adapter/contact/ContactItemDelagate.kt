/*
 * Binds the contact rows of a multi-type contacts list, meaning each entry with type 2. Each row
 * gets an avatar, a remark, a letter tag, an optional online status and official or VIP styling,
 * plus a click that routes to a chat or a contact page. The online status comes from
 * UserOnlineManager.onlineFriends, looked up by friend id. Official handling comes from
 * OfficialManager and KefuAccount.officalId. Entries with type 1 are left to ContactNavDelagate.
 */
package com.jallalia.module.contacts.adapter.contact

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.widgets.CusContactItem
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.UserOnlineManager
import com.jallalia.lib.im.utils.offical.KefuAccount
import com.jallalia.lib.im.utils.offical.OfficialManager
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.contacts.R
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.extend.string
import com.tencent.mars.xlog.Mloger

class ContactItemDelagate(var context: Context) : ItemViewDelegate<ContactEntity> {
    /**
     * Icon width: 48dp converted to pixels once per delegate and applied to every bound row.
     */
    private val width: Float = DensityUtil.dp2px(context, 48f)

    override fun getItemViewLayoutId() = R.layout.item_contact

    override fun isForViewType(item: ContactEntity, position: Int)
            = item.type == 2

    override fun convert(holder: ViewHolder, t: ContactEntity, position: Int) {
        // Links the bottom of the name to the top of the status text and packs the vertical chain,
        // so the name and status stay stacked together whether the status is shown or gone.
        ConstraintSet().apply {
            clone(holder.itemView.rootView as ConstraintLayout)
            connect(R.id.btv_item_name, ConstraintSet.BOTTOM, R.id.tv_online_state, ConstraintSet.TOP)
            setVerticalChainStyle(R.id.btv_item_name, ConstraintSet.CHAIN_PACKED)
            applyTo(holder.itemView.rootView as ConstraintLayout)
        }
        val tvOlineState = holder.getView<TextView>(R.id.tv_online_state)
        // The status is reset first because holders are recycled; without this, a row whose friend
        // has no online entry would keep the previous contact's status.
        tvOlineState.gone()
        tvOlineState.text = ""
        val onlineFriend = UserOnlineManager.onlineFriends.find { it.userId == t.friendId.toString() }

        if (onlineFriend != null) {
            Mloger.d("联系人:${t.nickName} id:${t.friendId} isOnline:${onlineFriend.isOnline} lastUseTime:${onlineFriend.lastUseTime}")
            if (onlineFriend.isOnline) {
                tvOlineState.visible()
                tvOlineState.text = StringUtils.getString(R.string.im_online)
            } else if (onlineFriend.lastUseTime > 0) {
                tvOlineState.visible()
                tvOlineState.text = if (UserInfoUtils.instance.isPrivilege)
                    with(UserOnlineManager) { onlineFriend.lastUseTime.OnlineTimeFormat() }
                else
                    ResourceUtils.getStringIdByName("im_offline").string()
            } else {
                tvOlineState.gone()
                tvOlineState.text = ""
            }

        }
        holder.getView<CusContactItem>(R.id.cusItem).apply {
            setIconWidth(this@ContactItemDelagate.width)
            setField(t.remark)
            setIconUrl(t.icon, t.vipPendantId)
            val isOfficial = OfficialManager.isIOfficialAccount(t.friendId)

            setOfficialVisible(isOfficial)

            setItemTag(t.sortLetters)
            setItemTagVisibility(t.isTag)
            // Inside apply, the bare context is the view's own context. Official accounts get the
            // official badge and the theme text color; other contacts get VIP name and icon
            // styling from the IM provider, which is skipped when that provider is null.
            if (isOfficial) {
                getOfficialView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_official, 0)
                getFieldView().setTextColor(ContextCompat.getColor(context, R.color.theme_text_color))

            } else {
                AroProviderApi.getIMApi()?.loadVipIcon(
                    getFieldView(), getOfficialView(), t.isVip(), t.vipExperience, t.vipColor
                )
            }
        }
        holder.getView<View>(R.id.cusItem).setOnDebouncedClickListener {
            // The checks run in order, so an id passing isFilterPartOffical opens a single chat
            // even if it equals officalId. Every other contact opens the contact page, where
            // friendId!! throws if the id is null.
            if (OfficialManager.isFilterPartOffical(t.friendId, KefuAccount.officalId)) {
                AroUtils.goChatActivity(t.friendId, IMConversationType.Single)
            } else if (t.friendId == KefuAccount.officalId) {
                AroUtils.goKFChatActivity()
            } else {
                AroUtils.goContactActivity(
                    3, t.friendId!!, t.getFriendName(), t.icon, BaseApp.instance().getString(R.string.im_add_from_contact), "fri_search"
                )
            }
        }
    }
}
