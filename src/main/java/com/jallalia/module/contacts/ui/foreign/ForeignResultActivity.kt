/*
 * Shows one search result, passed in as the intent's extra data, as a contact row with an add
 * button, or an empty no-results page when that extra is missing or is not an IMBeanFriend.
 * initEventAndData fills the row and sets the button to an active add label or a greyed, disabled
 * added state. When a result for request code 273 comes back, onActivityResult hands the greeting
 * text to subSendFriendApply, which sends the request through FriendsManager and updates the
 * button or shows a toast from its callback. mFriend and cusItem are the state these steps share.
 */
package com.jallalia.module.contacts.ui.foreign

import android.content.Context
import android.content.Intent
import android.widget.Button

import androidx.core.content.ContextCompat

import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.widgets.CusNoTagContactItem
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.websocket.send.FriendsManager
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.contacts.R

import kotlinx.android.synthetic.main.activity_foreign_result.*

/**
 *  外国号码
 */
class ForeignResultActivity : BaseActivity() {


    override fun getContentViewId() = R.layout.activity_foreign_result


    // Null when the extra is missing or of another type, because the as? cast at assignment yields
    // null instead of throwing.
    private var mFriend: IMBeanFriend? = null
    private lateinit var mLoadViewHelper: LoadViewHelper

    override fun initEventAndData() {
        mLoadViewHelper = LoadViewHelper(layoutContent)

        mFriend = intent.getExtraData() as? IMBeanFriend

        mLoadViewHelper.setImageEmpty(R.drawable.defaultpage_nosearch, getString(R.string.no_search_result))

        // Showing the empty view does not return early; the mFriend?.let block below is then
        // skipped, so the row stays unfilled and has no click handlers.
        if (mFriend == null) {
            mLoadViewHelper.showEmpty()
        }

        // Assigned here because the friend-request callback later reads cusItem, and a lateinit
        // read before assignment would throw.
        cusItem = layoutContent.findViewById(R.id.cusItem)
        val tvAgree: Button = cusItem.findViewById(R.id.tv_agree)

        mFriend?.let {
            cusItem.setField(it.nickname)
            cusItem.setIconUrl(it.usericon)

            // A friend who is already added gets no background, a disabled button so taps do
            // nothing, and grey text; the same styling is applied again when the server reports
            // the friend as already added.
            if (!it.isFriend()) {
                tvAgree.text = getString(R.string.im_add)
            } else {
                tvAgree.text = getString(R.string.im_added)
                tvAgree.background = null
                tvAgree.isEnabled = false
                tvAgree.setTextColor(ContextCompat.getColor(this@ForeignResultActivity.mActivity, R.color.gray_66))
            }

            tvAgree.setOnClickListener {
                AroUtils.goGreetAddActivity(mActivity)
            }


            // The click parameter is named _ so that it inside still refers to the friend, whose
            // id, name and icon are passed on with the search add-way tags.
            cusItem.setOnClickListener { _ ->
                AroUtils.goContactActivity(
                    4,
                    it.friendId,
                    it.getFriendName(),
                    it.usericon,
                    getString(R.string.add_friend_way_search),
                    "fri_search"
                )
            }
        }


    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 273 with RESULT_OK and non-null data sends a request; every other result is
        // left to the base class.
        if (requestCode == 273) {
            if (resultCode == RESULT_OK && data != null) {
                // With no friend loaded this falls back to uid 0 and an empty remark, and a
                // missing "send" extra becomes an empty greeting.
                subSendFriendApply(
                    mActivity,
                    mFriend?.friendId ?: 0,
                    mFriend?.remark ?: "",
                    data.getStringExtra("send") ?: ""
                )
            }
        }
    }

    private lateinit var cusItem: CusNoTagContactItem
    private fun subSendFriendApply(ctx: Context, uid: Long, remark: String, greet: String) {
        FriendsManager(
            uid, remark, 10,
            way = ctx.getString(R.string.add_friend_way_search),
            method = "fri_search",
            greet = greet
        ).setIMDataCallBack(object : IMDataCallBack<Int> {
            override fun onSuccess(obj: Int) {
                ProgressDialog.getInstance().dismiss()

                // A success value of 20 switches the button to the added state; any other success
                // value is taken as a request sent.
                if (obj == 20) {
                    //如果是已添加
                    val tvAgree: Button = cusItem.findViewById(R.id.tv_agree)
                    tvAgree.text = getString(R.string.im_added)
                    tvAgree.background = null
                    tvAgree.isEnabled = false
                    tvAgree.setTextColor(ContextCompat.getColor(this@ForeignResultActivity.mActivity, R.color.gray_66))
                } else {
                    //如果否则为申请发送成功
                    com.jallalia.utlis.ToastUtil.showShort(R.string.im_send_add_friend_request_succ)
                }
            }

            // The server's error text is shown as it arrives.
            override fun onError(errCode: Int, errMsg: String) {
                ToastUtil.showShort(errMsg)
            }

        }).sendFriendsApply(ctx)
    }

}
