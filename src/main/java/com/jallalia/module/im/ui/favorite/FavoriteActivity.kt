/*
 * Shows the user's saved favorites in a paged list and lets them open, forward or delete entries.
 * Pages come from FavoritePresenter, cursored by the id of the last loaded item, and arrive back
 * through the render callbacks. Cached favorites from CollectUtils are shown first. A tap does one
 * of three things: in multi-select mode it toggles the item's check; in chat mode it forwards the
 * item to the current conversation; otherwise it opens a download or detail screen. mDatas,
 * mDataSel and the adapter's isMore flag are the shared state, and every action must keep them in
 * step.
 */
package com.jallalia.module.im.ui.favorite

import com.alibaba.android.arouter.facade.annotation.Route
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.StringUtils
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.jallalia.im.basic.bean.BeanFavorite
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgFile
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.bottomOutTransition
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.setLoadingListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.file.bean.FileBean
import com.jallalia.lib.file.ui.DownloadActivity
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.FavoriteAdapter
import com.jallalia.module.im.extend.getMessageSelf
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.model.FileMessage
import com.jallalia.module.im.model.ImageMessageNew
import com.jallalia.module.im.model.TextMessageNew
import com.jallalia.module.im.model.VideoMessage
import com.jallalia.module.im.presenter.FavoriteContract
import com.jallalia.module.im.presenter.FavoritePresenter
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.module.im.utils.CollectUtils
import com.jallalia.module.im.utils.ForwardingUtils
import com.jallalia.module.im.widget.INoPageList
import com.tencent.mars.xlog.Mloger
import org.jetbrains.anko.startActivity

/**
 * Acts as the MVP view for FavoritePresenter and as an INoPageList, which supplies the list,
 * recycler and adapter used by setListData, stopComplete and showDataFail.
 */
@RequiresPresenter(FavoritePresenter::class)
@Route(path = "/im/favorite")
class FavoriteActivity : BaseMVPActivity<FavoritePresenter>(), FavoriteContract.View, INoPageList<BeanFavorite> {

    override var iPage: Int = 1

    /**
     * Set to true just before a reload from id 0, and reset to false after each success or failure
     * callback.
     */
    override var iRefresh: Boolean = false

    /**
     * Built once on the first long press and reused; its convert listener is replaced on every
     * show so the buttons act on the item just pressed.
     */
    private var dialog: NiceDialog? = null

    private lateinit var mAdapter: FavoriteAdapter

    private lateinit var mLoadViewHelper: LoadViewHelper

    /**
     * Backing list handed to FavoriteAdapter and exposed as list, so changes here must be followed
     * by an adapter notify.
     */
    private val mDatas = mutableListOf<BeanFavorite>()

    /**
     * Items currently chosen for deletion or forwarding; delFavorite always reads from here, even
     * for a single item chosen in the dialog.
     */
    private val mDataSel = mutableListOf<BeanFavorite>()

    //100来自聊天
    private var mType: Int? = 0
    override fun getContentViewId(): Int {
        return R.layout.activity_favorite
    }

