/*
 * Hosts the emoji panel. A tag strip picks what fills recyclerSticker: the Unicode emoji grid, the
 * user's custom emojis or a paged sticker list. The type given to newInstance sets the tags, the
 * panel height and whether the strip shows. EmojiTagAdapter and the load-more listener call the
 * swap and fetch methods here, which fill mStickers or mEmojis and refresh the current adapter.
 * Every item tap reaches the host through mEmojiCallBack. EventBus is registered in initUI and
 * unregistered in onDestroy, and an EmojiBean event reloads the custom list.
 */
package com.jallalia.lib.sticket.ui

import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.sticket.R
import com.jallalia.lib.sticket.bean.EmojiBean
import com.jallalia.lib.sticket.bean.ShimoSticker
import com.jallalia.lib.sticket.http.StickerApi
import com.jallalia.lib.sticket.subscribeShimo
import com.jallalia.lib.sticket.utils.CustomerEmojiUtil
import com.jallalia.lib.sticket.utils.EmojixUnicodeUtils
import com.jallalia.lib.sticket.utils.ScrollUtil
import com.jallalia.lib.sticket.widght.SpaceItemDecoratopn
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.utlis.ACache
import com.jallalia.utlis.DensityUtil
import kotlinx.android.synthetic.main.fragment_emoji.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EmojiFragment : BaseFragment() {

    /**
     * This list is lazy and reads conversationType, so it must first be used after initUI sets
     * that field. Type 1324 gives only the popular tag, 10086 and 10930 give only Emoji, and any
     * other value gives Emoji plus customize. Every tag comparison in this file and in
     * EmojiTagAdapter matches against these strings.
     */
    private val mTags: List<String> by lazy {
        when (conversationType) {
            1324 -> mutableListOf(StringUtils.getString(R.string.sticker_populart))
            10086 -> mutableListOf("Emoji")
            10930 -> mutableListOf("Emoji")
            else -> mutableListOf("Emoji", StringUtils.getString(R.string.sticker_customize))
        }
    }

    /**
     * 表情网格的间隔
     */
    private val spaceItemDecoratopn by lazy {
        // Lazy because it needs mActivity. The swap methods add and remove this one instance, so
        // removeItemDecoration finds it.
        SpaceItemDecoratopn(8, DensityUtil.dp2px(mActivity, 15), DensityUtil.dp2px(mActivity, 20))
    }

    companion object {

        const val PARAM_TYPE = "type"

        /**
         * The type is stored in arguments under PARAM_TYPE. If it is absent, initUI falls back to
         * 0.
         */
        fun newInstance(from: Int): EmojiFragment {
            val fragment = EmojiFragment()
            val bundle = Bundle()
            bundle.putInt(PARAM_TYPE, from)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getContentViewId(): Int = R.layout.fragment_emoji

    /**
     * Shared dataList
     */
    var mStickers: MutableList<ShimoSticker> = mutableListOf()
    /**
     * Custom emojis shown by swapCustomer. After a non-empty load, index 0 holds the blank entry
     * that becomes the add tile.
     */
    private var mEmojis: MutableList<EmojiBean> = mutableListOf()
    /**
     * Number of stickers received since the last tag switch. It is sent as the paging offset and
     * is part of the page cache key.
     */
    var mOffset = 0
    /**
     * Index into mTags of the highlighted tag. Load-more, onResume and EmojiTagAdapter all branch
     * on mTags[mSelectIndex].
     */
    var mSelectIndex = 0
    val data: MutableList<List<Int>> = mutableListOf()
    private var conversationType: Int = 0 // 默认是默认表情
    /**
     * Stored so that initUI can apply a hasText call made before the view existed.
     */
    private var hasText = false
    /**
     * lateinit and created in initUI. EmojiTagAdapter's clicks call it, so they depend on initUI
     * having run.
     */
    lateinit var mLoadViewHelper: LoadViewHelper

    override fun initViewClick() {
        // The delete action goes to the host. The button is enabled only while hasText is true.
        iv_emoji_del.setOnClickListener {
            mEmojiCallBack?.emojiDel()
        }
    }

    override fun initEventAndData() {
    }

    override fun initUI() {
        EventBusUtils.register(this)
        // Missing arguments or a missing key give 0, which selects the Emoji plus customize tags.
        conversationType = arguments?.getInt(PARAM_TYPE,0) ?: 0
        // Types 1324 and 10930 get fixed panel heights of 260 dp and 292 dp. Every other type
        // keeps the height set in the layout.
        if (conversationType == 1324) {
            cl_root.layoutParams.height = SizeUtils.dp2px(260f)
        }
        if (conversationType == 10930) {
            cl_root.layoutParams.height = SizeUtils.dp2px(292f)
        }
        if (conversationType == 10930) {
            recyclerTag.gone()
        } else {
            recyclerTag.visible()
        }
        iv_emoji_del?.isEnabled = hasText
        //init ScrollUtil instance
        ScrollUtil.getInstance().initRecyclerView(recyclerSticker)

        mLoadViewHelper = LoadViewHelper(smartRefreshLayout)
        // Load-more fetches the next page for the selected tag's label. Emoji has no paging, so
        // its spinner is simply closed.
        smartRefreshLayout.setOnLoadMoreListener {
            when {
                mTags[mSelectIndex] == "Emoji" -> {
                    it.finishLoadMore()
                }
                mTags[mSelectIndex].equals(getString(R.string.sticker_customize)) -> {
                    getCustomer()
                }
                mTags[mSelectIndex].equals(getString(R.string.sticker_populart)) -> {
                    getHotSticker()
                }
                mTags[mSelectIndex].equals(getString(R.string.sticker_red)) -> {
                    getTagSticker(getString(R.string.sticker_send_red))
                }
                mTags[mSelectIndex].equals(getString(R.string.sticker_star)) -> {
                    getTagSticker(getString(R.string.sticker_star_emoji))
                }
                mTags[mSelectIndex].equals(getString(R.string.sticker_emoji_battle)) -> {
                    getTagSticker(mTags[mSelectIndex])
                }
            }
        }

        // Type 1324 opens straight on the popular sticker grid, with the tag strip and divider
        // hidden. swapSticker runs before getHotSticker so that setData refreshes the sticker
        // adapter. Every other type opens on the Unicode grid.
        if (conversationType == 1324) {
            recyclerTag.gone()
            line.gone()
            mStickers?.clear()
            smartRefreshLayout.resetNoMoreData()
            smartRefreshLayout.setEnableLoadMore(true)
            mLoadViewHelper.showLoading()
            swapSticker()
            getHotSticker()
        } else {
            swapEmoji()
        }
        recyclerTag.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        // The fragment passes itself so the tag clicks can call the swap and fetch methods and
        // update mSelectIndex.
        recyclerTag.adapter = EmojiTagAdapter(this, mActivity, R.layout.item_sticker_tag, mTags)

    }

    override fun onDestroyView() {
        // Calls release on the shared EmojixUnicodeUtils instance, whose emoji list swapEmoji
        // reads.
        EmojixUnicodeUtils.get().release()
        super.onDestroyView()
    }

    /**
     * Switches to an 8-column grid of Unicode emoji strings with the delete button shown. The
     * spacing decoration is added only when none is present, so repeated swaps do not stack it.
     * Each cell gets 10 dp top and bottom margins.
     */
    internal fun swapEmoji() {
        iv_emoji_del.visible()
        ScrollUtil.getInstance().initLocationY(iv_emoji_del)
        val list = EmojixUnicodeUtils.get().emojixString
        recyclerSticker.layoutManager = GridLayoutManager(mActivity, 8)
        val count = recyclerSticker.itemDecorationCount
        if (count <= 0) {
            recyclerSticker.addItemDecoration(spaceItemDecoratopn)
        }
        val dp2px = SizeUtils.dp2px(10f)
        val params: ViewGroup.MarginLayoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, dp2px, 0, dp2px)
        recyclerSticker.adapter = EmojiGridAdapter(list, params, this@EmojiFragment, mActivity, R.layout.item_emoji)
    }

    /**
     * Switches to a 5-column sticker grid backed by mStickers, with no spacing and no delete
     * button.
     */
    internal fun swapSticker() {
        iv_emoji_del.gone()
        recyclerSticker.layoutManager = GridLayoutManager(mActivity, 5)
        val count = recyclerSticker.itemDecorationCount
        if (count > 0) {
            recyclerSticker.removeItemDecoration(spaceItemDecoratopn)
        }
        recyclerSticker.adapter = EmojiStickerAdapter(this@EmojiFragment, mActivity, R.layout.item_sticker, mStickers)
    }

    /**
     * Same 5-column setup as swapSticker, but uses a multi-type adapter over mEmojis. The add
     * delegate takes the blank entry and the customer delegate takes the rest.
     */
    internal fun swapCustomer() {
        iv_emoji_del.gone()
        recyclerSticker.layoutManager = GridLayoutManager(mActivity, 5)
        val count = recyclerSticker.itemDecorationCount
        if (count > 0) {
            recyclerSticker.removeItemDecoration(spaceItemDecoratopn)
        }
        recyclerSticker.adapter = EmojiCustomerAdapter(mActivity, mEmojis)
                .addItemViewDelegate(EmojiAddDelegate())
                .addItemViewDelegate(EmojiCustomerDelegate(this))

    }

    /**
     * Set by the host through setEmojiCallBack. While it is null, every tap in the panel is
     * dropped.
     */
    var mEmojiCallBack: EmojiCallBack? = null

    fun setEmojiCallBack(emojiCallBack: EmojiCallBack) {
        mEmojiCallBack = emojiCallBack
    }

    /**
     * emojiDel comes from the delete button, sticker from EmojiStickerAdapter, customer from
     * EmojiCustomerDelegate and often from EmojiGridAdapter.
     */
    interface EmojiCallBack {
        fun emojiDel()

        fun sticker(sticker: ShimoSticker)

        fun customer(emoji: EmojiBean)

        fun often(often: String)
    }

    fun getHotSticker() {
        // Pages are cached per offset, for example under sticker0 for the first page. A cached
        // page skips the network and goes straight to setData.
        val cache = ACache.get(mActivity, "sticker").getAsObject("sticker$mOffset")
        var stickers: Array<ShimoSticker>? = null
        // A missing entry, or one of another type, casts to null and triggers the request.
        stickers = cache as? Array<ShimoSticker>
        if (stickers != null) {
            mLoadViewHelper.restore()
            setData(stickers.toMutableList())
        } else {
            subscribeShimo(StickerApi.getInstance().shimoHot(mOffset),
                    { stickers ->
                        mLoadViewHelper.restore()
                        // Empty pages are not cached, so the end of the list is checked on the
                        // network each time. Non-empty pages are kept for 86400 seconds, which is
                        // one day.
                        if (stickers.isNotEmpty()) {
                            ACache.get(mActivity, "sticker").put("sticker$mOffset", stickers.toTypedArray(), 86400)
                        }
                        setData(stickers)
                    },
                    { errorCode, msg, data ->
                        mLoadViewHelper.restore()
                        smartRefreshLayout?.finishLoadMore()
                        // Retry shows the spinner and fetches the same offset again, because
                        // mOffset only advances in setData.
                        mLoadViewHelper.showInputNetWorkError {
                            mLoadViewHelper.showLoading()
                            getHotSticker()
                        }
                    })
        }
    }

    fun getCustomer() {
        // A non-null cached list is used directly and no request is made. A null cache loads
        // through emojiList instead.
        val list = CustomerEmojiUtil.getInstance().getCache(mActivity)
        if (list != null) {
            mEmojis?.clear()
            if (list.isEmpty()) {
                mLoadViewHelper.showEmpty()
            } else {
                mLoadViewHelper.restore()
                mEmojis?.addAll(list.toMutableList())
                // The blank entry at the head becomes the add tile through EmojiAddDelegate. An
                // empty list gets no add tile and shows the empty view instead.
                mEmojis?.add(0, EmojiBean(0, 0L, "", "", 0, 0, ""))
            }
            // The whole list arrives at once, so load-more is closed for good.
            smartRefreshLayout?.finishLoadMoreWithNoMoreData()
            recyclerSticker?.adapter?.notifyDataSetChanged()
        } else {
            CustomerEmojiUtil.getInstance().emojiList(mActivity) { it, success ->
                if (success) {
                    mEmojis?.clear()
                    if (it.isNullOrEmpty()) {
                        mLoadViewHelper.showEmpty()
                    } else {
                        mLoadViewHelper.restore()
                        mEmojis?.addAll(it)
                        mEmojis?.add(0, EmojiBean(0, 0L, "", "", 0, 0, ""))
                    }
                    smartRefreshLayout?.finishLoadMoreWithNoMoreData()
                    recyclerSticker?.adapter?.notifyDataSetChanged()
                } else {
                    // On failure mEmojis keeps its previous contents, and a retry runs this whole
                    // method again.
                    mLoadViewHelper.restore()
                    smartRefreshLayout?.finishLoadMore()
                    mLoadViewHelper.showInputNetWorkError {
                        mLoadViewHelper.showLoading()
                        getCustomer()
                    }
                }
            }
        }
    }

    /**
     * 设置数据
     */
    fun setData(list: List<ShimoSticker>) {
        // The offset grows by the whole batch, including items dropped as duplicates below. Paging
        // stops on an empty batch or once the offset reaches 200. Example: batches of 120 and 90
        // give 210, so the second call closes load-more.
        mOffset += list.size
        if (list.size == 0 || mOffset >= 200) {
            smartRefreshLayout?.finishLoadMoreWithNoMoreData()
        } else {
            smartRefreshLayout?.finishLoadMore()
        }
        mStickers?.apply {
            // Keeps only stickers whose id is not already in the list. This stops a cached page
            // that overlaps a fetched one from repeating cells.
            addAll(list.filter { sticker ->
                mStickers?.findLast { data ->
                    data.id == sticker.id
                } == null
            })
        }
        recyclerSticker?.adapter?.notifyDataSetChanged()
    }

    fun getTagSticker(tag: String) {
        // Tag search with paging. Unlike setData it has no 200 limit and adds results without the
        // id check, so it ends only on an empty page.
        subscribeShimo(StickerApi.getInstance().shimoSearch(tag, mOffset),
                { stickers ->
                    mLoadViewHelper.restore()
                    mOffset += stickers.size
                    if (stickers.size == 0) {
                        smartRefreshLayout?.finishLoadMoreWithNoMoreData()
                    } else {
                        smartRefreshLayout?.finishLoadMore()
                    }
                    mStickers?.addAll(stickers)
                    recyclerSticker?.adapter?.notifyDataSetChanged()
                },
                { errorCode, msg, data ->
                    mLoadViewHelper.restore()
                    smartRefreshLayout?.finishLoadMore()
                    // Retry repeats the same tag at the unchanged offset.
                    mLoadViewHelper.showInputNetWorkError {
                        mLoadViewHelper.showLoading()
                        getTagSticker(tag)
                    }
                })


    }

    override fun onResume() {
        super.onResume()
        // Coming back to the fragment reloads the custom emojis, but only while that tag is
        // selected.
        if (mTags[mSelectIndex].equals(getString(R.string.sticker_customize))) {
            getCustomer()
        }
    }

    override fun onDestroy() {
        EventBusUtils.unregister(this)
        // ScrollUtil is a shared instance set up in initUI, so it is torn down along with the
        // fragment.
        ScrollUtil.getInstance().destroy()
        super.onDestroy()
    }

    /**
     * Any EmojiBean posted on the bus reloads the custom emojis on the main thread, whichever tag
     * is showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EmojiBean) {
        LogUtil.e("--------------------------EmojiFragment----" + "onMessageEvent")
        getCustomer()
    }

    /**
     * Stores the flag and enables delete only when it is true. The safe call allows calls made
     * before the view exists, and initUI applies the stored value later.
     */
    fun hasText(hasText: Boolean) {
        this.hasText = hasText
        iv_emoji_del?.isEnabled = hasText
    }

}
