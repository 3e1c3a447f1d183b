/*
 * Lists the user's mails in a pull-to-refresh list and keeps their read markers in sync. initUI
 * builds the adapter over mDatas and the loading/empty helper, and initEventAndData then observes
 * MailViewModel's state, shows loading and requests all mails. Each state update either replaces
 * mDatas and redraws, or shows the empty view or an error toast. Tapping a row marks that mail
 * read locally and through the view model, then opens MailDetailActivity with the bean. Both
 * "more" buttons mark every mail read. mAdapter and loadViewHelper are lateinit, so initUI must
 * run before any state update arrives or a click is handled.
 */
package com.jallalia.lib.red.ui.mail

import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.jallalia.lib.api.bean.BeanDBMail
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.setLoadingListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.red.R
import com.jallalia.lib.red.viewmodel.MailViewModel
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.TimeUtils
import kotlinx.android.synthetic.main.activity_mail_list.*
import org.jetbrains.anko.startActivity

class MailListActivity : BaseActivity() {

    /**
     * The adapter keeps this exact list, so updates clear and refill it in place instead of
     * replacing it.
     */
    private val mDatas = ArrayList<BeanDBMail>()
    private lateinit var mAdapter: CommonAdapter<BeanDBMail>
    private lateinit var loadViewHelper: LoadViewHelper

    private val mViewModel: MailViewModel by viewModels()

    override fun getContentViewId(): Int {
        return R.layout.activity_mail_list
    }

    override fun initUI() {
        // The top spacer is sized to the status bar height so content starts below it.
        view_top.layoutParams.height = DensityUtil.getStatusBarHeight(mActivity)

        xRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        xRecyclerView.setPullRefreshEnabled(true)
        // Only pull-to-refresh is on; the whole list is fetched in one call, with no paging.
        xRecyclerView.setLoadingMoreEnabled(false)
        mAdapter = object : CommonAdapter<BeanDBMail>(mActivity, R.layout.item_mail_layout, mDatas) {
            override fun convert(holder: ViewHolder, bean: BeanDBMail, position: Int) {
                // The red dot shows for any readStatus other than 1.
                holder.setVisible(R.id.v_red, bean.readStatus != 1)
                holder.setText(R.id.tv_title, bean.title)
                holder.setText(R.id.tv_content, TimeUtils.millis2String(bean.send_time, TimeUtils.LOCALE_FORMAT_DAY))
                // The flag is set before notifyItemChanged so the redrawn row has no dot, and the
                // view model is told so the read state is also recorded outside the list.
                holder.setOnClickListener(R.id.cl_parent) {
                    bean.readStatus = 1
                    mViewModel.signReaded(bean.id)
                    mAdapter.notifyItemChanged(position)
                    startActivity<MailDetailActivity>("extraData" to bean)
                }
            }
        }
        xRecyclerView.adapter = mAdapter
        xRecyclerView.setFootViewText("", "")
        // LoadViewHelper swaps ll_scroll between loading, empty and normal content.
        loadViewHelper = LoadViewHelper(ll_scroll)
        loadViewHelper.setImageEmpty(R.drawable.defaultpage_nomessages, getString(R.string.red_mail_no_mail))
    }

    override fun initViewClick() {
        // Both buttons do the same thing: tell the view model, set readStatus to 1 on every loaded
        // mail, then redraw the whole list.
        empty_bar.more.setOnClickListener {
            mViewModel.signAllReaded()
            for (mail in mDatas) {
                mail.readStatus = 1
            }
            mAdapter.notifyDataSetChanged()
        }
        caal_parent.more.setOnClickListener {
            mViewModel.signAllReaded()
            for (mail in mDatas) {
                mail.readStatus = 1
            }
            mAdapter.notifyDataSetChanged()
        }
        // The first callback is empty; the second fetches the full mail list again.
        xRecyclerView.setLoadingListener({
        }, {
            mViewModel.getAllMails()
        })
    }

    override fun initEventAndData() {
        observe(mViewModel.mStateLiveData, mStateObserver)
        // Loading shows until the first state arrives, and the empty bar starts out visible.
        loadViewHelper.showLoading()
        empty_bar.visible()
        mViewModel.getAllMails()
    }

    /**
     * A non-MutableList payload is treated as empty, so three mails restore the list and hide the
     * empty bar, while zero show the empty view; on error, the current rows stay and errMsg is
     * shown as a toast.
     */
    private val mStateObserver = Observer<MailViewModel.ViewState> {
        if (it.isGetData) {
            val data = it.data
            val tmp = (data as? MutableList<BeanDBMail>) ?: ArrayList()
            mDatas.clear()
            if (tmp.size > 0) {
                loadViewHelper.restore()
                empty_bar.gone()
                xRecyclerView.refreshComplete()
                mDatas.addAll(tmp)
                mAdapter.notifyDataSetChanged()
            } else {
                loadViewHelper.showEmpty()
                empty_bar.visible()
                xRecyclerView.refreshComplete()
            }

        } else if (it.isDataError) {
            loadViewHelper.restore()
            xRecyclerView.refreshComplete()
            ToastUtil.showShort(it.errMsg)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
