/*
 * Shows the detail screen for one red packet, found by its order number: a header with the
 * sender's avatar, name and remark, a status line, the viewer's own amount and a list of
 * receivers. go starts the screen with the order number, packet type and entry flag. initUI reads
 * those extras and sets up the list and its footer, and initEventAndData then asks for either a
 * single or a group detail. The response goes through one of two setRedInfo overloads. It then
 * goes to a sender or receiver view, depending on whether senderId equals the current user. Every
 * view writes into the shared mDatas list behind the adapter, and later group pages are appended
 * by showMoreData using the nextId cursor.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.TimeUtils
import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanGroupRedDetail
import com.jallalia.lib.red.bean.BeanSingleRedDetail
import com.jallalia.lib.red.bean.GroupReceiveDetail
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.activity_red_info.*
import org.jetbrains.anko.startActivity

/**
 * 红包详情
 */
class RedCoinInfoActivity : BaseActivity() {

    /**
     * Order number used by all three requests; it stays empty until initUI reads the extra.
     */
    private var orderNo: String = ""
    /**
     * Chooses between the single and the group detail request; it stays -1 until initUI runs.
     */
    private var packageType: Int = -1
    /**
     * When false, the action bar's more button is hidden, so the record page cannot be opened from
     * here.
     */
    private var mRecordEntry = true
    /**
     * Paging cursor sent to groupReceiveRecord. It is set from the first group response, or 0 when
     * groupReceiveInfo is null, and replaced after each later page.
     */
    private var nextId: Long = 0
    /**
     * Created at the end of initUI, so initUI must run before initEventAndData or this lateinit
     * access throws.
     */
    private lateinit var loadViewHelper: LoadViewHelper
    /**
     * Backs the list adapter. The display methods clear and refill it, showMoreData appends to it,
     * and every change is followed by notifyDataSetChanged.
     */
    private val mDatas = ArrayList<GroupReceiveDetail>()

    companion object {
        // recordEntry defaults to true, the same fallback initUI uses when the status extra is
        // missing.
        fun go(context: Activity, orderNo: String, packageType: Int, recordEntry: Boolean = true) {
            context.startActivity<RedCoinInfoActivity>("extraId" to orderNo, "extraType" to packageType,
                    "extraStatus" to recordEntry)
            // Called right after starting the activity so the switch fades instead of using the
            // default animation.
            context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    override fun getContentViewId(): Int = R.layout.activity_red_info

    override fun initUI() {
        // The casts to String and Int throw if these extras are missing or of another type, while
        // the status extra uses a safe cast that falls back to true.
        orderNo = intent.getExtraId() as String
        packageType = intent.getExtraType() as Int
        mRecordEntry = (intent.getExtraStatus() as? Boolean) ?: true
        if (!mRecordEntry) {
            cusActionBar.setMoreVisibility(false)
        }
        rv_number.layoutManager = LinearLayoutManager(mActivity)
        // Pull refresh stays off for good, and load more starts off. Only a group response whose
        // hasNext is true turns load more on, so single packets never page.
        rv_number.setPullRefreshEnabled(false)
        rv_number.setLoadingMoreEnabled(false)
        // Each row shows the receiver's avatar, name, receive time and amount with the currency
        // unit, and tv_max is shown only when isLucky is true.
        rv_number.adapter = object : CommonAdapter<GroupReceiveDetail>(mActivity, R.layout.item_coins_red_member, mDatas) {
            override fun convert(holder: ViewHolder, t: GroupReceiveDetail, position: Int) {
                val mHead = holder.getView<com.jallalia.lib.widget.shadow.RoundShadowImage>(R.id.shadowWrapper).img
                val mName = holder.getView<TextView>(R.id.btv_name)
                val mTime = holder.getView<TextView>(R.id.tv_time)
                ImageLoader.loadAvatar(t.receiverHeadImage, mHead)
                mName.text = t.receiver
                // receiveTime is read as epoch milliseconds.
                mTime.text = TimeUtils.millis2String(t.receiveTime, "yyyy-MM-dd HH:mm:ss")
                holder.setText(R.id.tv_price, "${RedUtils.getRealAmountByTwo(t.amount.toInt())}${getString(R.string.red_rmb_unit)}")
                holder.setVisible(R.id.tv_max, t.isLucky)
            }
        }
        // onRefresh is left empty because pull refresh is disabled above.
        rv_number.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onLoadMore() {
                showMoreData()
            }

            override fun onRefresh() {

            }
        })
        // The footer text changes to the load-over text only when noMore is true, and
        // onLoadingMore sets it back to the load-more text.
        rv_number.setFootView(layoutInflater.inflate(R.layout.view_foot_more, rv_number, false), object : CustomFooterViewCallBack {
            override fun onSetNoMore(yourFooterView: View, noMore: Boolean) {
                if (!noMore) {
                    return
                }
                val tip = yourFooterView.findViewById<TextView>(R.id.tv_more)
                tip.text = getString(R.string.red_load_over)
            }

            override fun onLoadingMore(yourFooterView: View?) {
                val tip = yourFooterView?.findViewById<View>(R.id.tv_more) as? TextView
                tip?.text = getString(R.string.red_load_more)
            }

            override fun onLoadMoreComplete(yourFooterView: View?) {
            }
        })
        loadViewHelper = LoadViewHelper(rv_number)
    }

