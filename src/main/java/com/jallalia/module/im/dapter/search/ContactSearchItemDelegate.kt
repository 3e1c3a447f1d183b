/*
 * Binds contact rows of type 2 in either the search layout or the group-member layout. It sets the
 * official or vip badge, an owner or manager tag, and a separator shown only when both of those
 * are visible. The display name is the first field that matches `keyWord`, and an optional
 * nickname hint follows. It also sets the avatar, an index header and a checkbox. The constructor
 * properties are mutable, so the adapter can change the keyword, flags or colors between binds.
 */
package com.jallalia.module.im.dapter.search

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.extend.showTextWithKeyWord
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.offical.OfficialManager
import com.jallalia.lib.utlis.CusAvatarView
import com.jallalia.lib.widget.contact.SideBar3
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import org.jetbrains.anko.setBackgroundResource
import org.jetbrains.anko.setTextColorResource

class ContactSearchItemDelegate(var context: Context, var visible: Boolean = true, var indexVisible: Boolean = true, var manageTagVisible: Boolean = true,
                                var keyWord: String = "", var ownerId: Long = 0, var backgroundColor: Int = 0, var isInGroupMember: Boolean = false,
                                @ColorInt var indexBackgroundColor: Int = -1) : ItemViewDelegate<ContactEntity> {
    @JvmName("keyWordSet") fun setKeyWord(keyWord: String) { this.keyWord = keyWord }
    @JvmName("keyWordGet") fun getKeyWord() = keyWord
    @JvmName("visibleSet") fun setVisible(visible: Boolean) { this.visible = visible }

    override fun getItemViewLayoutId(): Int {
        return if (isInGroupMember) R.layout.item_contact_in_group_member else R.layout.item_contact_in_search
    }

    override fun isForViewType(item: ContactEntity, position: Int): Boolean {
        return item.type == 2
    }

    override fun convert(holder: ViewHolder, t: ContactEntity, position: Int) {
        val cusItem = holder.getView<ConstraintLayout>(R.id.cusItem)
        val iv_item_icon = holder.getView<CusAvatarView>(R.id.iv_item_icon)
        // The enabled state set here also chooses the checkbox drawable at the end of the binding.
        cusItem.isEnabled = t.enabled

        val isIOfficialAccount = OfficialManager.isIOfficialAccount(t.friendId)
        // The badge shows for official accounts or vip users, but the official icon is applied
        // only for official accounts.
        holder.setVisible(R.id.tv_official, isIOfficialAccount || t.isVip)
        val tv_official = holder.getView<TextView>(R.id.tv_official)
        val ktv_name = holder.getView<QDQQFaceView>(R.id.ktv_name)
        if (isIOfficialAccount) {
            ChatInfoUtils.showOfficialIcon(tv_official, isIOfficialAccount)
        }
        // A value of 0 leaves the layout's own background in place.
        if (backgroundColor != 0) cusItem.setBackgroundColor(backgroundColor)
        if (isInGroupMember) holder.setVisible(R.id.iv_online, t.isOnline)
        val tv_manage_tag = holder.getView<TextView>(R.id.tv_manage_tag)
        val v_tag = holder.getView<View>(R.id.v_tag)
        // The owner check comes before `hasLine`, so an owner is always tagged as owner. The
        // group-member layout uses filled backgrounds with white text, and the search layout uses
        // stroked backgrounds.
        if (manageTagVisible) {
            if (t.friendId == ownerId) {
                tv_manage_tag.text = Utils.getContext().getString(R.string.im_owner)
                tv_manage_tag.setTextColorResource(if (isInGroupMember) R.color.white else R.color.green_00d394)
                tv_manage_tag.setBackgroundResource(if (isInGroupMember) R.drawable.rect_green_4dp else R.drawable.rect_green_stroke1_round4)
                tv_manage_tag.visible()
            } else if (t.hasLine) {
                tv_manage_tag.text = Utils.getContext().getString(R.string.im_manager)
                tv_manage_tag.setTextColorResource(if (isInGroupMember) R.color.white else R.color.color_77C8A7)
                tv_manage_tag.setBackgroundResource(if (isInGroupMember) R.drawable.rect_77c8a7_round4 else R.drawable.rect_77c8a7_stroke1_round4)
                tv_manage_tag.visible()
            } else {
                tv_manage_tag.gone()
            }
        } else {
            tv_manage_tag.gone()
        }
        if (tv_official.visibility == View.VISIBLE && tv_manage_tag.visibility == View.VISIBLE) v_tag.visible() else v_tag.gone()

        // The name is chosen by case-insensitive matching. For example, with `keyWord` "ann", a
        // `friendRemark` of "Joanne" wins. If only `remark` "Anna" matches, that is used. An empty
        // keyword always falls back to `friendName`.
        val name = if (t.friendRemark.isNotEmpty() && keyWord.isNotEmpty() && t.friendRemark.contains(keyWord, true)) {
            t.friendRemark
        } else if (t.remark.isNotEmpty() && keyWord.isNotEmpty() && t.remark.contains(keyWord, true)) {
            t.remark
        } else {
            t.friendName
        }
        Mloger.d("$name, ${t.remark}, ${t.nickName}")
        // The width passed on is the screen width minus 100dp. For example, a 1080px screen at
        // density 3 gives 1080 − 300 = 780px.
        val name_show_num = DensityUtil.getScreenWidth(context) - (DensityUtil.dp2px(context, 100))
        ktv_name.showTextWithKeyWord(name, keyWord, name_show_num)
        val wordAndTime = holder.getView<QDQQFaceView>(R.id.ktv_info)
        wordAndTime.visibility = View.GONE
        // The nickname hint appears only when the keyword is non-empty, the chosen name does not
        // contain it, and the nickname does.
        if (!name.contains(keyWord, true) && keyWord.isNotEmpty()) {
            val info = if (t.nickName.contains(keyWord, true)) {
                context.getString(R.string.im_nickname, t.nickName)
            } else ""
            if (info.isNotEmpty()) {
                wordAndTime.showTextWithKeyWord(info, keyWord, name_show_num, matchNickName = true)
                wordAndTime.visibility = View.VISIBLE
            }
        }
        iv_item_icon.loadAvatarAndPendant(t.icon, t.vipPendantId)

        val tv_tag = holder.getView<TextView>(R.id.tv_tag)
        tv_tag.setBackgroundColor(indexBackgroundColor)
        // The header shows only for items flagged `isTag` while `indexVisible` is true.
        tv_tag.visibility = if (t.isTag && indexVisible) View.VISIBLE else View.GONE
        if (t.sortLetters == SideBar3.LETTER_STAR) {
            tv_tag.text = StringUtils.getString(com.jallalia.im.R.string.im_widgets_star_friend)
            val drawable = ContextCompat.getDrawable(context, com.jallalia.im.R.drawable.icon_side_bar_star_normal)
            // `setCompoundDrawables` uses the drawable's bounds as given, so they are set to the
            // intrinsic size first.
            drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            tv_tag.setCompoundDrawables(drawable, null, null, null)
        } else {
            tv_tag.text = t.sortLetters
            // Recycled holders may still carry the star icon, so it is cleared for ordinary
            // letters.
            tv_tag.setCompoundDrawables(null, null, null, null)
        }

        val checkbox = holder.getView<CheckBox>(R.id.checkbox)
        checkbox.visibility = if (visible) View.VISIBLE else View.GONE
        // Enabled rows get the `select_check` drawable, and disabled rows show `icon_selected`.
        checkbox.setButtonDrawable(if (cusItem.isEnabled) R.drawable.select_check else R.drawable.icon_selected)
        checkbox.isChecked = t.check
    }
}
