/*
 * Shows the detail screen of one red packet: a header with remark, sender avatar and name, a
 * status line, the current user's own amount, and a list of receive records. go() starts it with
 * orderNo, packageType and recordEntry. initUI reads those values back and sets up the
 * XRecyclerView, then initEventAndData asks RedSocketApi for either the single or the group
 * detail, depending on packageType. Each successful response goes to a setRedInfo overload, which
 * fills the header and picks a sender or receiver view by comparing senderId with the current user
 * id. Those views write tv_status, tv_tip and the shared mDatas list that backs the adapter. For
 * group packets, showMoreData pages in more records with the nextId cursor, and a failed or empty
 * response shows a toast and closes the screen.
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
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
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
import kotlinx.android.synthetic.main.activity_single_red_info.*
import org.jetbrains.anko.startActivity

class NewSingleCoinsRedInfoActivity : BaseActivity() {
    /**
     * Key for all three RedSocketApi requests; filled from the intent in initUI.
     */
    private var orderNo: String = ""
    /**
     * Stays -1 until initUI reads the intent. Only 11 and 0 take the single-packet request; every
     * other value, including -1, takes the group request.
     */
    private var packageType = -1
    /**
     * Rows the list shows. The adapter is built over this list, so callers change it in place and
     * then call notifyDataSetChanged; clearing before a refill keeps a reload from doubling the
     * rows.
     */
    private val mDatas = mutableListOf<GroupReceiveDetail>()
    /**
     * Cursor sent to groupReceiveRecord. It is taken from the group detail, or 0 when
     * groupReceiveInfo is null, and each loaded page replaces it with that page's nextId.
     */
    private var nextId: Long = 0 // 分页
    /**
     * When false, initUI hides the action bar's more button, so the jump to
     * NewWalletRedDetailActivity in initViewClick cannot be reached.
     */
    private var mRecordEntry = true
    /**
     * Wraps rv_number to show a loading state. It is created at the end of initUI, so initUI must
     * run before initEventAndData or showMoreData touch it.
     */
    private lateinit var loadViewHelper: LoadViewHelper

    companion object {
        /**
         * Passes orderNo, packageType and recordEntry as the extras extraId, extraType and
         * extraStatus, which initUI reads back; recordEntry defaults to true.
         */
        fun go(
            context: Activity,
            orderNo: String,
            packageType: Int,
            recordEntry: Boolean = true
        ) {
            context.startActivity<NewSingleCoinsRedInfoActivity>(
                "extraId" to orderNo,
                "extraType" to packageType,
                "extraStatus" to recordEntry
            )
            // Called right after startActivity so the fade applies to this transition instead of
            // the default one.
            context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    override fun getContentViewId(): Int = R.layout.activity_single_red_info

    override fun initUI() {
        // The casts expect the extras go() supplies. Only recordEntry has a fallback: true when
        // the extra is missing or not a Boolean.
        orderNo = intent.getExtraId() as String
        packageType = intent.getExtraType() as Int
        mRecordEntry = intent.getExtraStatus() as? Boolean ?: true
        if (!mRecordEntry) {
            cusActionBar.setMoreVisibility(false)
        }
        // Pull refresh stays off, and load-more starts off; only a group response with hasNext
        // true turns load-more on.
        rv_number.layoutManager = LinearLayoutManager(mActivity)
        rv_number.setPullRefreshEnabled(false)
        rv_number.setLoadingMoreEnabled(false)
        // Binds one receive record per row; the list is the same mDatas the show methods fill.
        rv_number.adapter = object : CommonAdapter<GroupReceiveDetail>(
            mActivity,
            R.layout.item_coins_red_member,
            mDatas
        ) {
            override fun convert(
                holder: ViewHolder,
                t: GroupReceiveDetail,
                position: Int
            ) {
                // The avatar goes into the inner img of the RoundShadowImage wrapper, not the
                // wrapper itself.
                val mIvHead = holder.getView<com.jallalia.lib.widget.shadow.RoundShadowImage>(R.id.shadowWrapper).img
                val mTvName = holder.getView<TextView>(R.id.btv_name)
                val mTvTime = holder.getView<TextView>(R.id.tv_time)
                ImageLoader.loadAvatar(t.receiverHeadImage, mIvHead)
                mTvName.text = t.receiver
                // receiveTime is read as epoch milliseconds and formatted with the fixed pattern.
                mTvTime.text = TimeUtils.millis2String(t.receiveTime, "yyyy-MM-dd HH:mm:ss")
                // The amount is narrowed with toInt before RedUtils.getRealAmountByTwo formats it,
                // and the currency unit string is appended.
                holder.setText(
                    R.id.tv_price,
                    RedUtils.getRealAmountByTwo(t.amount.toInt()) + getString(R.string.red_rmb_unit)
                )
                // The tv_max marker appears only on rows whose isLucky is true; rows built locally
                // from a packet always pass false.
                holder.setVisible(R.id.tv_max, t.isLucky)
            }
        }
        // Only onLoadMore does anything, because pull refresh is disabled above.
        rv_number.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {

            }

            override fun onLoadMore() {
                //  请求更多
                showMoreData()
            }

        })
        // The footer reads red_load_more while a page loads and red_load_over once setNoMore
        // reports true; a false noMore leaves the text as it is.
        rv_number.setFootView(
            layoutInflater.inflate(R.layout.view_foot_more, rv_number, false),
            object : CustomFooterViewCallBack {
                override fun onLoadingMore(yourFooterView: View?) {
                    yourFooterView?.findViewById<TextView>(R.id.tv_more)
                        ?.text = getString(R.string.red_load_more)
                }

                override fun onLoadMoreComplete(yourFooterView: View?) {
                }

                override fun onSetNoMore(yourFooterView: View, noMore: Boolean) {
                    if (!noMore) return
                    // 全部加载完毕
                    val tvContent: TextView = yourFooterView.findViewById(R.id.tv_more)
                    tvContent.text = getString(R.string.red_load_over)
                }
            }
        )
        loadViewHelper = LoadViewHelper(rv_number)
    }

    override fun initViewClick() {
        // The more button opens the wallet detail screen with extraData 1.
        cusActionBar.getMore().setOnClickListener {
            startActivity<NewWalletRedDetailActivity>(
                "extraData" to 1
            )
        }
    }

    override fun initEventAndData() {
        // The loading state stays until a fail or success callback calls restore.
        loadViewHelper.showLoading()
        // The single path never enables load-more, and its show methods add at most one row, so
        // the list holds zero or one entry.
        if (packageType == 11 || packageType == 0) {
            RedSocketApi.moSingleRedDetailV2(orderNo)
                .setOnFail { _, msg, _ ->
                    loadViewHelper.restore()
                    ToastUtil.showShort(msg)
                    // A failed detail request closes the screen instead of leaving an empty page.
                    finish()
                }.setOnSuss { data, msg ->
                    loadViewHelper.restore()
                    data?.let { red ->
                        setRedInfo(red)
                    } ?: let {
                        ToastUtil.showShort(msg)
                        finish()
                    }
                }

        } else {
            // The group path stores the cursor and load-more flag before setRedInfo fills the
            // views, so a later onLoadMore sends the right nextId.
            RedSocketApi.moGroupRedDetailV2(orderNo)
                .setOnFail { _, msg, _ ->
                    loadViewHelper.restore()
                    ToastUtil.showShort(msg)
                    finish()
                }.setOnSuss { data, msg ->
                    loadViewHelper.restore()
                    data?.let { red ->
                        nextId = red.groupReceiveInfo?.nextId ?: 0
                        rv_number.setLoadingMoreEnabled(red.groupReceiveInfo?.hasNext ?: false)
                        setRedInfo(red)
                    } ?: let {
                        ToastUtil.showShort(msg)
                        finish()
                    }
                }
        }
    }

    /**
     * Triggered by onLoadMore. It requests the page after nextId, ends the footer's loading state,
     * and appends the rows so earlier pages stay. Any failure or null result closes the whole
     * screen, not just the page.
     */
    private fun showMoreData() {
        RedSocketApi.groupReceiveRecord(orderNo, nextId)
            .setOnFail { _, msg, _ ->
                loadViewHelper.restore()
                ToastUtil.showShort(msg)
                finish()
            }.setOnSuss { info, msg ->
                loadViewHelper.restore()
                rv_number?.loadMoreComplete()
                info?.let {
                    // The cursor and hasNext come from each page, so load-more switches off as
                    // soon as a page reports no more.
                    nextId = it.nextId
                    rv_number.setLoadingMoreEnabled(it.hasNext)
                    // A page with a null record list appends nothing, but the cursor and hasNext
                    // are still updated above.
                    mDatas.addAll(it.groupReceiveDetail ?: emptyList<GroupReceiveDetail>())
                    rv_number.adapter?.notifyDataSetChanged()
                } ?: let {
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

    /**
     * Fills the header for a single packet: the remark, iv_luck shown only when packetType is 2,
     * the sender avatar, and "<sender>发出的红包". The receiver view is chosen when there is no current
     * user id or senderId differs from it, so a null user id always gets the receiver view.
     */
    private fun setRedInfo(detail: BeanSingleRedDetail) {
        detail.toRedStatus()
        Mloger.d(detail.sender + " --------- " + UserInfoUtils.getInstance().userId)
        tv_red_title.text = detail.remark
        if (detail.packetType == 2) {
            iv_luck.visible()
        } else {
            iv_luck.gone()
        }
        ImageLoader.loadAvatar(detail.senderHeadImage, iv_head)
        tv_name.text = "${detail.sender}发出的红包"
        val senderId = detail.senderId
        val userId = UserInfoUtils.getInstance().userId
        if (userId == null || senderId != userId) {
            showReceiverDetail(detail)
        } else {
            showSenderSingleDetail(detail)
        }
    }

    /**
     * Same header logic as the single overload; only the two show methods it dispatches to differ.
     */
    private fun setRedInfo(detail: BeanGroupRedDetail) {
        detail.toRedStatus()
        Mloger.d(detail.sender + " --------- " + UserInfoUtils.getInstance().userId)
        tv_red_title.text = detail.remark
        if (detail.packetType == 2) {
            iv_luck.visible()
        } else {
            iv_luck.gone()
        }
        ImageLoader.loadAvatar(detail.senderHeadImage, iv_head)
        tv_name.text = "${detail.sender}发出的红包"
        val senderId = detail.senderId
        val userId = UserInfoUtils.getInstance().userId
        if (userId == null || senderId != userId) {
            showReceiverGroupDetail(detail)
        } else {
            showSenderGroupDetail(detail)
        }
    }

    /**
     * Acts only when toRedStatus returns 2; any other status leaves tv_status, the amount views
     * and the list untouched.
     */
    private fun showReceiverDetail(detail: BeanSingleRedDetail) {
        val res = detail.toRedStatus()
        if (res == 2) {// 单个已领取
            val rp = RedUtils.getRealAmountByTwo(detail.amount)
            // Takes the raw amount; showReceiverAmount skips a zero amount.
            showReceiverAmount(detail.amount)
            tv_status.text = "1个红包共${rp}元"
            mDatas.clear()
            // The single row is built from the packet's own receiver fields, with upTime as the
            // receive time and isLucky false.
            mDatas.add(
                GroupReceiveDetail(
                    detail.receiverId,
                    detail.receiver,
                    detail.receiverHeadImage,
                    detail.upTime,
                    detail.amount,
                    false
                )
            )
            rv_number.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * In the receiver view the tip is hidden for every status. For packetType 2, tv_status reads
     * "已领取n/m个"; otherwise it is hidden and cleared. For packetType 1 and 2 the list comes from
     * groupReceiveInfo, and the user's own amount shows only when receiveStatus is true.
     */
    private fun showReceiverGroupDetail(detail: BeanGroupRedDetail) {
        tv_tip.gone()
        when (detail.toRedStatus()) {
            1 -> {
                if (detail.packetType == 2) {//手气
                    tv_status.visible()
                    tv_status.text =
                        "已领取${detail.receiveCount}/${detail.totalCount}个"
                    // The line divider is toggled only for status 1; statuses 2 and 3 leave it as
                    // it was.
                    line.visible()
                } else {
                    tv_status.gone()
                    tv_status.text = ""
                    line.gone()
                }
                // Status 1 has no branch for packetType 3, so such a packet gets no amount and an
                // unchanged list.
                when (detail.packetType) {
                    1 -> {//拼手气
                        if (detail.receiveStatus) {//已领取
                            showReceiverAmount(detail.selfAmount)
                        }
                        mDatas.clear()
                        mDatas.addAll(detail.groupReceiveInfo?.groupReceiveDetail ?: emptyList())
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                    2 -> {// 手气最佳
                        if (detail.receiveStatus) {
                            showReceiverAmount(detail.selfAmount)
                        }
                        mDatas.clear()
                        mDatas.addAll(detail.groupReceiveInfo?.groupReceiveDetail ?: emptyList())
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                }
            }
            2 -> {
                if (detail.packetType == 2) {//手气
                    tv_status.visible()
                    tv_status.text =
                        "已领取${detail.receiveCount}/${detail.totalCount}个"
                } else {
                    tv_status.gone()
                    tv_status.text = ""
                }
                when (detail.packetType) {
                    1 -> {//拼手气
                        if (detail.receiveStatus) {
                            showReceiverAmount(detail.selfAmount)
                        }
                        mDatas.clear()
                        mDatas.addAll(detail.groupReceiveInfo?.groupReceiveDetail ?: emptyList())
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                    2 -> {// 手气最佳
                        if (detail.receiveStatus) {
                            showReceiverAmount(detail.selfAmount)
                        }
                        mDatas.clear()
                        mDatas.addAll(detail.groupReceiveInfo?.groupReceiveDetail ?: emptyList())
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                    3 -> {//普通
                        // For packetType 3 the own amount is shown whatever receiveStatus is, as
                        // long as it is not zero, and the list becomes one row built from the
                        // packet's receiver fields.
                        showReceiverAmount(detail.amount)

                        mDatas.clear()
                        mDatas.add(
                            GroupReceiveDetail(
                                detail.receiverId,
                                detail.receiver,
                                detail.receiverHeadImage,
                                detail.upTime,
                                detail.amount,
                                false
                            )
                        )
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                }
            }
            3 -> {
                // The formatted total is used only by the expiry text in the last branch.
                val amount = RedUtils.getRealAmountByTwo(detail.amount.toInt())
                if (detail.packetType == 2) {//手气
                    tv_status.visible()
                    tv_status.text =
                        "已领取${detail.receiveCount}/${detail.totalCount}个"
                } else {
                    tv_status.gone()
                    tv_status.text = ""
                }
                when (detail.packetType) {
                    1 -> {// 拼手气
                        if (detail.receiveStatus) {
                            showReceiverAmount(detail.selfAmount)
                        }
                        mDatas.clear()
                        mDatas.addAll(detail.groupReceiveInfo?.groupReceiveDetail ?: emptyList())
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                    2 -> {// 手气最佳
                        if (detail.receiveStatus) {
                            showReceiverAmount(detail.selfAmount)
                        }
                        mDatas.clear()
                        mDatas.addAll(detail.groupReceiveInfo?.groupReceiveDetail ?: emptyList())
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                    else -> {// 普通
                        // Any packetType other than 1 and 2 gets only the expiry text here;
                        // tv_status visibility was set above and the list is not touched.
                        tv_status.text = "该红包已过期，1个红包共${amount}元"
                    }
                }
            }
        }
    }

    /**
     * Builds the sender's view of a group packet from the formatted received and total amounts.
     * For packetType 1 and 2 the text shows count and amount progress and the list shows
     * groupReceiveInfo records; for other types it uses the single-packet wording. tv_tip is shown
     * while nothing is received, hidden once the status is 2, and shown for status 3.
     */
    private fun showSenderGroupDetail(detail: BeanGroupRedDetail) {
        // With 3 of 10 received the text reads "已领取3/10个,共<receivedAmount>/<totalAmount>元".
        val totalAmount = RedUtils.getRealAmountByTwo(detail.amount.toInt())
        // receiveAmount is narrowed with toInt before formatting, the same as the total.
        val receivedAmount = RedUtils.getRealAmountByTwo(detail.receiveAmount.toInt())
        when (detail.toRedStatus()) {
            1 -> {// 未领取
                when (detail.packetType) {
                    1 -> {// 拼手气
                        tv_status.text =
                            "已领取${detail.receiveCount}/${detail.totalCount}个,共${receivedAmount}/${totalAmount}元"
                        // The tip stays visible until at least one share has been received; for
                        // example, 0 of 10 received shows it and 1 of 10 hides it.
                        if (detail.receiveCount > 0) {
                            tv_tip.gone()
                        } else {
                            tv_tip.visible()
                        }
                        // Even the sender sees their own share when receiveStatus is true, since
                        // they can also receive from the packet.
                        if (detail.receiveStatus) {
                            showReceiverAmount(detail.selfAmount)
                        }
                        mDatas.clear()
                        mDatas.addAll(detail.groupReceiveInfo?.groupReceiveDetail ?: emptyList())
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                    2 -> { // 手气最佳
                        tv_status.text =
                            "已领取${detail.receiveCount}/${detail.totalCount}个,共${receivedAmount}/${totalAmount}元"
                        if (detail.receiveCount > 0) {
                            tv_tip.gone()
                        } else {
                            tv_tip.visible()
                        }
                        if (detail.receiveStatus) {
                            showReceiverAmount(detail.selfAmount)
                        }
                        mDatas.clear()
                        mDatas.addAll(detail.groupReceiveInfo?.groupReceiveDetail ?: emptyList())
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                    else -> { // 普通
                        // For other packet types, status 1 shows the waiting text with the tip and
                        // leaves the list as it is.
                        tv_status.text = "1个红包共${totalAmount}元,等待对方领取"
                        tv_tip.visible()
                    }
                }
            }
            2 -> {// 红包已领完
                // A single notifyDataSetChanged after this when covers all three branches, since
                // each one replaces mDatas.
                tv_tip.gone()
                when (detail.packetType) {
                    1 -> {// 拼手气
                        tv_status.text =
                            "已领取${detail.receiveCount}/${detail.totalCount}个,共${receivedAmount}/${totalAmount}元"
                        if (detail.receiveStatus) {
                            showReceiverAmount(detail.selfAmount)
                        }
                        mDatas.clear()
                        mDatas.addAll(detail.groupReceiveInfo?.groupReceiveDetail ?: emptyList())
                    }
                    2 -> { // 手气最佳
                        tv_status.text =
                            "已领取${detail.receiveCount}/${detail.totalCount}个,共${receivedAmount}/${totalAmount}元"
                        if (detail.receiveStatus) {
                            showReceiverAmount(detail.selfAmount)
                        }
                        mDatas.clear()
                        mDatas.addAll(detail.groupReceiveInfo?.groupReceiveDetail ?: emptyList())
                    }
                    else -> { // 普通
                        // For other packet types, the one receiver's record is built from the
                        // packet fields, with isLucky false.
                        tv_status.text = "1个红包共${totalAmount}元"
                        mDatas.clear()
                        mDatas.add(
                            GroupReceiveDetail(
                                detail.receiverId,
                                detail.receiver,
                                detail.receiverHeadImage,
                                detail.upTime,
                                detail.amount,
                                false
                            )
                        )
                    }
                }
                rv_number.adapter?.notifyDataSetChanged()
            }
            3 -> {// 红包已超时
                // The tip is shown for status 3; for other packet types only the expiry text
                // changes and the list is not touched.
                tv_tip.visible()
                when (detail.packetType) {
                    1 -> {// 拼手气
                        tv_status.text =
                            "该红包已过期,已领取${detail.receiveCount}/${detail.totalCount}个,共${receivedAmount}/${totalAmount}元"
                        if (detail.receiveStatus) {
                            showReceiverAmount(detail.selfAmount)
                        }
                        mDatas.clear()
                        mDatas.addAll(detail.groupReceiveInfo?.groupReceiveDetail ?: emptyList())
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                    2 -> { // 手气最佳
                        tv_status.text =
                            "该红包已过期,已领取${detail.receiveCount}/${detail.totalCount}个,共${receivedAmount}/${totalAmount}元"
                        if (detail.receiveStatus) {
                            showReceiverAmount(detail.selfAmount)
                        }
                        mDatas.clear()
                        mDatas.addAll(detail.groupReceiveInfo?.groupReceiveDetail ?: emptyList())
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                    else -> { // 普通
                        tv_status.text = "该红包已过期，1个红包共${totalAmount}元"
                    }
                }
            }
        }
    }

    /**
     * Sender view of a single packet. The tip is made visible first, and only status 2 hides it
     * and fills the list with the one receiver's row; statuses 1 and 3 change only the text.
     */
    private fun showSenderSingleDetail(detail: BeanSingleRedDetail) {
        val rp = RedUtils.getRealAmountByTwo(detail.amount.toInt())
        val status = detail.toRedStatus()
        tv_tip.visible()
        when (status) {
            1 -> {// 未领取
                tv_status.text = "1个红包共${rp}元,等待对方领取"
            }
            2 -> {// 红包已领完
                tv_status.text = "1个红包共${rp}元"
                tv_tip.gone()
                mDatas.clear()
                mDatas.add(
                    GroupReceiveDetail(
                        detail.receiverId,
                        detail.receiver,
                        detail.receiverHeadImage,
                        detail.upTime,
                        detail.amount,
                        false
                    )
                )
                rv_number.adapter?.notifyDataSetChanged()
            }
            3 -> {// 红包已超时
                tv_status.text = "该红包已过期，1个红包共${rp}元"
            }
        }
    }

    /**
     * Shows the user's own amount. A zero amount returns before anything changes, so it never
     * reveals tv_amount or tv_amount_tip.
     */
    private fun showReceiverAmount(amount: Long) {
        if (amount == 0L) return
        val rp = RedUtils.getRealAmountByTwo(amount)
        // The text is rebuilt from reset: the "¥" sign at size 24, then the formatted amount at
        // size 40, both in the same colour, and display is called before the views are made
        // visible.
        tv_amount.reset()
        tv_amount.setAutoBabushaText("¥", 24, R.color.green_e3bb5d)
        tv_amount.setAutoBabushaText(rp, 40, R.color.green_e3bb5d)
        tv_amount.display()
        tv_amount.visible()
        tv_amount_tip.visible()
    }

}