    override fun initEventAndData() {
        // The loading view is shown before the request, and every callback restores it before
        // doing anything else.
        loadViewHelper.showLoading()
        // 类型 11 和 0 查询单个红包详情，其余查询群红包详情
        if (packageType == 11
                || packageType == 0) {
            RedSocketApi.moSingleRedDetailV2(orderNo)
                    .setOnFail { _, errMsg, _ ->
                        setFail(errMsg)
                    }
                    .setOnSuss { it, msg ->
                        loadViewHelper.restore()
                        // A success with a null payload is handled like a failure: the message is
                        // shown and the screen closes.
                        if (it != null) {
                            setRedInfo(it)
                        } else {
                            ToastUtil.showShort(msg)
                            finish()
                        }
                    }
        } else {
            RedSocketApi.moGroupRedDetailV2(orderNo)
                    .setOnFail { _, errMsg, _ ->
                        setFail(errMsg)
                    }
                    .setOnSuss { it, msg ->
                        loadViewHelper.restore()
                        if (it != null) {
                            // The cursor and the hasNext flag are stored before rendering, so the
                            // first load more continues from this response.
                            nextId = it.groupReceiveInfo?.nextId ?: 0
                            rv_number.setLoadingMoreEnabled(it.groupReceiveInfo?.hasNext
                                    ?: false)
                            setRedInfo(it)
                        } else {
                            ToastUtil.showShort(msg)
                            finish()
                        }
                    }
        }
    }

    private fun showMoreData() {
        // Asks for the next page of receivers after nextId.
        RedSocketApi.groupReceiveRecord(orderNo, nextId)
                .setOnFail { _, errMsg, _ ->
                    loadViewHelper.restore()
                    ToastUtil.showShort(errMsg)
                    // A failed page closes the whole screen, not just the paging.
                    finish()
                }
                .setOnSuss { it, msg ->
                    loadViewHelper.restore()
                    // The footer leaves its loading state before the payload is checked, so this
                    // happens even when the payload is null.
                    rv_number?.loadMoreComplete()
                    if (it != null) {
                        // Example: the first response gives nextId 20 and hasNext true. That page
                        // is asked for with 20 and returns nextId 40 with hasNext false, so load
                        // more is turned off. A null groupReceiveDetail appends nothing.
                        nextId = it.nextId
                        rv_number.setLoadingMoreEnabled(it.hasNext)
                        mDatas.addAll(it.groupReceiveDetail ?: emptyList())
                        rv_number.adapter?.notifyDataSetChanged()
                    } else {
                        ToastUtil.showShort(msg)
                        finish()
                    }
                }
    }

    /**
     * Shared failure handler for both detail requests: it restores the loading view, shows the
     * message and finishes.
     */
    private fun setFail(s: String) {
        loadViewHelper.restore()
        ToastUtil.showShort(s)
        finish()
    }

    private fun setRedInfo(it: BeanSingleRedDetail) {

        Mloger.d("单聊红包：${it.sender} --------- ${UserInfoUtils.instance.userId}")

        // packetType 2 shows iv_luck, and any other type hides it.
        if (it.packetType == 2) {
            visible(iv_luck)
        } else {
            gone(iv_luck)
        }

        ImageLoader.loadAvatar(it.senderHeadImage, iv_head)
        tv_name.text = "${it.sender}发出的红包"
        tv_red_title.text = it.remark
        // The viewer counts as the sender only when senderId equals the current userId; anyone
        // else gets the receiver view.
        if (it.senderId == UserInfoUtils.instance.userId) {
            showSenderSingleDetail(it)
        } else {
            showReceiverSingleDetail(it)
        }
    }

