/*
 * Searches the messages of one conversation by keyword and lists the matches, loading further
 * pages as the list is scrolled. initUI reads the conversation id, type and placeholder flag from
 * the intent. It then wires the search bar and the load-more listener to searchMsg, which fills
 * the list shared with the adapter and switches LoadViewHelper between placeholder, empty and
 * content states. Each row shows the sender, a highlighted preview and the time. Tapping a row
 * either hands the message to multi-select or opens ChatActivity at that message.
 */
package com.jallalia.module.im.ui.chat

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.jakewharton.rxbinding2.view.RxView
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.extraId
import com.jallalia.lib.extend.extraStatus
import com.jallalia.lib.extend.extraType
import com.jallalia.lib.extend.extraValue
import com.jallalia.lib.extend.setLoadingListener
import com.jallalia.lib.extend.showTextWithKeyWord
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMConfig
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.extend.basic_extend.friendName
import com.jallalia.lib.im.utils.offical.OfficialManager
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.CusActionSearchBar
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.lib.widget.shadow.RoundShadowImage
import com.jallalia.module.im.R
import com.jallalia.module.im.model.MessageFactory
import com.jallalia.module.im.ui.chat.utils.ChatMsgMultSelectUtils
import com.jallalia.module.im.ui.group.member.ChatSearchByGroupMemberActivity
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import org.jetbrains.anko.startActivity

@Route(path = "/im/chat_history")
class ChatSearchActivity : BaseActivity() {
    private var friend: IMBeanFriend? = null

    private lateinit var cusActionSearchBar: CusActionSearchBar
    private lateinit var xRecyclerView: XRecyclerView
    // Matches runs of whitespace and line breaks, collapsed to a single space in previews
    val blankOrEmptyPattern = Pattern.compile("\\s{2,}|\t|\r|\n")

    private lateinit var mLoadView: LoadViewHelper
    /**
     * The adapter is built on this same list, so searchMsg mutates it in place and then calls
     * notifyDataSetChanged instead of replacing it.
     */
    var mDatas: MutableList<IMBeanMessage> = mutableListOf()

    /**
     * If this is null, initUI finishes at once; searchMsg later dereferences it with !!.
     */
    private var identify: Long? = null
    internal var type: IMConversationType? = null
    /**
     * Holds the last submitted keyword, reused by load-more and for highlighting matches in each
     * row.
     */
    internal var searchValue: String = ""

    private var mShowPlaceHolder = false
    /**
     * Inflated lazily, only when the placeholder flag is set. The member link acts only in Group
     * conversations; the date link passes the id and type on.
     */
    private val mPlaceHolderView by lazy {
        LayoutInflater.from(mActivity)
                .inflate(R.layout.item_group_chat_search_place_holder, null, false).apply {
                    findViewById<TextView>(R.id.tv_group_member).setOnClickListener {
                        if (type == IMConversationType.Group)
                            identify?.let { it1 -> ChatSearchByGroupMemberActivity.go(this@ChatSearchActivity, it1) }
                    }
                    findViewById<TextView>(R.id.tv_date).setOnClickListener {
                        mActivity.startActivity<ChatSearchGroupByDateActivity>("extraId" to identify, "extraType" to type)
                    }
                }
    }

