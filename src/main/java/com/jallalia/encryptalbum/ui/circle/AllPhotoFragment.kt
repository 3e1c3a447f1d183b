/*
 * Shows the user's photos as a three-column grid of date groups under sticky headers, backed by
 * the activity-scoped AllPhotoModel. initEventAndData asks for the first list, and the adapter's
 * loadMore callback asks for more. Each successful ViewState rebuilds mDatas from that state's
 * full data and then refreshes the adapter. A tap flattens every group into one list and opens
 * MomentMediaPagerActivity on it.
 */
package com.jallalia.encryptalbum.ui.circle

import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.donkingliang.groupedadapter.layoutmanger.GroupedGridLayoutManager
import com.donkingliang.groupedadapter.widget.StickyHeaderLayout
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.adapter.MomentAlbumAdapter
import com.jallalia.encryptalbum.bean.MomentGroupEntity
import com.jallalia.lib.api.circle.BeanMomentMedia
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.observe
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import androidx.lifecycle.Observer

/**
 * 全部照片
 */
class AllPhotoFragment : BaseFragment() {
    private val mViewModel by activityViewModels<AllPhotoModel>()
    private var mPage = 1
    private val mDatas = ArrayList<MomentGroupEntity>()
    private val mAdapter by lazy { MomentAlbumAdapter(mActivity, mDatas) }
    /**
     * Lazy, because the view exists only after inflation, so the first use must come after the
     * layout is created.
     */
    private val mLoadViewHelper by lazy {
        LoadViewHelper(
            view!!.findViewById<StickyHeaderLayout>(
                R.id.sticky_layout
            )
        )
    }

    override fun getContentViewId() = R.layout.fragment_all_photo

    override fun initUI() {
        super<BaseFragment>.initUI()
        // The observer is attached here, before initEventAndData sends the first request.
        observe(this, mViewModel.mStateLiveData, mStateObserver)
        view!!.findViewById<StickyHeaderLayout>(R.id.sticky_layout).setSticky(true)
        view!!.findViewById<RecyclerView>(R.id.rv_photos)
            .layoutManager = GroupedGridLayoutManager(mActivity, 3, mAdapter)
        view!!.findViewById<RecyclerView>(R.id.rv_photos).adapter = mAdapter

        mAdapter.setCallBack(object : MomentAlbumAdapter.AlbumCallBack {
            override fun loadMore() {
                mViewModel.requestMomentPhotoList()
            }

            override fun isSelect(select: Int) {

            }

            override fun select(b: Boolean) {

            }

        })

        // Groups are concatenated in display order, so the pager's list matches the grid order.
        mAdapter.setItemClickListener { media, view ->
            val tmp = ArrayList<BeanMomentMedia>()
            mDatas.forEach {
                tmp.addAll(it.childs)
            }
            MomentMediaPagerActivity.go(mActivity, media, mPage, tmp, media.id, view)
        }
    }

    override fun initEventAndData() {
        mViewModel.requestMomentPhotoList()
    }

    private val mStateObserver = Observer<AllPhotoModel.ViewState> {
        if (it.isLoading) {
            // nothing to do while loading
        } else if (it.isError) {
            ToastUtil.showShort(it.errorMsg)
        } else if (it.success) {
            // An empty first result shows the empty page and stops. An empty later result only
            // turns off load-more.
            if (it.data.isEmpty()) {
                if (mDatas.isEmpty()) {
                    mLoadViewHelper.setImageEmpty(R.drawable.defaultpage_photo, getString(R.string.album_null_album))
                    mLoadViewHelper.showEmpty()
                    return@Observer
                } else {
                    mAdapter.setHasMore(false)
                }
            }
            if (it.noMoreData) mAdapter.setHasMore(false)
            // The picker set is read before mDatas is cleared, so selected dates can be re-added
            // to the rebuilt groups.
            val picker = mAdapter.getPickerHeader()
            mDatas.clear()
            // Only adjacent items are merged, so the data must be time-ordered: dates A, A, B, A
            // give three groups, not two.
            it.data.forEach { media ->
                val group: MomentGroupEntity?
                if (mDatas.isNotEmpty()) {
                    group = mDatas[mDatas.lastIndex]
                } else {
                    group = null
                }
                media.dateStr = TimeUtils.dateString(media.createTime)
                if (group == null || group.header.dateStr != media.dateStr) {
                    // The header is a fresh BeanMomentMedia that carries only the first item's
                    // createTime and dateStr.
                    val entity = MomentGroupEntity(
                        BeanMomentMedia(createTime = media.createTime, dateStr = media.dateStr),
                        arrayListOf()
                    )
                    entity.childs.add(media)
                    mDatas.add(entity)
                } else {
                    group.childs.add(media)
                }
                if (picker.contains(media.dateStr)) mAdapter.addPicker(media)
            }
            mAdapter.notifyDataSetChanged()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = AllPhotoFragment()
    }
}
