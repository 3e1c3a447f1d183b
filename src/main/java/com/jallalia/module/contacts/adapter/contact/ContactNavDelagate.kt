/*
 * Binds the header entry of the contacts list, the one with type 1: a search box and shortcut rows
 * for new friends, group chats and friend groups, each opening its screen on a debounced click.
 * Each bind also hides all five row dividers and passes the group-send row to the callback
 * registered through setGSBtnGlobalLayout. It then refreshes the new-friend unread badge from the
 * friends manager.
 */
package com.jallalia.module.contacts.adapter.contact

import android.app.Activity
import android.view.View
import androidx.core.content.ContextCompat
import com.jallalia.im.widgets.CusContactItem
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.common.utils.ShareUtils
import com.jallalia.lib.cons.ShareCons
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.module.contacts.R
import com.jallalia.module.contacts.ui.friend.NewFriendsActivity
import com.jallalia.module.contacts.ui.friend_group.FriendGroupListActivity
import com.jallalia.module.contacts.ui.group.GroupActivity
import com.jallalia.utlis.extend.color
import org.jetbrains.anko.startActivity
import com.jallalia.lib.arouter.AroUtils

class ContactNavDelagate(var context: Activity) : ItemViewDelegate<ContactEntity> {
    override fun getItemViewLayoutId() = R.layout.item_contact_nav

    /**
     * Callback set by setGSBtnGlobalLayout; while it is null, the group-send row is not passed
     * anywhere.
     */
    private var back: ((View) -> Unit)? = null

    override fun isForViewType(item: ContactEntity, position: Int): Boolean {
        return item.type == 1
    }

    override fun convert(holder: ViewHolder, t: ContactEntity, position: Int) {
        holder.getView<CusContactItem>(R.id.item_new).run {
            setField(this@ContactNavDelagate.context.getString(R.string.im_new_friend))

            // Inside run, the bare context resolves to the CusContactItem's own context, which is
            // why the field text above names the delegate's context explicitly.
            setFieldColor(ContextCompat.getColor(context, R.color.theme_text_color))
        }

        holder.getView<CusContactItem>(R.id.item_group).run {

            setField(this@ContactNavDelagate.context.getString(R.string.im_group_chat))

            setFieldColor(ContextCompat.getColor(context, R.color.theme_text_color))
        }
        holder.getView<CusContactItem>(R.id.item_friend_group).run {

            setField(this@ContactNavDelagate.context.getString(R.string.im_nav_friend_group))

            setFieldColor(R.color.theme_text_color.color())
        }


        // item_weixin and item_group_send get no text or click here; only their dividers are
        // turned off.
        holder.getView<CusContactItem>(R.id.item_new).setLineVisibility(false)
        holder.getView<CusContactItem>(R.id.item_weixin).setLineVisibility(false)
        holder.getView<CusContactItem>(R.id.item_group).setLineVisibility(false)
        holder.getView<CusContactItem>(R.id.item_group_send).setLineVisibility(false)
        holder.getView<CusContactItem>(R.id.item_friend_group).setLineVisibility(false)
        // This is invoked on every bind, so the callback may run many times for the same row or
        // for a recycled one.
        back?.invoke(holder.getView<CusContactItem>(R.id.item_group_send))

        holder.getView<View>(R.id.tv_search).setOnDebouncedClickListener {
            AroUtils.goSearchContacts()
        }


        // Clearing the badge on tap only lasts until the next bind, when the count is read again
        // below.
        holder.getView<View>(R.id.item_new).setOnDebouncedClickListener {
            context.startActivity<NewFriendsActivity>()
            //清空数量
            holder.getView<CusContactItem>(R.id.item_new).setUnRead(0)
        }
        holder.getView<View>(R.id.item_group).setOnDebouncedClickListener {
            context.startActivity<GroupActivity>()
        }

        holder.getView<View>(R.id.item_friend_group).setOnDebouncedClickListener {
            context.startActivity<FriendGroupListActivity>()

        }

        // Set last, after the listeners, so each bind shows the current friend-application unread
        // count from IMManagerExt.
        holder.getView<CusContactItem>(R.id.item_new).setUnRead(IMManagerExt.instance.friendsManager.getFriendApplayUnRead())


    }

    private fun showShare() {
        ShareUtils(context).setContent(context.getString(R.string.txt_wx_share)).setTitle(context.getString(R.string.app_share_title)).setWebUrl(ShareCons.getShareUrl(hashMapOf("st" to 405))).setInviteSuc(true).show(true, 0)
    }


    private var isShow = false

    fun setGSBtnGlobalLayout(back: (View) -> Unit) {
        this.back = back
    }

}
