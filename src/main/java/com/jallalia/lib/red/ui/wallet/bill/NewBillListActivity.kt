/*
 * Presents bills in a swipeable tab layout, with one NewBillChildFragment per title in the
 * red_bill_tag string array and a MagicIndicator tab strip kept in step with the ViewPager. initUI
 * loads the titles first because both the indicator and the pager adapter read CHANNELS, which is
 * lateinit. Each page receives its tab index and the launch intent's extraData value as arguments.
 * Of the presenter callbacks, only a bill deletion acts, by clearing every child list. A bottom
 * dialog for clearing all bills is built lazily and released in onDestroy.
 */
package com.jallalia.lib.red.ui.wallet.bill

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.jallalia.lib.adapter.BaseFragmentPagerAdapter
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.setExtConvertListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.magicIndicator.MagicIndicator
import com.jallalia.lib.framework.widget.magicIndicator.ViewPagerHelper
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.CommonNavigator
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanSxBill
import com.jallalia.lib.red.presenter.NewBillContract
import com.jallalia.lib.red.presenter.NewBillPresenter
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.TabFragmentPagerAdapter
import com.jallalia.lib.widget.dialog.NiceDialog

@RequiresPresenter(NewBillPresenter::class)
class NewBillListActivity : BaseMVPActivity<NewBillPresenter>(), NewBillContract.View {

    private lateinit var mCommonNavigator: CommonNavigator
    private lateinit var CHANNELS: Array<String>
    private val mFragments: MutableList<NewBillChildFragment> = mutableListOf()
    private var mType = 0
    private var mClearAllDialog: NiceDialog? = null

    override fun renderSxBillList(msg: List<BeanSxBill>) {
    }

    override fun renderSxBillDel(billId: String) {
        (mFragments + supportFragmentManager.fragments.filterIsInstance<NewBillChildFragment>()).distinct().forEach {
            it.clearAllData()
        }
    }

    override fun renderBillFail(msg: String) {

    }

    override fun getContentViewId(): Int = R.layout.activity_bill_list

    override fun initEventAndData() {

    }

    override fun initUI() {

        // A missing intent or extra gives 0, so every tab then receives extraData 0.
        mType = (intent?.getExtraData() ?: 0) as Int

        CHANNELS = resources.getStringArray(R.array.red_bill_tag)

        findViewById<CusActionBar>(R.id.cusActionBar).setMoreVisibility(false)
        initMagicIndicator()

        initPager()
    }

    private fun initPager() {
        findViewById<ViewPager>(R.id.viewPager).adapter = object : TabFragmentPagerAdapter(supportFragmentManager, CHANNELS) {
            override fun getTabItem(i: Int): Fragment {
                val resultFragment = NewBillChildFragment()
                val args = Bundle()
                // Each tab gets its own index as "extraType". All tabs share the same "extraData"
                // value, mType.
                args.putInt("extraType", i)
                args.putInt("extraData", mType)
                resultFragment.arguments = args

                // The fragment is kept here so renderSxBillDel can reach every page the pager has
                // built.
                mFragments.add(resultFragment)
                return resultFragment
            }

        }
    }

    private fun initMagicIndicator() {
        mCommonNavigator = CommonNavigator(getMActivity())
        mCommonNavigator.setAdjustMode(true)
        mCommonNavigator.setAdapter(BaseFragmentPagerAdapter(CHANNELS).apply {
            // Tapping title i selects page i, and the bind call below makes swipes move the
            // indicator too.
            setTitleClickListener {
                findViewById<ViewPager>(R.id.viewPager).currentItem = it
            }
        })
        findViewById<MagicIndicator>(R.id.magicIndicator).setNavigator(mCommonNavigator)
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.magicIndicator), findViewById<ViewPager>(R.id.viewPager))
    }

    private fun showClearAllDialog() {

        // The dialog is created once and reused, but its convert listener is set again on each
        // call before it is shown from the bottom.
        if (mClearAllDialog == null) {
            mClearAllDialog = NiceDialog.init()
                    .setLayoutId(R.layout.dialog_clear_all_bill)
        }

        mClearAllDialog?.setExtConvertListener { holder, dialog ->

            holder.setLayoutParentRadius(R.id.qmui_ll, 16)

            holder.setOnClickListener(R.id.tvClearAll) {
                dialog.dismiss()
            }

            holder.setOnClickListener(R.id.tvCancel) {
                dialog.dismiss()
            }

        }?.setShowBottom(true)
                ?.show(getMActivity())

    }

    override fun onDestroy() {
        super.onDestroy()

        // Dismissing the dialog and dropping the reference stops it from outliving this activity.
        if (mClearAllDialog != null) {
            mClearAllDialog?.dismiss()
        }
        mClearAllDialog = null
    }
}
