/*
 * Shows another user's public media as a bottom-anchored window grouped by upload date. The user
 * id comes from the intent, and getData asks the presenter for a page, using an optional time
 * value as the cursor. renderTaAlbum appends each page into mDatas, the same list the adapter
 * holds. It starts a new group whenever an item's date string differs from the last group's date.
 * Tapping an item opens the media pager with every group's children joined into one list.
 */
package com.jallalia.encryptalbum.ui.album


import com.alibaba.android.arouter.facade.annotation.Route
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import com.donkingliang.groupedadapter.layoutmanger.GroupedGridLayoutManager
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.adapter.TaAlbumAdapter
import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.encryptalbum.bean.GroupEntity
import com.jallalia.encryptalbum.presenter.AlbumPresenter
import com.jallalia.encryptalbum.ui.media.MediaPagerActivity
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.utlis.DensityUtil

@RequiresPresenter(AlbumPresenter::class)
@Route(path = "/encrypt_album/ta_album")
class TaAlbumActivity : BaseAlbumActivity<AlbumPresenter>() {
    override fun getContentViewId() = R.layout.activity_ta_album
    private lateinit var mAdapter: TaAlbumAdapter
    private var mLoadViewHelper: LoadViewHelper? = null
    private var userId = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val dm = windowManager.defaultDisplay
        val p: WindowManager.LayoutParams = window.attributes
        val point = Point()
        dm.getSize(point)
        p.width = point.x // 宽度可设置为屏幕的1

        // For example, a screen 2000 px high gives a window 1860 px high, pinned to the bottom
        // edge.
        p.height = (DensityUtil.getScreenHeight(this) * 0.93f).toInt() //高度设置为屏幕的0.93
        p.gravity = Gravity.BOTTOM
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.attributes = p
    }

    override fun initUI() {
        // Taken once: showLoading swaps the list out of the page until restore, so findViewById no longer finds it.
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        mLoadViewHelper = LoadViewHelper(recyclerView).apply {
            setImageEmpty(R.drawable.defaultpage_photo, getString(R.string.album_null_album))
        }
        mLoadViewHelper?.showLoading()
        // The adapter is given the mDatas list itself, so groups appended later show up after
        // notifyDataSetChanged.
        mAdapter = TaAlbumAdapter(mActivity, mDatas)
        // Whatever time value the adapter's callback passes is used as the cursor for the next
        // page.
        mAdapter.setCallBack {
            getData(it)
        }
        recyclerView.layoutManager =
                GroupedGridLayoutManager(this, 5, mAdapter)
        recyclerView.adapter = mAdapter
    }


    override fun initViewClick() {
        mAdapter.setItemClickListener { data, view ->
            val list = mutableListOf<AlbumDetailBean>()
            mDatas.forEach {
                list.addAll(it.childs)
            }
            MediaPagerActivity.go(mActivity, data, 0, list, 0L, view)
        }
    }

    var mDatas = mutableListOf<GroupEntity>()
    override fun initEventAndData() {
        // The cast throws if the extra is not a Long.
        userId = intent.getExtraId() as Long
        getData(null)
    }

    private fun getData(time: Long?) {
        presenter.albumPublic(userId, time)
    }

    override fun renderTaAlbum(items: List<AlbumDetailBean>) {
        mLoadViewHelper?.restore()
        // A page with fewer than 30 items counts as the last one. For example, 12 items turn
        // loading more off, while 30 leave it as it was.
        if (items.size < 30) {
            mAdapter.setHasMore(false)
        }
        mLaunch(mMain) {
            mLaunch(mMain) {
                items.forEach {
                    // Only the last group is compared, so items must arrive in date order. With
                    // the dates A, A, B, A, the result is three groups: A(2), B(1), A(1).
                    val data = if (mDatas.isNotEmpty()) {
                        mDatas[mDatas.lastIndex]
                    } else {
                        null
                    }
                    it.date_str = TimeUtils.dateString(it.upload_at)
                    if (data == null || data.header.date_str != it.date_str) {
                        // The header is a bean that carries only the time and the date string of
                        // the item that starts the group.
                        val header = AlbumDetailBean(upload_at = it.upload_at, date_str = it.date_str)
                        val group = GroupEntity(header, ArrayList())
                        group.childs.add(it)
                        mDatas.add(group)
                    } else {
                        data.childs.add(it)
                    }
                }
                // The value is discarded. await only makes the notify below wait until grouping
                // has finished.
                true
            }.await()
            // The adapter is refreshed only after grouping on the main dispatcher has
            // finished.
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun renderFail(msg: String, code: Int) {
        when (code) {
            -1000 -> {
                // -1000 turns load-more back on so paging can retry. The full-page error with
                // retry appears only when nothing has been loaded yet.
                mAdapter.setHasMore(true)
                if (mDatas.size == 0) {
                    mLoadViewHelper?.restore()
                    mLoadViewHelper?.showNetWorkError {
                        getData(null)
                    }
                }
            }
            HttpCons.ERROR_NULL -> {
                // The empty view appears only when the message is empty. An ERROR_NULL with a
                // message, or any other code, changes nothing on screen.
                if (msg.isEmpty()) {
                    mLoadViewHelper?.restore()
                    mLoadViewHelper?.showEmpty()
                }
            }
        }
    }
}
