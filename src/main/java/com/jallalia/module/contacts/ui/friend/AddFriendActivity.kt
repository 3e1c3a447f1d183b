/*
 * Screen listing ways to add a friend. initUI shows the current user's account, coloured green
 * with a badge when isLiang is set, and both the account text and the copy icon copy it to the
 * clipboard. initViewClick opens friend search, opens the QR scanner unless a call is in progress,
 * copies a share link built with "st" set to 405, and opens the foreign-number search.
 */
package com.jallalia.module.contacts.ui.friend

import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.cons.ShareCons
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.contacts.R
import com.jallalia.module.contacts.ui.search.SearchForeignActivity
import com.jallalia.utlis.ClipboardUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.color

import kotlinx.android.synthetic.main.activity_add_friend.*

import org.jetbrains.anko.startActivity

/**
 * @description 添加朋友
 */
class AddFriendActivity : BaseActivity() {
    override fun getContentViewId(): Int = R.layout.activity_add_friend

    override fun initEventAndData() {
    }


    override fun initUI() {
        if (UserInfoUtils.getInstance().isLiang) {
            tv_account_id_copy.setTextColor(color(R.color.green_00d394))
            tv_account_id_copy.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.liang_logo_green,
                0
            )
        } else {
            // Clears every compound drawable so that accounts without isLiang show no badge.
            tv_account_id_copy.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        // toString on the nullable chain means a missing userInfo or account shows and copies the
        // text "null".
        val account = UserInfoUtils.getInstance().userInfo?.account.toString()
        tv_account_id_copy.text = account
        // Both click handlers copy the value captured when initUI ran, so a later account change
        // is not picked up until initUI runs again.
        tv_account_id_copy.setOnDebouncedClickListener {
            ClipboardUtils.copyText(account)
            ToastUtil.showShort(R.string.copy_success)
        }
        iv_copy.setOnDebouncedClickListener {
            ClipboardUtils.copyText(account)
            ToastUtil.showShort(R.string.copy_success)
        }
    }

    override fun initViewClick() {
        tv_search.setOnClickListener {
            startActivity<SearchFriendsActivity>()
        }
        item_scan.setOnClickListener {
            // The check != true lets scanning go ahead when the call API is null or reports no
            // call; only a true result blocks it.
            if (AroProviderApi.getCallApi()?.isRtcCallIng() != true) {
                AroUtils.goQrScan()
            }
        }

        item_weixin.setOnClickListener {
            // The share link is copied to the clipboard, not opened in a share panel.
            ClipboardUtils.copyText(ShareCons.getShareUrl(hashMapOf("st" to 405)))
            ToastUtil.showShort(R.string.copy_success)
        }
        item_foreign.setOnClickListener {
            startActivity<SearchForeignActivity>()
        }
    }

}