    /**
     * A packet with status 1 keeps tv_tip visible with the waiting text, and status 3 shows the
     * expired text. Any other status leaves tv_status as it was.
     */
    private fun showSenderSingleDetail(it: BeanSingleRedDetail) {
        val amount = RedUtils.getRealAmountByTwo(it.amount.toInt())
        visible(tv_tip)
        when (it.toRedStatus()) {
            1 -> tv_status.text = "1个红包共${amount}元,等待对方领取"
            2 -> {
                tv_status.text = "1个红包共${amount}元"
                gone(tv_tip)
                mDatas.clear()
                // The single receiver row is built from the packet's own fields, with upTime as
                // the receive time and isLucky false.
                mDatas.add(GroupReceiveDetail(it.receiverId, it.receiver,
                        it.receiverHeadImage, it.upTime, it.amount, false))
                rv_number.adapter?.notifyDataSetChanged()
            }
            3 -> tv_status.text = "该红包已过期，1个红包共${amount}元"
        }
    }

    private fun showReceiverSingleDetail(it: BeanSingleRedDetail) {

        val amount = RedUtils.getRealAmountByTwo(it.amount)
        // Only a claimed packet (status 2) shows the amount, so an unclaimed or expired packet
        // shows no amount.
        if (it.toRedStatus() == 2) {
            showReceiverAmount(it.amount)
        }
        // Status 1 has no branch here, so tv_status keeps its layout text.
        when (it.toRedStatus()) {
            2 -> {
                tv_status.text = "1个红包共${amount}元"
                mDatas.clear()
                // Same one-row list as the sender view, taken from the packet fields.
                mDatas.add(GroupReceiveDetail(it.receiverId, it.receiver,
                        it.receiverHeadImage, it.upTime, it.amount, false))
                rv_number.adapter?.notifyDataSetChanged()
            }
            3 -> {
                tv_status.text = "该红包已过期，1个红包共${amount}元"
            }
        }
    }

    private fun setRedInfo(it: BeanGroupRedDetail) {

        Mloger.d("群聊红包:${it.sender} --------- ${UserInfoUtils.instance.userId}")

        if (it.packetType == 2) {
            visible(iv_luck)
        } else {
            gone(iv_luck)
        }
        ImageLoader.loadAvatar(it.senderHeadImage, iv_head)
        tv_name.text = "${it.sender}发出的红包"
        tv_red_title.text = it.remark
        // Same sender-or-receiver split as the single overload, using the group views.
        if (it.senderId == UserInfoUtils.instance.userId) {
            showSenderGroupDetail(it)
        } else {
            showReceiverGroupDetail(it)
        }
    }

