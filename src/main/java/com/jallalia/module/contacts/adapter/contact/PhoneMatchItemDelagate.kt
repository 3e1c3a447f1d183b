/*
 * Shows address-book contacts of type 1 in the shared match-item layout, with an add button that
 * can send a friend request. When the global prohibition flag is off and the contact's status is
 * 10, tapping add opens a greeting dialog. Confirming it sends a request through FriendsManager
 * with the remark and greeting. A result of 20 passes friendId to the callback set through
 * setOnItemFriendAgreeListener; any other result shows a success toast. Tapping the row itself
 * opens the contact page.
 */
package com.jallalia.module.contacts.adapter.contact

import android.content.Context
import android.widget.TextView

import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.widgets.CusContactItem
import com.jallalia.im.widgets.GreetAddFriendDialog
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.websocket.send.FriendsManager
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.contacts.R
import com.jallalia.utlis.KeyBoardUtils

/**
 * 通讯录匹配好友-列表项
 */
class PhoneMatchItemDelagate(var context: Context) :
        ItemViewDelegate<ContactEntity> {
    /**
     * Callback given the friendId when the request result is 20; while it is null, that result is
     * ignored.
     */
    private var onItem: ((Long) -> Unit)? = null
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_match_item
    }

    override fun isForViewType(item: ContactEntity, position: Int): Boolean {
        return item.type == 1
    }

    override fun convert(holder: ViewHolder, t: ContactEntity, position: Int) {
        val tvAgree = holder.getView<TextView>(R.id.tv_agree)
        val cusItem = holder.getView<CusContactItem>(R.id.cusItem)

        // The remark is the main line; the formatted subtitle uses an empty nickname when it is
        // null, so it does not print "null".
        cusItem.setFieldAndValueForType(t.remark, 14, R.color.theme_text_color, context.getString(R.string.im_phone_contact_mat, t.nickName ?: ""), 12, R.color.theme_sub_text_color)
        cusItem.setIconUrl(t.icon)
        // Matched rows never show a section letter, unlike invite rows.
        cusItem.setItemTagVisibility(false)
        tvAgree.text = context.getString(R.string.im_add)
        tvAgree.setOnClickListener { clickView ->
            if (ProhibitionUtils.prohibition) return@setOnClickListener
            // For any status other than 10, tapping add does nothing.
            if (t.status == 10) {
                GreetAddFriendDialog().setOnDismiss {
                    // hide the keyboard shortly after the dialog closes
                    mMain.mLaunch {
                        mDelay(100)
                        KeyBoardUtils.hideSoftInput(clickView)
                    }
                }.setOnConfirm {
                    // The dialog's greeting text arrives as "it" and is sent with the request.
                    subSendFriendApply(clickView.context, t.friendId, t.remark, it)
                }.show(holder.convertView.context)
            }
        }
        holder.convertView.setOnClickListener {
            // Opens the contact page with mode 4, the match add-way label and the "fri_book"
            // source.
            AroUtils.goContactActivity(4, t.friendId, t.nickName, t.icon, context.getString(R.string.add_friend_way_match), "fri_book")
        }
    }

    private fun subSendFriendApply(context: Context, friendId: Long, remark: String, greet: String) {
        // The same add-way label and "fri_book" source as the row tap, with 10 as the request's
        // fixed code.
        FriendsManager(friendId, remark, 10, context.getString(R.string.add_friend_way_match), null, "fri_book", greet)
                .setIMDataCallBack(object : IMDataCallBack<Int> {
                    override fun onSuccess(obj: Int) {
                        ProgressDialog.instance.dismiss()
                        // On success the progress dialog is closed first. A result of 20 calls the
                        // callback with friendId instead of showing a toast.
                        if (obj == 20) {
                            onItem?.invoke(friendId)
                        } else {
                            ToastUtil.showShort(StringUtils.getString(R.string.im_send_add_friend_request_succ))
                        }
                    }

                    override fun onError(errCode: Int, errMsg: String) {
                        // On failure only the server message is shown as a toast.
                        ToastUtil.showShort(errMsg)
                    }

                }).sendFriendsApply(context)
    }

    /**
     * Replaces any earlier listener; passing null turns off the callback for a result of 20.
     */
    fun setOnItemFriendAgreeListener(onItem: ((Long) -> Unit)?) {
        this.onItem = onItem
    }

}
