/*
 * Runs a search over the user's favorites and shows the matches in a list. Submitting text in the
 * search bar stores the keyword and asks the presenter for results, which come back through
 * renderFavoriteList; there they are filtered again on the device by username, text or file name
 * before setListData is called. Tapping a row opens the detail screen, and long-pressing opens a
 * bottom dialog. That dialog either deletes the favorite through the presenter, answered by
 * renderRemFavSuss or renderRemFavFail, or forwards it as a message rebuilt from the stored type
 * and content. The soft keyboard is shown when the screen starts and hidden on tap, drag or
 * finish.
 */
package com.jallalia.module.im.ui.favorite

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.jallalia.im.basic.bean.BeanFavorite
import com.jallalia.im.basic.bean.MsgFile
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.setLoadingListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.widget.CusActionSearchBar
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.module.im.bean.BeanFavoriteSearchFile
import com.jallalia.module.im.bean.BeanFavoriteSearchText
import com.jallalia.module.im.dapter.FavoriteAdapter
import com.jallalia.module.im.extend.getMessageSelf
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.model.FileMessage
import com.jallalia.module.im.model.ImageMessageNew
import com.jallalia.module.im.model.TextMessageNew
import com.jallalia.module.im.model.VideoMessage
import com.jallalia.module.im.presenter.FavoriteContract
import com.jallalia.module.im.presenter.FavoritePresenter
import com.jallalia.module.im.utils.ForwardingUtils
import com.jallalia.module.im.widget.INoPageList
import com.jallalia.utlis.KeyBoardUtils
import com.tencent.mars.xlog.Mloger
import org.jetbrains.anko.startActivity

/**
 * The annotation names FavoritePresenter as the presenter that BaseMVPActivity supplies through
 * the presenter property.
 */
