/*
 * Fragment form of the add-friend screen, with the same account display and copy, friend search,
 * foreign-number search, and QR scan that is skipped during a call. Every view is reached through
 * requireView(), so initUI and initViewClick must run while the fragment's view exists, or
 * requireView throws IllegalStateException. Unlike the activity form, the invite item opens a
 * share panel through ShareUtils instead of copying the link.
 */
package com.jallalia.module.contacts.ui.friend

import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.common.utils.ShareUtils
import com.jallalia.lib.cons.ShareCons
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.contacts.R
import com.jallalia.module.contacts.ui.search.SearchForeignActivity
import com.jallalia.utlis.ClipboardUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.color

import kotlinx.android.synthetic.main.fragment_add_friend.view.*

import org.jetbrains.anko.internals.AnkoInternals

/**
 * @description 添加朋友
 */
class AddFriendFragment : BaseFragment() {
    override fun getContentViewId(): Int = R.layout.fragment_add_friend

    override fun initEventAndData() {
    }


    override fun initUI() {
        if (UserInfoUtils.getInstance().isLiang) {
            requireView().tv_account_id_copy.setTextColor(color(R.color.green_00d394))
            requireView().tv_account_id_copy.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.liang_logo_green,
                0
            )
        } else {
            // Clears every compound drawable so that accounts without isLiang show no badge.
            requireView().tv_account_id_copy.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        // toString on the nullable chain means a missing userInfo or account shows and copies the
        // text "null".
        val account = UserInfoUtils.getInstance().userInfo?.account.toString()
        requireView().tv_account_id_copy.text = account
        requireView().tv_account_id_copy.setOnDebouncedClickListener {
            ClipboardUtils.copyText(account)
            ToastUtil.showShort(R.string.copy_success)
        }
        requireView().iv_copy.setOnDebouncedClickListener {
            ClipboardUtils.copyText(account)
            ToastUtil.showShort(R.string.copy_success)
        }
    }

    override fun initViewClick() {
        requireView().tv_search.setOnClickListener {
            // Starts the search screen from the host activity with no extras, as the activity form
            // does with startActivity.
            AnkoInternals.internalStartActivity(requireActivity(), SearchFriendsActivity::class.java, emptyArray())
        }

        requireView().item_scan.setOnClickListener {
            // Only a true result blocks the scan, so a null call API or no active call lets the
            // scanner open.
            if (AroProviderApi.getCallApi()?.isRtcCallIng() != true) {
                AroUtils.goQrScan()
            }
        }

        requireView().item_weixin.setOnClickListener {
            // Builds the share with the invite text, the app share title and a link with "st" set
            // to 405, marks it as an invite, and shows it with umeng set to 1.
            ShareUtils(mActivity)
                .setContent(getString(R.string.txt_wx_share))
                .setTitle(mActivity.getString(R.string.app_share_title))
                .setWebUrl(ShareCons.getShareUrl(hashMapOf("st" to 405)))
                .setInviteSuc(true)
                .show(umeng = 1)

        }

        requireView().item_foreign.setOnClickListener {
            AnkoInternals.internalStartActivity(requireActivity(), SearchForeignActivity::class.java, emptyArray())
        }


    }


    override fun onDestroy() {
        super.onDestroy()
    }
}
