/*
 * Shows the result screen after a transfer payment. go() packs the transfer type, amount,
 * nickname, avatar URL and wallet flag into intent extras, and initEventAndData reads them back
 * into the fields. Only TRANSFER_PAY_SUCCESS renders anything, so any other type leaves the layout
 * as inflated. showTransferPaySuccess first fills the default success view and then applies two
 * optional overrides: an avatar block when a URL is present, and a blue theme for the Mo wallet.
 */
package com.jallalia.lib.red.ui.wallet.transfer

import android.content.Context
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraUrl
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.R
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.utlis.SpanUtils
import org.jetbrains.anko.startActivity

class TransferStatusActivity : BaseActivity() {

    companion object {

        const val TRANSFER_PAY_SUCCESS = 0

        fun go(
            context: Context,
            type: Int,
            nickname: String,
            amount: Int,
            avatarUrl: String? = null,
            isMoWallet: Boolean = false
        ) {
            // Amount is passed as a raw Int and is only formatted for display in
            // showTransferPaySuccess.
            context.startActivity<TransferStatusActivity>(
                "extraType" to type,
                "extraValue" to amount,
                "extraData" to nickname,
                "extraUrl" to avatarUrl,
                "extraStatus" to isMoWallet
            )
        }

    }

    private var mType = 0

    private var mIsMoWallet = false

    private var  mAmount = 0

    private var  mUrl:String? = null

    private var  mNickname = ""

    override fun getContentViewId(): Int {
        return R.layout.activity_transfer_status
    }

    override fun initEventAndData() {
        // These are hard casts, so a missing or differently typed extra throws here. Only the URL
        // uses as?, so a call to go() without an avatar leaves mUrl null.
        mType = intent.getExtraType() as Int
        mAmount = intent.getExtraValue() as Int
        mNickname = intent.getExtraData() as String
        mUrl = intent.getExtraUrl() as? String
        mIsMoWallet = intent.getExtraStatus() as Boolean
        when (mType) {
            TRANSFER_PAY_SUCCESS -> showTransferPaySuccess()
        }
    }

    private fun showTransferPaySuccess() {
        findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.transfer_detail_icon_success)
        findViewById<TextView>(R.id.tv_status).text = getString(R.string.red_pay_suss)
        // Builds one TextView from three spans: the waiting text with the nickname at size 14, a
        // bold currency sign at 16, and the amount at 40. The amount is formatted from the Int by
        // RedUtils.getRealAmountByTwo.
        SpanUtils.with(findViewById<TextView>(R.id.tv_intro))
            .append(getString(R.string.red_wait_him_receive, mNickname))
            .setFontSize(14, true)
            .append("¥ ")
            .setFontSize(16, true)
            .setBold()
            .append(RedUtils.getRealAmountByTwo(mAmount))
            .setFontSize(40, true)
            .setBold()
            .create()
        findViewById<TextView>(R.id.bt_confirm).setOnClickListener {
            finish()
        }
        // TextUtils.isEmpty is true for both null and "". A non-empty URL hides the intro built
        // above and shows the avatar and nickname block instead.
        if (!TextUtils.isEmpty(mUrl)) {
            findViewById<TextView>(R.id.tv_intro).gone()
            findViewById<LinearLayout>(R.id.layoutOnlyQr).visible()
            ImageLoader.loadAvatar(mUrl, findViewById(R.id.iv_avatar))
            findViewById<TextView>(R.id.tv_name).text = mNickname
        }
        // This block must run after the default icon is set above. It replaces that icon and
        // restyles the button and status text in blue.
        if (mIsMoWallet) {
            findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.transfer_detail_icon_success_blue)
            findViewById<TextView>(R.id.bt_confirm).setBackgroundResource(R.drawable.app_btn_blue_bg)
            findViewById<TextView>(R.id.tv_status).setTextColor(ColorUtils.getColor(R.color.blue_547DFF))
        }
    }

}
