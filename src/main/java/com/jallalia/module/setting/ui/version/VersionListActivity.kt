/*
 * Lists app versions page by page in an XRecyclerView and opens the detail screen for a tapped
 * row. Page requests go to the presenter through getVersionList, and the View callbacks pass
 * results to setListData from IListBase, which works on the same mDatas list the adapter shows.
 * iPage holds the current page: refresh sets it back to 1 and load-more advances it.
 * LoadViewHelper shows a loading state until the first reply and an empty state when no items are
 * held.
 */
package com.jallalia.module.setting.ui.version

import androidx.recyclerview.widget.LinearLayoutManager
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.base.IListBase
import com.jallalia.lib.bean.BeanVersion
import com.jallalia.lib.extend.setLoadingListener
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.module.setting.R
import com.jallalia.module.setting.presenter.VersionListContract
import com.jallalia.module.setting.presenter.VersionListPresenter
import org.jetbrains.anko.startActivity

@RequiresPresenter(VersionListPresenter::class)
class VersionListActivity : BaseMVPActivity<VersionListPresenter>(), VersionListContract.View, IListBase<BeanVersion> {

    /**
     * One list backs both list and the adapter, so changes made through list appear in the rows.
     */
    private val mDatas: MutableList<BeanVersion> = ArrayList()
    override var iPage = 1
    override val list: MutableList<BeanVersion> get() = mDatas
    private lateinit var loadViewHelper: LoadViewHelper

    override val xRecyclerView: XRecyclerView get() = findViewById(R.id.xRecyclerView)
    override fun getContentViewId(): Int = R.layout.activity_version_list

    private lateinit var mAdapter: CommonAdapter<BeanVersion>

    override val adapter: MultiItemTypeAdapter<BeanVersion>
        get() = mAdapter


    override fun initEventAndData() {
        getVersionList(iPage)
    }

    /**
     * 渲染版本数据数据
     */
    override fun renderVersionList(msg: List<BeanVersion>) {
        // Clears the loading state, then shows the empty view only if the list holds no items
        // after setListData.
        loadViewHelper.restore()
        setListData(msg)
        if (mDatas.isEmpty()) {
             loadViewHelper.showEmpty()
        }
    }

    /**
     * 渲染版本数据错误数据
     */

    override fun renderVersionFail(msg: String) {
        loadViewHelper.restore()
        // As on success, the empty view appears only when no items are held.
        showDataFail()
        if (mDatas.isEmpty()) {
            loadViewHelper.showEmpty()
        }
    }


    override fun initUI() {
        // Pull refresh is turned off and then on again below, so it ends up enabled.
        findViewById<XRecyclerView>(R.id.xRecyclerView).setPullRefreshEnabled(false)
        findViewById<XRecyclerView>(R.id.xRecyclerView).layoutManager = LinearLayoutManager(mActivity)
        findViewById<XRecyclerView>(R.id.xRecyclerView).setPullRefreshEnabled(true) // 启用下拉刷新
        findViewById<XRecyclerView>(R.id.xRecyclerView).setLoadingMoreEnabled(true) // 启用加载更多
        mAdapter = object : CommonAdapter<BeanVersion>(mActivity, R.layout.item_version, mDatas) {
            // Each row shows the version title and its release time formatted to the day.
            override fun convert(holder: ViewHolder, t: BeanVersion, position: Int) {
                holder.getView<CusUserItem>(R.id.item).setFieldMin(
                    getString(R.string.setting_main_update, getString(R.string.app_name), t.versionMeta.outerVersionCode),
                    TimeUtils.millis2String(t.versionMeta.releaseTime, TimeUtils.LOCALE_FORMAT_DAY)
                )
            }
        }
        mAdapter.setOnItemClickListener(
            onItemClick = { view, holder, position ->
                // 列表带头部，位置需减一
                startActivity<VersionDetailActivity>("extraData" to mDatas[position-1])
            }
        )
        findViewById<XRecyclerView>(R.id.xRecyclerView).setLoadingListener(
            onLoadMore = {
                iPage += 1
                getVersionList(iPage)
            },
            onRefresh = {
                    iPage = 1
                getVersionList(iPage)
            }
        )
        findViewById<XRecyclerView>(R.id.xRecyclerView).adapter = mAdapter
        findViewById<XRecyclerView>(R.id.xRecyclerView).setFootViewText("", "")
        // The helper wraps the recycler view and stays in loading until a render callback restores
        // it.
        loadViewHelper = LoadViewHelper(findViewById<XRecyclerView>(R.id.xRecyclerView))
            loadViewHelper.setEmptyMessage(0, getString(R.string.setting_no_update_intro))
            loadViewHelper.showLoading()
    }

    /**
     * 获取数据 网络
     */
    fun getVersionList(page: Int) {
        // Only forwards the page number; renderVersionList and renderVersionFail are the View
        // callbacks for the result.
        presenter.getVersionList(page)
    }

}
