/*
 * Shows a paged list of a group's unreceived coin red packets and lets the user open each one. The
 * list is loaded through RedSocketApi.unreceivedGroupCoinsRed, and every result lands in the
 * shared mDatas list that the adapter binds from. The isRefresh flag is set before each request
 * and tells the response handler whether to replace the list or append a page. Opening an item
 * goes through WalletClient, whose callback writes the new status back into the item and restyles
 * its row.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.extraStatus
import com.jallalia.lib.extend.extraValue
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.bean.BeanRedStatusInfo
import com.jallalia.lib.red.bean.BeanUnreceivedCoinsRed
import com.jallalia.lib.red.callBack.PacketRedStatusBack
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.TimeUtils
import kotlinx.android.synthetic.main.activity_unreceived_group_conins_red.*
import java.text.SimpleDateFormat
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/wallet/unreceived_group_coins_red")
class UnreceivedGroupCoinsRedActivity : BaseActivity() {

    /**
     * Filled in initUI from the intent extras, so it must be read only after initUI has run; it
     * keys both the list request and the contact lookup.
     */
    var mGroupId: Long = 0
    var showRedAmount = 0
    /**
     * The adapter holds this same list instance, so loads change it in place with clear and addAll
     * rather than replacing it.
     */
    private val mDatas = mutableListOf<BeanUnreceivedCoinsRed>()
    /**
     * Read inside loadData's callbacks: true means the response is the first page, false means a
     * further page to append.
     */
    private var isRefresh = false
    private lateinit var mLoadViewHelper: LoadViewHelper

    override fun getContentViewId(): Int {
        return R.layout.activity_unreceived_group_conins_red
    }

    override fun initViewClick() {
        super.initViewClick()
        cusActionBar.back.setOnClickListener { finish() }
        // With nothing shown, the button spins and then refreshes; otherwise autoRefresh runs the
        // refresh listener set in initUI.
        cusActionBar.more.setOnClickListener {
            if (mDatas.isEmpty()) {
                rotateToRefresh()
            } else {
                mSmartRefreshLayout.autoRefresh()
            }
        }
    }

    override fun initUI() {
        super.initUI()
        mGroupId = intent.extraValue as Long
        showRedAmount = intent.extraStatus as Int
        mRvUnreceivedCoinsRed.adapter = object : CommonAdapter<BeanUnreceivedCoinsRed>(
            mActivity, R.layout.item_unreceived_coins_red,
            mDatas
        ) {
            @SuppressLint("SetTextI18n", "SimpleDateFormat")
            override fun convert(holder: ViewHolder, t: BeanUnreceivedCoinsRed, position: Int) {
                val tvTitle = holder.getView<TextView>(R.id.tv_title)
                val red = mDatas[position]
                val redNo = red.requestId.toString()
                val senderId = red.senderId
                val contactInfo =
                    AroProviderUtils.getInstance().imCache?.getContactInfo(senderId, mGroupId)
                val icon = contactInfo?.icon
                ImageLoader.loadAvatar(icon, holder.getView<ImageView>(R.id.mImgAvatar))
                holder.setText(R.id.mTvSenderName, contactInfo?.nickName)
                tvTitle.text = t.title
                // Times from this year are shown without the year as "MM-dd HH:mm:ss"; older times
                // use TimeUtils' default format.
                if (TimeUtils.isThisYear(t.createTime))
                    holder.setText(
                        R.id.mTvSendTime,
                        TimeUtils.millis2String(
                            t.createTime,
                            SimpleDateFormat("MM-dd HH:mm:ss")
                        ).toString()
                    )
                else holder.setText(R.id.mTvSendTime, TimeUtils.millis2String(t.createTime).toString())
                if (showRedAmount.toBoolean()) {
                    holder.setText(
                        R.id.tv_amount,
                        RedUtils.getRealAmountByTwo(t.amount) + getString(R.string.red_rmb_unit)
                    )
                    holder.setVisible(R.id.tv_amount, true)
                } else {
                    holder.setVisible(R.id.tv_amount, false)
                }
                setUiByRedStatus(holder , red.status)
                holder.setOnClickListener(R.id.v_coins_red) {
                    WalletClient.getInstance()
                        .openGroupRed(
                            mActivity,
                            redNo,
                            red.status,
                            tvTitle.text.toString(),
                            RedUtils.getRedT(t.packetT),
                            senderId,
                            mGroupId,
                            object : PacketRedStatusBack {
                                // The redNo check applies the result only when it belongs to this
                                // row's packet. Writing red.status keeps the change after the row
                                // is rebound.
                                override fun suss(d: BeanRedStatusInfo, sendReceiverMsg: Boolean) {
                                    LogUtil.d(JsonUtils.toJsonData(d))
                                    if (TextUtils.equals(d.redNo, redNo)) {
                                        red.status = d.status
                                        setUiByRedStatus(holder, d.status)
                                    }
                                }
                            },
                            true
                        )
                }
            }
        }
        mLoadViewHelper = LoadViewHelper(mSmartRefreshLayout)
        mLoadViewHelper.setImageEmpty(
            R.drawable.ic_empty_unreceived_coins_red,
            getString(R.string.red_long_time_unclaimed_red_empty)
        )
        mSmartRefreshLayout.setOnRefreshListener { refresh() }
        mSmartRefreshLayout.setOnLoadMoreListener {
            isRefresh = false
            // The cursor is the oldest loaded createTime minus one, so the next page starts
            // strictly before it: a last item at 1000 requests 999, and an empty list requests -1.
            loadData((mDatas.lastOrNull()?.createTime ?: 0L) - 1)
        }
        mSmartRefreshLayout.autoRefresh()
    }

    /**
     * Status 1 gets the openable look. Any other value gets the rect_red_bg_has background, with
     * the icon dimmed to half alpha only for 2. The text maps 2 to received, 3 to cleaned, 4 or 5
     * to no permission, and anything else to expired.
     */
    private fun setUiByRedStatus(holder: ViewHolder, redStatus: Int) {
        val ivIcon = holder.getView<ImageView>(R.id.iv_icon)
        val tvStatus = holder.getView<TextView>(R.id.tv_status)
        val vCoinsRed = holder.getView<View>(R.id.v_coins_red)
        if (redStatus == 1) {
            ivIcon.setImageResource(R.drawable.coins_red_icon)
            ivIcon.alpha = 1f
            tvStatus.text = getString(R.string.red_open_red)
            vCoinsRed.setBackgroundResource(R.drawable.rect_red_bg)
        } else {
            ivIcon.setImageResource(
                when (redStatus) {
                    2 -> R.drawable.coins_red_icon_has
                    else -> R.drawable.coins_red_icon_out
                }
            )
            ivIcon.alpha = if (redStatus == 2) 0.5f else 1f
            tvStatus.text =
                when {
                    redStatus == 2 -> getString(R.string.red_red_has_been_received)
                    redStatus == 3 -> getString(R.string.red_red_has_been_clean)
                    //permission denied
                    redStatus == 4 || redStatus == 5 -> getString(R.string.red_pemission_cant_open)
                    else -> getString(R.string.red_the_red_expired)
                }
            vCoinsRed.setBackgroundResource(R.drawable.rect_red_bg_has)
        }
    }

    override fun initEventAndData() {
        // Starts a first-page load on its own, apart from the autoRefresh call in initUI.
        refresh()
    }

    private fun refresh() {
        isRefresh = true
        // Page 0 asks for the newest entries, and the load-more listener supplies later cursors.
        loadData(0)
    }

    private fun loadData(page: Long) {
        RedSocketApi.unreceivedGroupCoinsRed(mGroupId, page)
            .setOnSuss { data, msg ->
                mLoadViewHelper.restore()
                // A null body ends a refresh with the empty view, and ends a load-more as having
                // no more data.
                if (data == null) {
                    if (isRefresh) {
                        mSmartRefreshLayout.finishRefresh(true)
                        showEmptyData()
                    } else {
                        mSmartRefreshLayout.finishLoadMoreWithNoMoreData()
                    }
                } else {
                    if (isRefresh) {
                        mSmartRefreshLayout.finishRefresh(true)
                        if (data.isEmpty()) {
                            showEmptyData()
                        } else {
                            // A non-empty refresh replaces the whole list, which drops any pages
                            // loaded earlier.
                            mDatas.clear()
                            mDatas.addAll(data)
                            mRvUnreceivedCoinsRed.adapter?.notifyDataSetChanged()
                        }
                    } else {
                        if (data.isNotEmpty()) {
                            mDatas.addAll(data)
                            mRvUnreceivedCoinsRed.adapter?.notifyDataSetChanged()
                        }
                        // Paging stops based on the size of the page just received, not on the
                        // total count.
                        if (data.isLoadEnd()) {
                            mSmartRefreshLayout.finishLoadMoreWithNoMoreData()
                        } else {
                            mSmartRefreshLayout.finishLoadMore(true)
                        }
                    }
                }
            }
            .setOnFail { code, msg, d ->
                if (isRefresh) {
                    mSmartRefreshLayout.finishRefresh(false)
                    showEmptyData()
                } else {
                    mSmartRefreshLayout.finishLoadMore(false)
                }
            }
    }

    private fun showEmptyData() {
        // Clearing mDatas and notifying the adapter removes any rows from earlier pages behind the
        // empty view.
        mLoadViewHelper.showEmpty()
        mDatas.clear()
        mRvUnreceivedCoinsRed.adapter?.notifyDataSetChanged()
    }

    // a page shorter than 30 items is the last one
    private fun List<BeanUnreceivedCoinsRed>.isLoadEnd(): Boolean {
        // For example, a page of 30 leaves load-more enabled, while a page of 12 ends it.
        return size < 30
    }

    @SuppressLint("Recycle")
    private fun rotateToRefresh() {
        val btnRefresh = cusActionBar.more
        val animator = ObjectAnimator.ofFloat(btnRefresh, "rotation", 0f, 360f)
        // Pivots at the center of the padded content area: width 48 with left and right padding of
        // 8 gives 8 + 32 / 2 = 24.
        btnRefresh.pivotX =
            btnRefresh.paddingLeft + (btnRefresh.width - btnRefresh.paddingLeft - btnRefresh.paddingRight) / 2f
        btnRefresh.pivotY =
            btnRefresh.paddingTop + (btnRefresh.height - btnRefresh.paddingTop - btnRefresh.paddingBottom) / 2f
        animator.duration = 500L
        animator.start()
        // The listener is added after start, but the end callback still fires because the 500 ms
        // animation ends later; refresh runs only once the spin completes.
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                refresh()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
    }

}
