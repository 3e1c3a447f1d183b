/*
 * Shows a red-packet bill screen with two tabs, received and sent, plus a header that summarizes
 * the selected tab and a menu for clearing all records. initUI wires the action bar's more button,
 * the tab indicator and the pager, and initEventAndData loads the avatar and draws the header. The
 * pager builds one WalletRedListFragment per tab, keyed by "extraType". Both a page change and
 * setRedCount feed setTotalData, which redraws the header from the stored totals. Clearing goes
 * through the presenter, and renderRedRecordDeleted then empties the list fragments.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.graphics.Typeface
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.jallalia.lib.adapter.BaseFragmentPagerAdapter
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.magicIndicator.ViewPagerHelper
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.CommonNavigator
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.R
import com.jallalia.lib.red.presenter.WalletRedContract
import com.jallalia.lib.red.presenter.WalletRedPresenter
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.TabFragmentPagerAdapter
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.utlis.Utils
import kotlinx.android.synthetic.main.activity_wallet_red_detail.*

/**
 *  红包账单详细页面
 */
@RequiresPresenter(WalletRedPresenter::class)
class WalletRedDetailActivity : BaseMVPActivity<WalletRedPresenter>(), WalletRedContract.View {

    // Index of the selected tab. setTotalData treats 0 as received and any other value as sent.
    private var mPosition = 0
    // Raw totals that are formatted through RedUtils.getRealAmountByTwo. Only setRedCount changes
    // them.
    private var mIncomeTotal = 0
    private var mSendTotal = 0
    // Tab titles in pager order. Index 0 is received and 1 is sent, matching "extraType" and the
    // type codes used by setRedCount.
    private val CHANNELS = arrayOf(
        Utils.getContext().getString(R.string.red_my_receive_red),
        Utils.getContext().getString(R.string.red_send_red)
    )
    // Counts are kept as text and inserted into the count resource strings. They read "0" until
    // setRedCount reports.
    private var mIncomeCount: String = "0"
    private var mSendCount: String = "0"
    private val mFragments: MutableList<WalletRedListFragment> = ArrayList()
    private var mClearAllDialog: NiceDialog? = null
    private lateinit var mCommonNavigator: CommonNavigator

    override fun getContentViewId(): Int = R.layout.activity_wallet_red_detail

    override fun initUI() {
        findViewById<CusActionBar>(R.id.cusActionBar).more.setOnClickListener {
            showClearAllDialog()
        }
        initMagicIndicator()
        initPager()
    }

    override fun initEventAndData() {
        ImageLoader.loadAvatar(UserInfoUtils.getInstance().userInfo?.userIcon, iv_head)
        setTotalData()
    }

    private fun initMagicIndicator() {
        mCommonNavigator = CommonNavigator(mActivity).apply {
            adjustMode = true
        }
        val adapter = BaseFragmentPagerAdapter(CHANNELS)
        // Tapping a title moves the pager, and ViewPagerHelper.bind makes the indicator follow
        // swipes, so both controls stay in step.
        adapter.setTitleClickListener { position ->
            viewPager.currentItem = position
        }
        mCommonNavigator.adapter = adapter
        magicIndicator.navigator = mCommonNavigator
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

    private fun initPager() {
        viewPager.adapter = object :
            TabFragmentPagerAdapter(supportFragmentManager, CHANNELS) {
            override fun getTabItem(position: Int): Fragment {
                val fragment = WalletRedListFragment()
                val bundle = Bundle()
                // The tab index doubles as the list type the fragment reads from "extraType".
                bundle.putInt("extraType", position)
                fragment.arguments = bundle
                // Only fragments the pager has actually built land here; a clear-all asks the
                // fragment manager instead, so restored pages are reached too.
                mFragments.add(fragment)
                return fragment
            }
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Storing the index before redrawing makes the header show the newly selected tab's
            // figures.
            override fun onPageSelected(position: Int) {
                mPosition = position
                setTotalData()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
    }

    private fun setTotalData() {
        if (mPosition == 0) {
            // The header is rebuilt on each call: it is reset, four segments are appended in order
            // (name with label, currency sign, bold amount, count line), and then it is displayed.
            btv_total.reset()
            btv_total.setAutoBabushaText(
                UserInfoUtils.getInstance().userInfo?.nickname + ' ' + getString(R.string.red_total_receive),
                12,
                R.color.yellow_ffefa8
            )
            btv_total.setAutoBabushaText("¥ ", 16, R.color.yellow_ffefa8)
            btv_total.setAutoBabushaText(
                RedUtils.getRealAmountByTwo(mIncomeTotal),
                24,
                R.color.yellow_ffefa8,
                Typeface.BOLD
            )
            btv_total.setAutoBabushaText(
                getString(R.string.red_total_receive_count, mIncomeCount),
                12,
                R.color.yellow_ffefa8
            )
            btv_total.display()
        } else {
            // Mirrors the received branch but uses the sent label, total and count.
            btv_total.reset()
            btv_total.setAutoBabushaText(
                UserInfoUtils.getInstance().userInfo?.nickname + ' ' + getString(R.string.red_total_send),
                12,
                R.color.yellow_ffefa8
            )
            btv_total.setAutoBabushaText("¥ ", 16, R.color.yellow_ffefa8)
            btv_total.setAutoBabushaText(
                RedUtils.getRealAmountByTwo(mSendTotal),
                24,
                R.color.yellow_ffefa8,
                Typeface.BOLD
            )
            btv_total.setAutoBabushaText(
                getString(R.string.red_total_send_count, mSendCount),
                12,
                R.color.yellow_ffefa8
            )
            btv_total.display()
        }

    }

    // A type of 0 stores received figures and anything else stores sent figures. The header
    // redraws immediately, but it shows only the selected tab. For example, setRedCount(1, 500,
    // "3") while tab 0 is selected updates the sent values, yet the header keeps showing received
    // data until the user switches tabs.
    fun setRedCount(type: Int, total: Int, count: String) {
        if (type == 0) {
            mIncomeTotal = total
            mIncomeCount = count
        } else {
            mSendTotal = total
            mSendCount = count
        }
        setTotalData()
    }

    private fun showClearAllDialog() {
        CenterListDialog(true).setTitle(getString(R.string.red_history_red_bill))
            .setContent(
                Pair(
                    getString(R.string.red_bill_clear_record),
                    0
                )
            )
            .setItemListener {
                // The listener receives the item's label, so only the clear-record entry, compared
                // against the same resource string, triggers deletion.
                if (it == getString(R.string.red_bill_clear_record)) {
                    // Nothing is cleared locally here. The lists are emptied only when the
                    // presenter calls renderRedRecordDeleted.
                    presenter.delRedRecord(allDel = true)
                }
            }.show(mActivity)
    }

    override fun renderRedRecordDeleted(redId: Long?, allDel: Boolean) {
        // Deleting a single record (allDel false) leaves the lists untouched in this activity.
        if (allDel) {
            //清空列表数据
            for (fragment in supportFragmentManager.fragments.filterIsInstance<WalletRedListFragment>()) {
                fragment.clearAllData()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any dialog held in the field is dismissed and released together with the activity.
        mClearAllDialog?.dismiss()
        mClearAllDialog = null
    }


}
