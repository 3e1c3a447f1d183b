/*
 * Shows the details of one group red packet and the members who claimed it. initUI reads the group
 * id, packet number, packet type and trade record id from the intent, then builds the action bar,
 * an inflated header and a receiver list adapter backed by mDatas. initEventAndData queries the
 * packet from the server. On success setRedInfo fills the header with the sender, the viewer's own
 * share and a status summary, then fills mDatas and refreshes the list. On a failure, or an empty
 * result, it shows a toast and closes the screen.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.app.Activity
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.extraId
import com.jallalia.lib.extend.extraType
import com.jallalia.lib.extend.extraValue
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.bean.BeanSxRedInfo
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.lib.widget.shadow.RoundShadowImage
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.activity_red_xrecyclerview.*
import kotlinx.android.synthetic.main.view_group_coins_red_info.view.*
import org.jetbrains.anko.startActivity

class NewGroupCoinsRedInfoActivity : BaseActivity() {
    /**
     * Same list instance the adapter was given, so setRedInfo only has to add to it and call
     * notifyDataSetChanged.
     */
    private val mDatas = mutableListOf<BeanSxRedInfo.Receiver>()
    private var groupId: Long = 0
    private lateinit var redNo: String
    /**
     * Header view inflated in initUI; as a lateinit it must be assigned before setRedInfo touches
     * its child views.
     */
    private lateinit var mHead: View
    private lateinit var loadViewHelper: LoadViewHelper
    /**
     * Packet type from the intent; 1 sends "GROUP_NORMAL" to the query and hides the pin icon, and
     * both 1 and 5 skip marking a largest share.
     */
    private var fixation: Int? = null
    private var tradeRecordId: String? = null
    override fun getContentViewId(): Int {
        return R.layout.activity_red_xrecyclerview
    }

    override fun initUI() {
        // The cast throws if the extra is missing or not a Long, so callers should open the screen
        // through go.
        groupId = intent.extraId as Long

        redNo = intent.extraValue as String

        // A safe cast, so a missing or non-Int extra leaves fixation null, which later takes the
        // non-1, non-5 paths.
        fixation = intent.extraType as? Int

        tradeRecordId = intent.getStringExtra("tradeRecordId")

        cusActionBar.setBackgroundResource(R.color.red_f16859)
        cusActionBar.setMoreVisibility(true)
        cusActionBar.moreText = getString(R.string.bar_title_wallet_red_detail)
        cusActionBar.setMoreColor(ContextCompat.getColor(this, R.color.yellow_ffefa8))
        cusActionBar.backText = getString(R.string.red_back)
        cusActionBar.setBackDrawable(R.drawable.nav_icon_back_white)
        cusActionBar.setBackColor(android.R.color.transparent)
        cusActionBar.setTitleColor(R.color.white)

        line.gone()

        xRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        // Inflated with the list as parent but not attached, so its layout params apply when
        // addHeaderView adds it.
        mHead = LayoutInflater.from(mActivity).inflate(R.layout.view_group_coins_red_info, xRecyclerView, false)
        xRecyclerView.addHeaderView(mHead)


        xRecyclerView.setPullRefreshEnabled(false)
        xRecyclerView.adapter = object : CommonAdapter<BeanSxRedInfo.Receiver>(mActivity, R.layout.item_coins_red_member, mDatas) {
            override fun convert(holder: ViewHolder, t: BeanSxRedInfo.Receiver, position: Int) {
                val shadowImageView = holder.getView<RoundShadowImage>(R.id.shadowWrapper)
                val tvName = holder.getView<BabushkaText>(R.id.btv_name)

                // Icon and userName are filled in by setRedInfo before items reach mDatas.
                ImageLoader.loadAvatar(t.receiveIcon, shadowImageView.img)
                tvName.reset()

                val contactInfo = WalletClient.getInstance().getContactInfo(t.userId, groupId)



                // Builds a two-line label, a 16-size name plus newline and then the 12-size
                // completion time, shown only after display().
                tvName.setAutoBabushaText("${t.userName}\n", 16, R.color.gray_23242B)
                tvName.setAutoBabushaText(t.completeDateTime, 12, R.color.gray_a1)
                tvName.display()



                holder.setText(R.id.tv_price, "${RedUtils.getRealAmountByTwo(t.amount)}${getString(R.string.red_rmb_unit)}")
                // Flag set in setRedInfo only when every packet was claimed.
                holder.setVisible(R.id.tv_max, t.isMax)

                Mloger.d("pos ->  $position   +   index -> ${mDatas.lastIndex}")
                // The divider is hidden when position minus 2 equals the last data index; for 3
                // receivers (lastIndex 2) it is hidden at position 4.
                holder.setVisible(R.id.line, position - 2 != mDatas.lastIndex)
            }
        }

        loadViewHelper = LoadViewHelper(xRecyclerView)
    }

    override fun initEventAndData() {
        loadViewHelper.showLoading()
        // An empty packet number is sent as null; a non-empty one must be numeric or toLong
        // throws.
        val toLongOrNull = if (redNo.isNotEmpty()) {
            redNo.toLong()
        } else {
            null
        }

        // Every fixation other than 1, including null and 5, queries as "GROUP_LUCK".
        RedSocketApi.sxCoinsRedQuery(toLongOrNull, groupId, 0, if (fixation == 1) "GROUP_NORMAL" else "GROUP_LUCK", tradeRecordId).setOnFail {
            _, errMsg, _ ->
            loadViewHelper.restore()
            ToastUtil.showShort(errMsg)
            finish()
        }.setOnSuss {
            info, msg ->
            if (info != null) {
                loadViewHelper.restore()
                setRedInfo(info)
            } else {
                loadViewHelper.restore()
                ToastUtil.showShort(msg)
                finish()
            }
        }

    }

    private fun setFail(s: String) {
        loadViewHelper.restore()
        ToastUtil.showShort(s)
        finish()
    }


    private fun setRedInfo(info: BeanSxRedInfo) {

        val userId = UserInfoUtils.getInstance().userId

        // The viewer counts as the sender only when a logged-in user id exists and equals
        // senderId.
        val isSelf = (userId != null && info.senderId == userId)

        val contactInfo = WalletClient.getInstance().getContactInfo(info.senderId, groupId)

        ImageLoader.loadAvatar(contactInfo?.icon, mHead.iv_head)

        // Falls back to an empty nickname when the sender is not found in the group's contacts.
        mHead.tv_name.text = getString(R.string.red_whose_red, contactInfo?.nickName ?: "")

        // Sorts on the raw time strings; Kotlin's sortedBy puts null times first.
        info.receivers = info.receivers.sortedBy { it.completeDateTime }

        if (fixation == 1) {
        } else if ((fixation == 5)) {

        } else if (info.receivers.size == info.packetCount) {
            // Only when the packet is fully claimed, for example 5 of 5, is the largest amount
            // marked as the best share.
            info.receivers.maxBy { it.amount }.isMax = true
        }

        //固定红包不显示图标
        if (fixation == 1) {
            mHead.iv_pin?.gone()
        } else {
            mHead.iv_pin?.visible()
        }

        // Sum of what was actually claimed, as opposed to info.amount, the packet total used in
        // the status text.
        val totalAmount = info.receivers.sumOf { it.amount }

        val totalAmountStr = RedUtils.getRealAmountByTwo(totalAmount)



        // Takes the viewer's last entry in completion order; null hides the amount and wallet
        // lines below.
        val selfReceivers = info.receivers.lastOrNull { userId != null && it.userId == userId }

        //个人领取金额
        if (selfReceivers != null) {
            val font = Typeface
                .createFromAsset(assets, "BEBAS___.TTF")

            mHead.tv_amount.typeface = font
            mHead.tv_amount.visible()
            mHead.tv_pay.visible()
            mHead.tv_amount.reset()
            mHead.tv_amount.setAutoBabushaText(RedUtils.getRealAmountByTwo(selfReceivers.amount), 40, R.color.yellow_ffefa8)
            mHead.tv_amount.setAutoBabushaText(" ${getString(R.string.red_rmb_unit)}", 14, R.color.yellow_ffefa8)
            mHead.tv_amount.display()

            mHead.tv_pay.text = getString(R.string.red_save_you_wallet)
        }

        if (selfReceivers == null) {
            mHead.tv_amount.gone()
            mHead.tv_pay.gone()
        }

        mHead.tv_red_title.text = info.title

        val status = info.status

        val amountStr = RedUtils.getRealAmountByTwo(info.amount)
        // Order matters: a fully claimed packet shows the cleared text even when status is 3, and
        // status 3 is checked with no receivers before any receivers.
        val tvStatusStr = when {
            info.receivers.size == info.packetCount -> {
                // Latest claim by string order of completeDateTime; its gap from createDateTime
                // becomes the "cleared in" span.
                val maxByOrNull = info.receivers.maxBy {
                    it.completeDateTime
                }

                val maxCompleteTime = if (!maxByOrNull.completeDateTime.isNullOrEmpty()) {
                    // The span text is left out when the latest claim has no time.
                    TimeUtils.getFitTimeSpan(TimeUtils.string2Millis(info.createDateTime), TimeUtils.string2Millis(maxByOrNull.completeDateTime!!), 4)
                } else null

                "${getString(R.string.red_red_how_be_clear1, info.packetCount.toString())}${
                    if (isSelf) getString(R.string.red_red_how_be_clear2, amountStr) else ""
                }${
                    if (!maxCompleteTime.isNullOrEmpty()) {
                        getString(R.string.red_red_how_be_clear3, maxCompleteTime)
                    } else ""
                }"

            }
            // Expired with nobody claiming: the sender also sees the packet count and full amount.
            status == 3 && info.receivers.isEmpty() -> {
                "${getString(R.string.red_red_expired)}${
                    if (isSelf) getString(R.string.red_red_expired_count_total, info.packetCount.toString(), amountStr) else ""
                }"

            }
            // Expired after partial claims, for example 2 of 5; the sender sees the claimed sum
            // against the packet total.
            status == 3 -> {
                "${getString(R.string.red_red_expired_another_1, info.receivers.size.toString(), info.packetCount.toString())}${
                    if (isSelf) getString(R.string.red_red_expired_another_2, totalAmountStr, amountStr) else ""
                }"
            }
            else -> {
                "${getString(R.string.red_red_received_another_1, info.receivers.size.toString(), info.packetCount.toString())}${
                    if (isSelf) getString(R.string.red_red_received_another_2, totalAmountStr, amountStr) else ""
                }"
            }
        }
        mHead.tv_status.text = tvStatusStr

        if (info.receivers.isNotEmpty()) {
            info.receivers.forEach {
                // Other members get name and icon from the group contacts, with empty strings when
                // not found; the viewer's own row uses the logged-in profile.
                if (userId == null || it.userId != userId) {

                    val receiverContact = WalletClient.getInstance().getContactInfo(it.userId, groupId)
                    it.userName = receiverContact?.nickName ?: ""
                    it.receiveIcon = receiverContact?.icon ?: ""
                } else {
                    it.receiveIcon = UserInfoUtils.getInstance().userInfo?.userIcon ?: ""
                    it.userName = UserInfoUtils.getInstance().userInfo?.nickname ?: ""
                }
            }
            // Names are filled in before adding, so the adapter never binds a receiver without
            // them.
            mDatas.addAll(info.receivers)

            xRecyclerView.adapter?.notifyDataSetChanged()
        }

        // The unclaimed-refund note is shown only to the sender and only while some packets remain
        // unclaimed.
        if (info.receivers.size != info.packetCount && isSelf) {
            val footView = TextView(this)
            // let returns the same params object after the margins are set, so it can be assigned
            // directly.
            footView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).let {
                it.topMargin = DensityUtil.dp2px(this, 30)
                it.bottomMargin = DensityUtil.dp2px(this, 30)
                it.leftMargin = DensityUtil.dp2px(this, 16)
                it.rightMargin = DensityUtil.dp2px(this, 16)
                it.gravity = Gravity.CENTER
                it
            }
            footView.gravity = Gravity.CENTER
            footView.setTextColor(ContextCompat.getColor(this, R.color.gray_a1))
            footView.textSize = 12f

            footView.text = getString(R.string.red_unopen_one_day_back)
            // The footer is static text, so the load-more callbacks are left empty.
            xRecyclerView.setFootView(footView, object : CustomFooterViewCallBack {
                override fun onLoadingMore(yourFootView: View) {

                }

                override fun onLoadMoreComplete(yourFootView: View) {
                }

                override fun onSetNoMore(yourFootView: View, noMore: Boolean) {

                }
            })

        }
    }

    override fun initViewClick() {
        cusActionBar.more.setOnClickListener {
            // Opens the wallet red detail screen without passing any extras.
            startActivity<NewWalletRedDetailActivity>()
        }
    }

    companion object {
        fun go(context: Activity, groupId: Long, redNo: String, fixation: Int?, tradeRecordId: String? = null) {
            // Packs the arguments under "extraId", "extraValue", "extraType" and "tradeRecordId";
            // initUI casts them back to Long, String, Int? and String?.
            context.startActivity<NewGroupCoinsRedInfoActivity>("extraId" to groupId, "extraValue" to redNo, "extraType" to fixation, "tradeRecordId" to tradeRecordId)

            // Replaces the default open transition with a fade, applied right after the start
            // request.
            context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }
}