    override fun initUI() {
        // The safe casts turn a missing or wrongly typed extra into null, or into false for the
        // placeholder flag.
        identify = intent.extraId as? Long
        type = intent.extraType as? IMConversationType
        mShowPlaceHolder = intent.extraStatus as? Boolean ?: false

        // Finishing here leaves the lateinit views unassigned, which is why finish checks
        // isInitialized before touching the search bar.
        if (identify == null) {
            finish()
            return
        }

        cusActionSearchBar = findViewById(R.id.cusActionSearchBar)
        xRecyclerView = findViewById(R.id.xRecyclerView)

        cusActionSearchBar.setEditHint(getString(R.string.im_enter_keywords_to_search))
        // A new search re-enables load-more, which a short earlier page may have turned off, and
        // passes a null time so the old results are cleared.
        cusActionSearchBar.setEditSearchListener { value ->
            searchValue = value
            xRecyclerView.setLoadingMoreEnabled(true)
            searchMsg(value, null)
        }

        xRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        xRecyclerView.setPullRefreshEnabled(false)
        xRecyclerView.setLoadingMoreEnabled(true)
        // Load-more uses the createTime of the last listed message as the cursor for the next page
        // and does nothing while no keyword is set.
        xRecyclerView.setLoadingListener({
            if (!TextUtils.isEmpty(searchValue)) {
                val message = mDatas.lastOrNull()
                searchMsg(searchValue, message?.createTime)
            }
        }) {}

        val adapter = object : CommonAdapter<IMBeanMessage>(mActivity, R.layout.item_group_search, mDatas) {
            override fun convert(holder: ViewHolder, _t: IMBeanMessage, position: Int) {
                val ts = MessageFactory.getMessage(_t)
                val icon = holder.getView<RoundShadowImage>(R.id.shadowWrapper)
                val nameView = holder.getView<TextView>(R.id.tv_name)
                // The row is tagged with its message so the asynchronous lookup below can tell
                // whether the view was rebound to another item meanwhile.
                nameView.tag = _t
                Mloger.d("=============== $nameView")
                val friendInfo = ts.friendInfo
                if (_t.type == IMConversationType.Group) {
                    if (friendInfo != null) {
                        ImageLoader.loadAvatar(friendInfo.avatar, icon.img)
                        nameView.text = friendInfo.friendName
                    } else {
                        // When a group message has no sender info, the member is fetched by chatId
                        // and contactId inside a coroutine. The result is stored on ts. The views
                        // are updated only if the tag is still this exact message.
                        mMain.mLaunch {
                            val friend = IMGroupManager.getInstance()
                                .getGroupMemberInfoAsync(
                                    _t.chatId,
                                    _t.contactId
                                ).await()
                            ts?.friendInfo = friend
                            if (nameView.tag === _t) {
                                ImageLoader.loadAvatar(friend?.avatar, icon.img)
                                nameView.text = friend?.friendName
                            }
                        }
                    }

                } else {
                    ImageLoader.loadAvatar(friendInfo?.avatar, icon.img)
                    nameView.text = friendInfo?.friendName
                }

                // Official accounts get a visible badge and a blue name instead of gray.
                val isOfficial = OfficialManager.isIOfficialAccount(_t.contactId)
                holder.setVisible(R.id.tv_official, isOfficial)
                nameView.setTextColor(
                        ContextCompat.getColor(mContext, if (isOfficial)
                            R.color.blue_0447bc
                        else R.color.gray_66)
                )


                // For example, "hi\n  there" becomes "hi there": the newline and two spaces form
                // one run of whitespace that collapses to a single space.
                val msgContent =
                        blankOrEmptyPattern.matcher(ts.summaryFull).replaceAll(" ")

                // The preview highlights searchValue within a width of the screen width minus
                // 105dp.
                holder.getView<QDQQFaceView>(R.id.tv_last_content).showTextWithKeyWord(
                    msgContent
                        ?: "", searchValue, DensityUtil.getScreenWidth(mActivity) - DensityUtil.dp2px(mActivity, 105)
                )
                // createTime is assumed non-null for every search result.
                holder.setText(
                    R.id.tv_time,
                    TimeUtils.getNewChatTime(_t.createTime!!, true)
                )
            }

            // Debounce state: the first tap always passes because this starts at 0, and later taps
            // within 1000 ms are ignored.
            private var lastItemClickTime = 0L

            override fun onItemClick(holder: ViewHolder?, _t: IMBeanMessage, position: Int) {


                holder?.convertView?.run {

                    val now = System.currentTimeMillis()
                    if (now - lastItemClickTime >= 1000) {
                                lastItemClickTime = now
                                // In multi-select mode the chosen message is handed back and this
                                // screen closes. Otherwise ChatActivity opens with the chat id,
                                // this conversation type, and the message time as extraValue.
                                if (ChatMsgMultSelectUtils.getInstance()
                                        .isShowIng()
                                ) {
                                    ChatMsgMultSelectUtils.getInstance()
                                            .setSearchMsg(_t)
                                    finish()
                                } else {
                                    val intent =
                                            Intent(mActivity, ChatActivity::class.java)
                                    intent.extraId = _t.chatId
                                    intent.extraType = type
                                    intent.extraValue = _t.createTime
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    startActivity(intent)
                                }
                                // The keyboard is hidden after either branch, using the row view.
                                KeyBoardUtils.hideSoftInput(this)
                            }
                }
            }
        }
        mLoadView = LoadViewHelper(xRecyclerView).apply {
            setImageEmpty(
                R.drawable.defaultpage_nosearch,
                getString(R.string.no_search_result)
            )
        }

        // The placeholder is shown before any search only when the intent asked for it.
        if (mShowPlaceHolder) {
            mLoadView.setPlaceHolderView(mPlaceHolderView)
            mLoadView.showPlaceHolder()
        }
        xRecyclerView.adapter = adapter
    }

    private fun searchMsg(value: String, time: Long?) {
        // A null time marks a fresh search, which replaces the results; a non-null time appends
        // the next page.
        if (time == null) mDatas.clear()
        // An empty keyword skips the query, so a fresh empty search leaves the list cleared.
        if (!TextUtils.isEmpty(value)) {
            val msgs = IMManagerExt.getInstance().messageManager.searchMsg(
                    identify!!, type!!, value, time, IMConfig.LOOKHE
            )
            Mloger.d("=-===============${msgs.size}")
            // A short page means there is nothing more to load
            if (msgs.size < 30) xRecyclerView.setLoadingMoreEnabled(false)
            mDatas.addAll(msgs)
        }
        // Called on every path so the load-more footer stops spinning even when nothing was
        // queried.
        xRecyclerView.loadMoreComplete()
        // An empty keyword in a group shows the placeholder. In a single chat, that same empty
        // keyword leaves mDatas empty and so shows the empty state. Otherwise the list is shown.
        if (value.isEmpty() && type == IMConversationType.Group){
            mLoadView.showPlaceHolder()
        }else if (mDatas.size == 0) {
            mLoadView.showEmpty()
        } else {
            mLoadView.restore()
        }
        xRecyclerView.adapter?.notifyDataSetChanged()
    }

    override fun initEventAndData() {
        if (type == IMConversationType.Single) {
            // Friend info is looked up only for Single conversations; a missing id returns without
            // lookup.
            friend = IMFriendsManager.getInstance().getFriendInfo(identify ?: return)
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_chat_search
    }

    override fun onResume() {
        super.onResume()
        if (type == IMConversationType.Group) {

        }
    }

    override fun onPause() {
        if (type == IMConversationType.Group) {

        }
        super.onPause()
        // Hides the keyboard whenever the screen leaves the foreground.
        KeyBoardUtils.hideSoftInput(this)
    }

    override fun onStart() {
        super.onStart()
        // Opens the keyboard on each start so the user can type right away.
        cusActionSearchBar.showSoftInput()
    }


    override fun finish() {
        // The guard covers finish being called from initUI before the search bar was found.
        if (::cusActionSearchBar.isInitialized) cusActionSearchBar.hideSoftInput()
        super.finish()
    }
}