    /**
     * 接收人红包详情
     */
    private fun showReceiverGroupDetail(it: BeanGroupRedDetail) {
        // Receivers of a group packet never see tv_tip.
        gone(tv_tip)
        when (it.toRedStatus()) {

            1 -> {
                // For packetType 2 the count line reads like 已领取2/5个 when receiveCount is 2 and
                // totalCount is 5. Other types hide tv_status and blank its text.
                if (it.packetType == 2) {
                    visible(tv_status)
                    tv_status.text = "已领取${it.receiveCount}/${it.totalCount}个"
                } else {
                    gone(tv_status)
                    tv_status.text = ""
                }
                when (it.packetType) {
                    1, 2 -> {
                        // The viewer's own selfAmount is shown only when receiveStatus says they
                        // claimed.
                        if (it.receiveStatus) {
                            showReceiverAmount(it.selfAmount)
                        }
                        mDatas.clear()
                        // The list is replaced with the first page from groupReceiveInfo, and a
                        // null info or list gives an empty list.
                        mDatas.addAll(it.groupReceiveInfo?.groupReceiveDetail ?: emptyList())
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                }
            }
            2 -> {

                if (it.packetType == 2) {
                    visible(tv_status)
                    tv_status.text = "已领取${it.receiveCount}/${it.totalCount}个"
                } else {
                    gone(tv_status)
                    tv_status.text = ""
                }
                when (it.packetType) {
                    1, 2 -> {
                        if (it.receiveStatus) {
                            showReceiverAmount(it.selfAmount)
                        }
                        mDatas.clear()
                        mDatas.addAll(it.groupReceiveInfo?.groupReceiveDetail ?: emptyList())
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                    // packetType 3 shows the whole packet amount as the viewer's amount and lists
                    // one receiver built from the packet fields.
                    3 -> {
                        showReceiverAmount(it.amount)
                        mDatas.clear()
                        mDatas.add(GroupReceiveDetail(it.receiverId, it.receiver,
                                it.receiverHeadImage, it.upTime, it.amount, false))
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                }
            }
            // totalAmount is used only by the else branch for types other than 1 and 2.
            3 -> {
                val totalAmount = RedUtils.getRealAmountByTwo(it.amount.toInt())
                if (it.packetType == 2) {
                    visible(tv_status)
                    tv_status.text = "已领取${it.receiveCount}/${it.totalCount}个"
                } else {
                    gone(tv_status)
                    tv_status.text = ""
                }
                when (it.packetType) {
                    1, 2 -> {
                        if (it.receiveStatus) {
                            showReceiverAmount(it.selfAmount)
                        }
                        mDatas.clear()
                        mDatas.addAll(it.groupReceiveInfo?.groupReceiveDetail ?: emptyList())
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                    else -> {
                        // This re-shows tv_status, which was hidden just above for every type but
                        // 2, so the expired text is visible.
                        visible(tv_status)
                        tv_status.text = "该红包已过期，1个红包共${totalAmount}元"
                    }
                }
            }
        }
    }

    /**
     * 发送人红包详情
     */
    private fun showSenderGroupDetail(it: BeanGroupRedDetail) {
        // totalAmount is the packet total and receivedAmount the amount claimed so far. Both are
        // shown as claimed/total, for example 3/10.
        val totalAmount = RedUtils.getRealAmountByTwo(it.amount.toInt())
        val receivedAmount = RedUtils.getRealAmountByTwo(it.receiveAmount.toInt())
        when (it.toRedStatus()) {

            1 -> {
                when (it.packetType) {
                    1, 2 -> {
                        tv_status.text = "已领取${it.receiveCount}/${it.totalCount}个,共${receivedAmount}/${totalAmount}元"
                        // The tip shows only while nobody has claimed: receiveCount 0 shows it,
                        // and 1 or more hides it.
                        if (it.receiveCount > 0) {
                            gone(tv_tip)
                        } else {
                            visible(tv_tip)
                        }
                        // A sender who also claimed from their own group packet sees their
                        // selfAmount too.
                        if (it.receiveStatus) {
                            showReceiverAmount(it.selfAmount)
                        }
                        mDatas.clear()
                        mDatas.addAll(it.groupReceiveInfo?.groupReceiveDetail ?: emptyList())
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                    else -> {
                        tv_status.text = "1个红包共${totalAmount}元,等待对方领取"
                        visible(tv_tip)
                    }
                }
            }
            2 -> {
                gone(tv_tip)
                when (it.packetType) {
                    1, 2 -> {
                        tv_status.text = "已领取${it.receiveCount}/${it.totalCount}个,共${receivedAmount}/${totalAmount}元"
                        if (it.receiveStatus) {
                            showReceiverAmount(it.selfAmount)
                        }
                        mDatas.clear()
                        mDatas.addAll(it.groupReceiveInfo?.groupReceiveDetail ?: emptyList())
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                    else -> {
                        tv_status.text = "1个红包共${totalAmount}元"
                        mDatas.clear()
                        // For such a type, the one receiver row is built from the packet fields,
                        // as in the single view.
                        mDatas.add(GroupReceiveDetail(it.receiverId, it.receiver,
                                it.receiverHeadImage, it.upTime, it.amount, false))
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                }
            }
            3 -> {
                // An expired packet keeps tv_tip visible for every type.
                visible(tv_tip)
                when (it.packetType) {
                    1, 2 -> {
                        tv_status.text = "该红包已过期,已领取${it.receiveCount}/${it.totalCount}个,共${receivedAmount}/${totalAmount}元"
                        if (it.receiveStatus) {
                            showReceiverAmount(it.selfAmount)
                        }
                        mDatas.clear()
                        mDatas.addAll(it.groupReceiveInfo?.groupReceiveDetail ?: emptyList())
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                    else -> {

                        tv_status.text = "该红包已过期，1个红包共${totalAmount}元"
                    }
                }
            }
        }
    }

    private fun showReceiverAmount(amount: Long) {

        // A zero amount returns before tv_amount is touched, so tv_amount and tv_amount_tip keep
        // their previous visibility.
        if (amount == 0L) {
            return
        }

        var realAmount = RedUtils.getRealAmountByTwo(amount)
        // The sequence reset, two setAutoBabushaText calls, then display builds the sign at size
        // 24 followed by the amount at size 40, in one color.
        tv_amount.reset()
        tv_amount.setAutoBabushaText("¥", 24, R.color.green_e3bb5d)
        tv_amount.setAutoBabushaText(realAmount, 40, R.color.green_e3bb5d)
        tv_amount.display()
        visible(tv_amount)
        visible(tv_amount_tip)
    }

    override fun initViewClick() {
        // Opens NewWalletRedDetailActivity with extraData 1. This button is hidden when
        // mRecordEntry is false.
        cusActionBar.more.setOnClickListener {
            startActivity<NewWalletRedDetailActivity>("extraData" to 1)
        }
    }
}