@RequiresPresenter(FavoritePresenter::class)
class FavoriteSearchActivity : BaseMVPActivity<FavoritePresenter>(),
    FavoriteContract.View,
    INoPageList<BeanFavorite> {
    /**
     * Built in initUI over mList, so every change to mList must be followed by a notify call on
     * this adapter.
     */
    private lateinit var mAdapter: CommonAdapter<BeanFavorite>
    /**
     * Wraps the recycler so an empty-result page can be shown and then removed when the next
     * results arrive.
     */
    private lateinit var mLoadViewHelper: LoadViewHelper
    override fun getContentViewId(): Int = R.layout.activity_search_favorite

    override fun initUI() {
        findViewById<CusActionSearchBar>(R.id.cusActionSearchBar).setEditHint(
            getString(
                R.string.im_search_collect_hint
            )
        )
        // keyWord is what gets sent to the presenter, while searchWord is the term used by the
        // local filter in renderFavoriteList.
        findViewById<CusActionSearchBar>(R.id.cusActionSearchBar).setEditSearchListener {
            searchFavorite(it)
            searchWord = it
        }
        // Posting waits until the search bar is laid out, so the edit field can take the soft
        // input.
        findViewById<CusActionSearchBar>(R.id.cusActionSearchBar).post {
            KeyBoardUtils.showSoftInput(findViewById<CusActionSearchBar>(R.id.cusActionSearchBar).edit)
        }

        // With pull-to-refresh off, submitting a search is the only way to reload the list.
        findViewById<XRecyclerView>(R.id.xRecyclerView).setPullRefreshEnabled(false)
        findViewById<XRecyclerView>(R.id.xRecyclerView).layoutManager =
            LinearLayoutManager(mActivity)
        mAdapter = FavoriteAdapter(mActivity, mList)
        // Adapter positions are offset by one for the XRecyclerView header
        mAdapter.setOnItemClickListener(object :
            MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(
                view: View,
                holder: RecyclerView.ViewHolder,
                position: Int
            ) {
                KeyBoardUtils.hideSoftInput(findViewById<CusActionSearchBar>(R.id.cusActionSearchBar).edit)
                // FavoriteDetailActivity receives the tapped favorite under the "extraData" key.
                startActivity<FavoriteDetailActivity>("extraData" to mList[position - 1])
            }

            override fun onItemLongClick(
                view: View,
                holder: RecyclerView.ViewHolder,
                position: Int
            ): Boolean {
                KeyBoardUtils.hideSoftInput(findViewById<CusActionSearchBar>(R.id.cusActionSearchBar).edit)
                // The header-free list index is passed on, so a later delete callback can remove
                // mList[i] directly.
                val i = position - 1
                showDialog(i, mList[i])
                return true
            }
        })
        findViewById<XRecyclerView>(R.id.xRecyclerView).adapter = mAdapter
        // Load-more sends the id of the last loaded favorite as the cursor, together with the
        // current keyword.
        findViewById<XRecyclerView>(R.id.xRecyclerView).setLoadingListener(onRefresh = {
        }, onLoadMore = {
            getFavoriteList(mList[mList.lastIndex].id, keyWord)
        })

        findViewById<XRecyclerView>(R.id.xRecyclerView).setFootViewText("", "")

        mLoadViewHelper = LoadViewHelper(findViewById<XRecyclerView>(R.id.xRecyclerView))
        mLoadViewHelper.setImageEmpty(
            R.drawable.defaultpage_nosearch,
            getString(R.string.no_search_result)
        )
        //收起键盘
        findViewById<XRecyclerView>(R.id.xRecyclerView).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The keyboard is hidden only when the user starts dragging the list, not on
                // flings or settling.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    findViewById<CusActionSearchBar>(R.id.cusActionSearchBar).hideSoftInput()
                }
            }
        })

    }

    private var keyWord: String? = null

    /**
     * Setting iRefresh marks this as a new search, so renderFavoriteList may show the empty state;
     * the 0L cursor is ignored by getSearchFavoriteList.
     */
    private fun searchFavorite(it: String) {
        keyWord = it
        iRefresh = true
        getSearchFavoriteList(0L, keyWord)

    }

    override var iPage: Int = 1
    override var iRefresh: Boolean = false
    /**
     * postion is an index into mList, and the adapter calls add one for the header. For example,
     * removing index 2 notifies adapter position 3, then rebinds the row that slides into that
     * slot, with the item count as payload.
     */
    override fun renderRemFavSuss(postion: Int) {
        mList.removeAt(postion)
        mAdapter.notifyItemRemoved(postion + 1)
        mAdapter.notifyItemChanged(postion + 1, mAdapter.itemCount)
    }

    override fun renderRemFavFail(msg: String) {
        ToastUtil.showShort(msg)
    }

    private var searchWord: String = ""
    private val mList: MutableList<BeanFavorite> = mutableListOf()

    /**
     * A favorite is kept if its username contains searchWord; otherwise its content is checked by
     * type. Text uses the raw content, TextNew uses the JSON "content" field and File uses the
     * JSON name. Any other type is dropped unless the username matched. Example: with searchWord
     * "ab", username "xab" keeps the item at once. An empty searchWord matches everything, because
     * contains("") is always true.
     */
    override fun renderFavoriteList(msg: List<BeanFavorite>) {
        mLoadViewHelper.restore()
        val list = mutableListOf<BeanFavorite>()
        list.clear()
        msg.forEach {
            if (it.username.contains(searchWord)) {
                list.add(it)
            } else {
                Mloger.e("************** 开始匹配 **************")
                when (IMElemType.convert(it.type)) {
                    IMElemType.TextNew -> {
                        Mloger.e("文本类型全文匹配")
                        // Content that fails to parse becomes null, so the item is skipped instead
                        // of crashing the whole filter.
                        val textContent = try {
                            GsonUtils.fromJson(
                                it.content,
                                BeanFavoriteSearchText::class.java
                            )?.content
                        } catch (e: Exception) {
                            null
                        }
                        if (textContent?.contains(searchWord) == true) {
                            list.add(it)
                        }
                    }
                    IMElemType.Text -> {
                        Mloger.e("文本类型匹配   ${it.content}")

                        // The wrapper just returns the raw content, so legacy text is matched as
                        // stored.
                        val textContent = BeanFavoriteSearchText(content = it.content).content
                        if (textContent.contains(searchWord)) {
                            list.add(it)
                        }
                    }
                    IMElemType.File -> {
                        Mloger.e("文件类型全文匹配")
                        val text = try {
                            GsonUtils.fromJson(
                                it.content,
                                BeanFavoriteSearchFile::class.java
                            )?.name
                        } catch (e: Exception) {
                            null
                        }
                        // Only the file name is searched, not the path or other fields.
                        if (text?.contains(searchWord) == true) {
                            list.add(it)
                        }
                    }
                    else -> {

                    }
                }
            }
        }


        setListData(list)

        // The empty page appears only for a new search that leaves mList empty, not for an empty
        // load-more page.
        if (iRefresh && mList.size == 0) {
            mLoadViewHelper.showEmpty()

        }
        // Clearing the flag here means later load-more results never trigger the empty state.
        iRefresh = false
    }

    /**
     * The flag is cleared on failure too, so a later page cannot be mistaken for a new search.
     */
    override fun renderFavoriteFail(msg: String) {
        showDataFail()
        iRefresh = false
    }

    /**
     * These three properties give INoPageList access to the recycler, adapter and backing list it
     * works on.
     */
    override val xRecyclerView: XRecyclerView
        get() = findViewById(R.id.xRecyclerView)
    override val adapter: MultiItemTypeAdapter<BeanFavorite> get() = mAdapter
    override val list: MutableList<BeanFavorite>
        get() = mList

    /**
     * Created once and reused, but the convert listener is set again on every showDialog call, so
     * each click handler captures the current postion and item.
     */
    private var dialog: NiceDialog? = null

    private fun showDialog(postion: Int, item: BeanFavorite) {
        if (dialog == null) {
            dialog = NiceDialog.init().setLayoutId(R.layout.dialog_favorite)
        }
        dialog?.setConvertListener(object :
            ViewConvertListener() {
            override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                // The choice action is hidden on this screen, leaving cancel, delete and forward.
                holder.setVisibility(R.id.tv_choice, View.GONE)
                holder.setOnClickListener(R.id.tv_cancel) {
                    dialog.dismiss()
                }
                holder.setOnClickListener(R.id.tv_del) {
                    // The list index is passed through the presenter so renderRemFavSuss can
                    // remove the matching row.
                    presenter.cancelFavorite(postion, item.id)
                    dialog.dismiss()
                }
                holder.setOnClickListener(R.id.tv_forward) {
                    // Forwarding happens only when getForwardMsg can build a message; either way
                    // the dialog closes.
                    getForwardMsg(item.type, item.content)?.let {
                        ForwardingUtils.getInstance()
                            .recordMsg(it.message?.getMessageSelf())
                        ForwardingUtils.getInstance().goSelectSendRecentActivity(mActivity)
                    }
                    dialog.dismiss()
                }
            }
        })?.setShowBottom(true)
            ?.show(mActivity)
    }

    override fun onStart() {
        super.onStart()
        // Called on every start, so returning to this screen brings the keyboard back.
        findViewById<CusActionSearchBar>(R.id.cusActionSearchBar).showSoftInput()
    }

    override fun finish() {
        // The keyboard is hidden before finishing, so it does not stay up over the previous
        // screen.
        findViewById<CusActionSearchBar>(R.id.cusActionSearchBar).hideSoftInput()
        super.finish()
    }

    /**
     * Rebuilds a sendable message from a favorite's type code and stored content. JSON-based types
     * return null when the content is empty or fails to parse, except TextNew, which falls back to
     * empty text and an empty URL. Unsupported types give null, so forwarding is skipped for them.
     */
    private fun getForwardMsg(type: Int, content: String): BaseMessage? {
        return when (IMElemType.convert(type)) {
            IMElemType.TextNew -> {
                var mText: MsgText? = null
                if (!TextUtils.isEmpty(content)) {
                    try {
                        mText = Gson().fromJson(content, MsgText::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                TextMessageNew(
                    mText?.content ?: "",
                    mText?.bigUrl ?: ""
                )
            }
            // Legacy text favorites store the plain text itself as content.
            IMElemType.Text -> TextMessageNew(content)
            IMElemType.File -> {
                var mFile: MsgFile? = null
                if (!TextUtils.isEmpty(content)) {
                    try {
                        mFile = Gson().fromJson(content, MsgFile::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // path and localPath default to empty strings when absent; name, size and ut are
                // passed through unchanged.
                mFile?.let { FileMessage(it.name, it.path ?: "", it.localPath ?: "", it.size, it.ut) }
            }
            IMElemType.ImageNew -> {
                var mImageMessage: MsgImage? = null
                if (!TextUtils.isEmpty(content)) {
                    try {
                        mImageMessage = Gson().fromJson(content, MsgImage::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                mImageMessage?.let { ImageMessageNew(it) }
            }
            // The content string is passed as is, with the remaining size and dimension arguments
            // set to zero.
            IMElemType.Image -> ImageMessageNew(content, 0, 0, 0L, 0)
            IMElemType.Video -> {
                var mVideo: MsgVideo? = null
                if (!TextUtils.isEmpty(content)) {
                    try {
                        mVideo = Gson().fromJson(content, MsgVideo::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                mVideo?.let { VideoMessage(it.videoPath, it.snapshot, it.duration) }
            }
            else -> null
        }
    }

    /**
     * Left empty, so nothing loads until the first search is submitted.
     */
    override fun initEventAndData() {
    }

    fun getSearchFavoriteList(p: Long, keyWord: String?) {
        // Results arrive in renderFavoriteList, or in renderFavoriteFail when the request fails.
        presenter.getSearchFavoriteList(keyWord)//单页数据不要分页了
    }

    /**
     * p is the last favorite's id taken from the load-more listener, so each request continues
     * after the rows already shown.
     */
    fun getFavoriteList(p: Long, keyWord: String?) {
        presenter.getFavoriteList(p, keyWord)
    }

}