    override fun initUI() {
        val cusActionBar = findViewById<CusActionBar>(R.id.cusActionBar)
        val xRecyclerView = findViewById<XRecyclerView>(R.id.xRecyclerView)
        // A missing or non-Int extra becomes null, which is treated the same as the normal,
        // non-chat mode.
        mType = intent.getExtraType() as? Int
        if (mType == TYPE_CHAT) {
            // Opened from a chat, the screen shows a close icon instead of the usual back arrow.
            cusActionBar.back!!.setCompoundDrawablesWithIntrinsicBounds(com.jallalia.lib.sticket.R.drawable.icon_close, 0, 0, 0)
        }
        xRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        mAdapter = FavoriteAdapter(mActivity, mDatas)
        mAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                // Adapter positions count the two rows ahead of the data, including the search
                // header added below. For example, tapping position 2 selects mDatas[0]; positions
                // 0 and 1 are ignored.
                val index = position - 2
                if (index < 0) return
                val item = mDatas[index]
                Mloger.e("------position==$index    item==$item")
                // In multi-select mode a tap only flips the check flag and keeps mDataSel in line
                // with it.
                if (mAdapter.isMore) {
                    item.check = !item.check
                    if (item.check) {
                        mDataSel.add(item)
                    } else {
                        mDataSel.remove(item)
                    }
                    // Only the tapped row is redrawn, using the raw adapter position rather than
                    // the data index.
                    mAdapter.notifyItemChanged(position)
                } else {
                    // Opened from a chat, a tap forwards the item straight to the current
                    // conversation.
                    if (mType == TYPE_CHAT) {
                        sendMsg(item)
                    } else {
                        // File favorites go to the download screen, built from the JSON in
                        // content. Empty content or a parse error leaves file null, and then the
                        // tap does nothing.
                        if (item.type == IMElemType.File.type) {
                            var file: MsgFile? = null
                            if (!TextUtils.isEmpty(item.content)) {
                                try {
                                    file = JsonUtils.defaultGson.fromJson(item.content, MsgFile::class.java)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            file?.let {
                                val bean = FileBean(
                                    it.name, false, it.localPath ?: "",
                                    null, null, null, it.size, it.path ?: "", 0
                                )
                                DownloadActivity.go(mActivity, item.senderId, 0L, bean, it.ut)
                            }
                        } else {
                            // Every other type opens the detail screen, with the whole item passed
                            // under the key extraData.
                            startActivity<FavoriteDetailActivity>("extraData" to item)
                        }
                    }
                }
            }

            override fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int): Boolean {
                Mloger.e("--------------------position==$position")
                if (!mAdapter.isMore && mType != TYPE_CHAT) {
                    // Uses the same two-row offset as onItemClick. The press is consumed in every
                    // mode; in multi-select or chat mode nothing else happens.
                    showDialog(position - 2, mDatas[position - 2])
                    return true
                }
                return true
            }

        })
        // Inflated against the recycler for layout params but not attached, because addHeaderView
        // inserts it.
        val view = LayoutInflater.from(mActivity).inflate(R.layout.item_favorite_search_head, xRecyclerView, false)
        view.setOnClickListener {
            startActivity<FavoriteSearchActivity>()
        }
        xRecyclerView.addHeaderView(view)
        xRecyclerView.adapter = mAdapter
        // Load-more passes the id of the last loaded item as the maxId cursor. Pull-to-refresh
        // marks iRefresh and restarts from 0.
        xRecyclerView.setLoadingListener(
            { getFavoriteList(mDatas.last().id) },
            {
                iRefresh = true
                getFavoriteList(0)
            })
        xRecyclerView.setFootViewText("", "")
        // The loading view covers the recycler until the first render or failure callback restores
        // it; the empty image is used when showEmpty is called.
        mLoadViewHelper = LoadViewHelper(xRecyclerView)
        mLoadViewHelper.showLoading()
        mLoadViewHelper.setImageEmpty(
            R.drawable.defaultpage_nocollection,
            getString(R.string.im_no_collect_content)
        )
    }

    /**
     * 转发
     */
    private fun sendMsg(item: BeanFavorite) {
        // The message is rebuilt from the stored type and content; if that yields nothing, a toast
        // appears and nothing is sent.
        val forwardMsg = getForwardMsg(item.type, item.content)
        if (forwardMsg == null) {
            com.jallalia.utlis.ToastUtil.showLong(getString(R.string.im_msg_err))
            return
        }
        val contact: ForwardingUtils.ForwardContact
        // The target is the conversation ChatInfoUtils reports as current: for a single chat it is
        // built from the friend's contact info, for a group from the group info.
        if (ChatInfoUtils.getType() == IMConversationType.Single) {
            val friendInfo = IMFriendsManager.getInstance().getContactInfo(ChatInfoUtils.getIdentity()!!)
            contact = ForwardingUtils.ForwardContact(
                friendInfo?.friendId!!,
                friendInfo.getFriendName(),
                friendInfo.avatar,
                IMConversationType.Single
            )
        } else {
            val grp = IMGroupManager.getInstance().getGroupInfoById(ChatInfoUtils.getIdentity())
            // If the group cannot be found, a toast is shown and no forward takes place.
            if (grp == null) {
                ToastUtil.showLong(getString(R.string.im_not_in_group_chat_tip))
                return
            }
            contact = ForwardingUtils.ForwardContact(
                grp.id, grp.getGroupName(), "", IMConversationType.Group,
                grp.isSuper
            )
        }
        // The message is recorded first and then forwarded to the one contact. The listener
        // registered after that clears the record on result -3 and closes this screen on 0; other
        // codes are ignored.
        ForwardingUtils.getInstance().recordMsg(forwardMsg.message?.getMessageSelf())
        ForwardingUtils.getInstance().forwardMsg(mActivity, mutableListOf(contact))
        ForwardingUtils.getInstance().setOnSendResultListener { resultCode ->
            when (resultCode) {
                -3 -> {
                    ForwardingUtils.getInstance().clearRecordMsg()
                }
                0 -> {
                    finish()
                }
            }
        }
    }

    override fun initEventAndData() {
        // Cached favorites are shown at once. Fewer than 10 cached items trigger a fetch after the
        // last one: with 7 cached, getFavoriteList gets the 7th item's id. With 10 or more, the
        // loader and paging are simply stopped.
        val collect = CollectUtils.getCollect()
        LogUtil.e("-------------------------size==" + collect?.size)
        if (null != collect && collect.size > 0) {
            list.addAll(collect)
            adapter.notifyDataSetChanged()
            if (collect.size < 10) {
                getFavoriteList(collect.last().id)
            } else {
                mLoadViewHelper.restore()
                stopComplete()
            }
        } else {
            // With no cache, a full reload from id 0 is done instead.
            iRefresh = true
            getFavoriteList(0)
        }
    }

    override fun initViewClick() {
        // In multi-select mode the back button leaves that mode instead of closing the screen.
        findViewById<CusActionBar>(R.id.cusActionBar).back!!.setOnClickListener {
            if (mAdapter.isMore) changeStatus()
            else finish()
        }
        findViewById<TextView>(R.id.tv_del).setOnClickListener {
            delFavorite()
        }
        findViewById<TextView>(R.id.tv_forward).setOnClickListener {
            if (mDataSel.isNotEmpty()) {
                val mList = ArrayList<IMBeanMessage>()
                // Selected items are forwarded newest-collected first. Any item whose message
                // cannot be rebuilt is skipped, so the list sent may be shorter than the
                // selection.
                mDataSel.sortedByDescending {
                    it.collectTime
                }.forEach {
                    val forwardMsg = getForwardMsg(it.type, it.content)
                    forwardMsg?.message?.getMessageSelf()?.let { message ->
                        mList.add(message)
                    }
                }
                ForwardingUtils.getInstance().recordMsgList(mList)
                // A result of 0 leaves multi-select mode, which clears the selection.
                ForwardingUtils.getInstance().setOnSendResultListener { resultCode ->
                    when (resultCode) {
                        0 -> {
                            changeStatus()
                        }
                    }
                }
                ForwardingUtils.getInstance().goSelectSendRecentActivity(mActivity)
            }

        }
    }

    private fun delFavorite() {
        // Selected ids are sent as one comma-joined string, for example ids 5 and 9 become "5,9".
        // An empty selection gives an empty string, and no request is made.
        val ids = mDataSel.map { it.id }.joinToString(",")
        if (!TextUtils.isEmpty(ids)) {
            presenter.cancelFavorite(ids)
        }
        LogUtil.e("$ids")
    }

    /**
     * 获取收藏列表
     */
    fun getFavoriteList(maxId: Long) {
        presenter.getFavoriteList(maxId)
    }

    /**
     * Any selection and every existing check flag are cleared before the new page is merged by
     * setListData. A non-empty list is then written back to the cache that initEventAndData reads.
     */
    override fun renderFavoriteList(msg: List<BeanFavorite>) {
        mLoadViewHelper.restore()
        mDataSel.clear()
        mDatas.forEach {
            it.check = false
        }
        setListData(msg)
        if (mDatas.size == 0) {
            mLoadViewHelper.showEmpty()
        } else {
            CollectUtils.saveCollect(mDatas)
        }
        iRefresh = false
    }

    /**
     * Every selected item is removed locally. Multi-select mode is then left, which also resets
     * the back button and bottom bar, and the empty view is shown if nothing remains.
     */
    override fun renderRemFavSuss(postion: Int) {
        mDatas.removeAll(mDataSel)
        mAdapter.notifyDataSetChanged()
        mDataSel.clear()
        if (mAdapter.isMore) {
            changeStatus()
        }
        if (mDatas.isEmpty()) {
            mLoadViewHelper.showEmpty()
        }
    }

    override fun renderRemFavFail(msg: String) {
        // In multi-select mode the selection is kept so the user can try again. In normal mode it
        // held only the dialog's single item, so it is cleared.
        if (!mAdapter.isMore) {
            mDataSel.clear()
        }
        ToastUtil.showShort(msg)
    }

    override fun renderFavoriteFail(msg: String) {
        mLoadViewHelper.restore()
        showDataFail()
        iRefresh = false
    }

    override val list: MutableList<BeanFavorite>
        get() = mDatas

    /**
     * Looked up afresh on every access rather than stored.
     */
    override val xRecyclerView: XRecyclerView
        get() = findViewById(R.id.xRecyclerView)

    override val adapter: MultiItemTypeAdapter<BeanFavorite>
        get() = mAdapter

    private fun showDialog(postion: Int, item: BeanFavorite) {
        if (dialog == null) {
            dialog = NiceDialog.init().setLayoutId(R.layout.dialog_favorite)
        }
        // Each button dismisses the dialog after its action.
        dialog?.setConvertListener(object : ViewConvertListener() {
            override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                holder.setOnClickListener(R.id.tv_cancel) {
                    dialog.dismiss()
                }
                mAdapter.isMore
                // Enters multi-select mode and passes the pressed TextView so its label switches.
                holder.setOnClickListener(R.id.tv_choice) {
                    changeStatus(it as TextView)
                    dialog.dismiss()
                }
                holder.setOnClickListener(R.id.tv_del) {
                    // A single delete goes through the same path as a batch: the item is added to
                    // mDataSel and the selection's ids are sent.
                    mDataSel.add(item)
                    delFavorite()
                    dialog.dismiss()
                }
                holder.setOnClickListener(R.id.tv_forward) {
                    // If the message cannot be rebuilt, the dialog just closes without forwarding.
                    val forwardMsg = getForwardMsg(item.type, item.content)
                    if (forwardMsg != null) {
                        ForwardingUtils.getInstance().recordMsg(forwardMsg.message?.getMessageSelf())
                        ForwardingUtils.getInstance().goSelectSendRecentActivity(mActivity)
                    }
                    dialog.dismiss()
                }
            }

        })?.setShowBottom(true)?.show(mActivity)
    }

    /**
     * Toggles multi-select mode. Leaving it clears mDataSel and every check flag, so no hidden
     * selection survives into normal mode.
     */
    fun changeStatus(tv_chiose: TextView? = null) {
        mAdapter.isMore = !mAdapter.isMore
        if (!mAdapter.isMore) {
            mDataSel.clear()
            mDatas.forEach {
                it.check = false
            }
        }
        tv_chiose?.apply {
            text = getString(if (mAdapter.isMore) R.string.im_cancel_multi_select else R.string.im_multi_select)
        }
        // The delete and forward bar is visible only while multi-select mode is on.
        findViewById<ConstraintLayout>(R.id.clt_more).visibility = if (mAdapter.isMore) View.VISIBLE else View.GONE
        val cusActionBar = findViewById<CusActionBar>(R.id.cusActionBar)
        // In multi-select mode the back button shows a cancel label with no icon; otherwise it
        // shows only the back arrow.
        if (mAdapter.isMore) {
            cusActionBar.back!!.text = StringUtils.getString(R.string.txt_cancel)
            cusActionBar.back!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            cusActionBar.back!!.text = ""
            cusActionBar.back!!.setCompoundDrawablesWithIntrinsicBounds(com.jallalia.lib.sticket.R.drawable.nav_icon_back_black, 0, 0, 0)
        }
        // All rows are redrawn because the adapter renders them differently in each mode.
        mAdapter.notifyDataSetChanged()
    }

    /**
     * 根据收藏的类型和内容重新构建消息
     */
    private fun getForwardMsg(type: Int, content: String): BaseMessage? {
        Mloger.d("----------------$type    $content")
        val elemType = IMElemType.convert(type)
        var itemMsg: BaseMessage? = null
        when (elemType) {
            IMElemType.Text -> {
                // Legacy text uses the content string directly as the message text.
                itemMsg = TextMessageNew(content)
            }
            IMElemType.TextNew -> {
                var mm: MsgText? = null
                if (!TextUtils.isEmpty(content)) {
                    try {
                        mm = JsonUtils.defaultGson.fromJson(content, MsgText::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Unlike the other JSON types, a failed text parse still yields a message, with
                // empty text and an empty URL.
                itemMsg = TextMessageNew(
                    mm?.content ?: "", mm?.bigUrl ?: ""
                )
            }
            IMElemType.Image -> {
                // Legacy images take the content string as is, with all four numeric arguments set
                // to 0.
                itemMsg = ImageMessageNew(content, 0, 0, 0, 0)
            }
            IMElemType.ImageNew -> {
                var image: MsgImage? = null
                if (!TextUtils.isEmpty(content)) {
                    try {
                        image = JsonUtils.defaultGson.fromJson(content, MsgImage::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (null != image) {
                    itemMsg = ImageMessageNew(image)
                }
            }
            IMElemType.Video -> {
                var videoMsg: MsgVideo? = null
                if (!TextUtils.isEmpty(content)) {
                    try {
                        videoMsg = JsonUtils.defaultGson.fromJson(content, MsgVideo::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (null != videoMsg) {
                    // A null video path or snapshot becomes an empty string; the duration is
                    // passed through unchanged.
                    itemMsg = VideoMessage(videoMsg.videoPath ?: "", videoMsg.snapshot ?: "", videoMsg.duration)
                }
            }
            IMElemType.File -> {
                var file: MsgFile? = null
                if (!TextUtils.isEmpty(content)) {
                    try {
                        file = JsonUtils.defaultGson.fromJson(content, MsgFile::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (null != file) {
                    // A null remote or local path becomes an empty string; name, size and ut are
                    // copied from the parsed file.
                    itemMsg = FileMessage(
                        file.name,
                        file.path ?: "",
                        file.localPath ?: "",
                        file.size,
                        file.ut
                    )
                }
            }
            else -> {
            }
        }
        return itemMsg
    }

    companion object {
        const val TYPE_CHAT = 100
    }

    /**
     * In chat mode the screen closes with the bottom-out transition, applied after super.finish.
     */
    override fun finish() {
        super.finish()
        if (mType == TYPE_CHAT) {
            bottomOutTransition()
        }
    }
}
