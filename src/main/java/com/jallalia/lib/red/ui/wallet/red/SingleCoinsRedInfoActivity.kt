/*
 * Shows the details of a one-recipient coin red packet whose order number comes in through the
 * intent. initUI reads that number, loads the amount font, and builds the receiver list adapter
 * and the LoadViewHelper over rv_number. initEventAndData then requests the packet details and
 * passes the result to setRedInfo, which fills the header, amount, status and at most one receiver
 * row. orderNo and loadViewHelper are lateinit and set in initUI, so initUI has to run before
 * initEventAndData. Any failed or empty response shows a toast and closes the screen.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.app.Activity
import android.graphics.Typeface

import androidx.recyclerview.widget.LinearLayoutManager

import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.bean.BeanGroupCoinsRedInfo
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.lib.widget.shadow.RoundShadowImage

import kotlinx.android.synthetic.main.activity_single_red_info.*

import org.jetbrains.anko.startActivity

class SingleCoinsRedInfoActivity : BaseActivity() {

    private lateinit var loadViewHelper: LoadViewHelper

    /**
     * Backing list shared by reference with the adapter; setRedInfo fills it with at most one
     * receiver, and only when the status is 2.
     */
    private val mDatas = ArrayList<BeanGroupCoinsRedInfo.Receiver>()
    override fun initEventAndData() {
        loadViewHelper.showLoading()
        // orderNo must be numeric, because toLong throws NumberFormatException otherwise.
        RedSocketApi.getPackeRedDetail(orderNo.toLong(), 11)
                .setOnSuss { it: BeanGroupCoinsRedInfo?, msg ->
                    if (this.isFinishing) return@setOnSuss
                    // A success response with a null body is handled the same way as a network
                    // error.
                    loadViewHelper.restore()
                    if (it != null) {
                        setRedInfo(it)
                    } else {
                        setFail(HttpCons.ERROR_NET)
                    }
                }.setOnFail { code, errMsg, data ->
                    if (this.isFinishing) return@setOnFail
                    // No restore call is needed here, because setFail does it.
                    setFail(errMsg)
                }
    }

    private lateinit var orderNo: String

    private fun setFail(s: String) {
        loadViewHelper.restore()
        ToastUtil.showShort(s)
        finish()
    }


    /**
     * The header depends on whether the current user sent the packet. The sender sees their own
     * avatar and nickname and the refund tip. Anyone else sees the sender's contact entry, and the
     * name stays null if there is none.
     */
    private fun setRedInfo(it: BeanGroupCoinsRedInfo) {
        var isSelf = false
        if (it.senderId == UserInfoUtils.getInstance().userId) {
            isSelf = true
            tv_tip.text = getString(R.string.red_unopen_one_day_back)
            val userInfo = UserInfoUtils.getInstance().userInfo
            val userIcon = userInfo?.userIcon
            ImageLoader.loadAvatar(userIcon, iv_head)
            tv_name.text = userInfo?.nickname
        } else {
            tv_tip.text = getString(R.string.red_money_save_you_wallet)
            val contactInfo = WalletClient.getInstance().getContactInfo(it.senderId)
            val icon = contactInfo?.icon
            ImageLoader.loadAvatar(icon, iv_head)
            tv_name.text = contactInfo?.nickName
        }
        // The amount is built from two styled pieces, the number at size 40 and the unit at size
        // 14, and appears only after display().
        tv_amount.reset()
        tv_amount.setAutoBabushaText(RedUtils.getRealAmountByTwo(it.amount), 40, R.color.yellow_ffefa8)
        tv_amount.setAutoBabushaText(" " + getString(R.string.red_rmb_unit), 14, R.color.yellow_ffefa8)
        tv_amount.display()
        tv_red_title.text = it.title

        // Status 1 means waiting and 2 means received. Every other value counts as expired, with
        // the count shown as a fixed "1".
        if (it.status == 1) {
            tv_status.text = getString(R.string.red_one_red_wait_him_open, RedUtils.getRealAmountByTwo(it.amount))
        } else if (it.status == 2) {
            tv_status.text = getString(R.string.red_one_red_total_with, RedUtils.getRealAmountByTwo(it.amount))
            // Clearing first keeps a repeated call from adding the same receiver twice.
            mDatas.clear()
            if (!it.receivers.isEmpty()) {
                // Only the first receiver is used. Its name and icon come from the contacts and
                // fall back to empty strings.
                val item: BeanGroupCoinsRedInfo.Receiver = it.receivers[0]
                val contactInfo = WalletClient.getInstance().getContactInfo(item.receiverId)
                item.receiverName = contactInfo?.nickName ?: ""
                item.receiveIcon = contactInfo?.icon ?: ""
                mDatas.add(item)
                // Once the sender's own packet has been received, the refund tip no longer applies
                if (isSelf) tv_tip.text = ""
            }
            // The notify call picks up the list changes; it is skipped if no adapter is set.
            rv_number.adapter?.notifyDataSetChanged()
        } else {
            tv_status.text = getString(R.string.red_red_expired) + getString(R.string.red_red_expired_count_total, "1", RedUtils.getRealAmountByTwo(it.amount))
        }
    }

    override fun getContentViewId(): Int = R.layout.activity_single_red_info

    override fun initUI() {
        // The cast throws ClassCastException if the extra is not a String.
        orderNo = intent.getExtraId() as String
        //加载字体
        tv_amount.setTypeface(Typeface.createFromAsset(assets, "BEBAS___.TTF"))
        //适配器
        rv_number.layoutManager = LinearLayoutManager(mActivity)
        // The adapter reads mDatas directly, so rows reflect changes made in setRedInfo once
        // notified.
        rv_number.adapter = object : CommonAdapter<BeanGroupCoinsRedInfo.Receiver>(mActivity, R.layout.item_coins_red_member, mDatas) {
            override fun convert(holder: ViewHolder, data: BeanGroupCoinsRedInfo.Receiver, position: Int) {
                val shadow_wrapper = holder.getView<RoundShadowImage>(R.id.shadowWrapper)
                val btv_name = holder.getView<BabushkaText>(R.id.btv_name)
                // 加载数据
                ImageLoader.loadAvatar(data.receiveIcon, shadow_wrapper.img)
                btv_name.let {
                    it.reset()
                    // The name and the receive time are stacked on two lines, at sizes 16 and 12.
                    it.setAutoBabushaText(data.receiverName + "\n", 16, R.color.gray_23242B)
                    it.setAutoBabushaText(data.receiveTime, 12, R.color.gray_9da4b3)
                    it.display()
                }
                // Unlike the header, the unit here follows the amount with no space.
                holder.setText(R.id.tv_price, RedUtils.getRealAmountByTwo(data.amount) + getString(R.string.red_rmb_unit))
                // Hides the divider under the last row (positions count the list's refresh header row).
                holder.setVisible(R.id.line, position - 1 != mDatas.lastIndex)
            }

        }
        // Created after the adapter, so the loading view wraps the fully set-up list.
        loadViewHelper = LoadViewHelper(rv_number)
    }

    override fun initViewClick() {
        cusActionBar.getMore().setOnClickListener {
            startActivity<WalletRedDetailActivity>()
        }
    }

    companion object {

        /**
         * Starts the screen with redId as its extra and swaps the default transition for a fade;
         * the transition call must follow startActivity.
         */
        fun go(context: Activity, redId: String) {
            context.startActivity<SingleCoinsRedInfoActivity>(
                    "extraId" to redId
            )
            context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }
}
