/*
 * Shows the messages one member sent in one group, a page at a time, and opens the chat at a
 * tapped message. initEventAndData reads the group id, member id and conversation type from the
 * intent, loads the first page and registers a load-more listener. Each later page is fetched from
 * the createTime of the last row held. loadConversations appends every page to mData, the same
 * list the adapter built in initUI displays. mLoadViewHelper and the adapter are created in
 * initUI, so initUI must run before loadConversations.
 */
package com.jallalia.module.im.ui.chat

import android.content.Intent
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.jakewharton.rxbinding2.view.RxView
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.offical.OfficialManager
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.shadow.RoundShadowImage
import com.jallalia.module.im.R
import com.jallalia.module.im.model.MessageFactory
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.util.concurrent.TimeUnit

class ConversationSearchResultActivity : BaseActivity() {

    private lateinit var mLoadViewHelper: LoadViewHelper

    /**
     * Backing list handed to the adapter by reference; rows are only ever appended, and the
     * adapter shows them after notifyDataSetChanged.
     */
    var mData: MutableList<IMBeanMessage> = mutableListOf()

    var mGroupId: Long = 0

    var friendId: Long = 0

    lateinit var mType: IMConversationType

    override fun getContentViewId(): Int {
        return R.layout.activity_conversation_search_result
    }

    override fun initUI() {
        super.initUI()
        findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(getString(R.string.search_by_group_member))
        mLoadViewHelper = LoadViewHelper(findViewById<SmartRefreshLayout>(R.id.refresh))
        val mAdapter = object : CommonAdapter<IMBeanMessage>(
            mActivity, R.layout.item_chat_history,
            mData
        ) {
            // Kept per adapter instance, so the one-second window spans all rows, not each row
            // separately.
            private var lastClickTime = 0L

            override fun onItemClick(holder: ViewHolder?, t: IMBeanMessage, position: Int) {
                if (holder != null && holder.convertView != null) {
                    // Each tap on a row opens ChatActivity at that message; taps within one second
                    // of it are dropped, so a double tap opens ChatActivity once.
                    if (System.currentTimeMillis() - lastClickTime < 1000) return
                    lastClickTime = System.currentTimeMillis()
                    val intent = Intent(mActivity, ChatActivity::class.java)
                    intent.setExtraId(t.chatId)
                    intent.setExtraType(mType)
                    intent.setExtraValue(t.createTime)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
            }

            override fun convert(holder: ViewHolder, t: IMBeanMessage, position: Int) {
                val message = MessageFactory.getMessage(t)
                val mImgAvatar = holder.getView<RoundShadowImage>(R.id.shadowWrapper)
                val mTvName = holder.getView<TextView>(R.id.tv_name)
                // Tags the name view with the message it is bound to, because a recycled row may
                // be rebound before the member lookup below finishes.
                mTvName.tag = t
                mLaunch(mMain) {
                    val member = IMGroupManager.getInstance().getGroupMemberInfoAsync(t.chatId, t.contactId).await()
                    // friendInfo is set even when the row has since been rebound; only the view
                    // updates are skipped.
                    message?.friendInfo = member
                    // Identity check: if the view now holds a different message, this stale result
                    // must not overwrite its avatar and name.
                    if (mTvName.tag !== t) return@mLaunch
                    ImageLoader.loadAvatar(member?.usericon, mImgAvatar.getImg())
                    mTvName.text = member?.friendOrGroupName
                }
                holder.setVisible(R.id.tv_official, OfficialManager.isIOfficialAccount(t.contactId))
                mTvName.setTextColor(
                    ContextCompat.getColor(
                        mContext, if (OfficialManager.isIOfficialAccount(t.contactId))
                            R.color.blue_0447bc else R.color.gray_23242B
                    )
                )
                // The summary is read from the message built by MessageFactory, not from the raw
                // bean.
                holder.setText(R.id.tv_last_content, message.getSummaryFull())
                holder.setText(R.id.tv_time, TimeUtils.getNewChatTime(t.createTime!!, true))
            }
        }
        findViewById<RecyclerView>(R.id.mRvSearchResult)?.apply {
            adapter = mAdapter
        }
        findViewById<RecyclerView>(R.id.mRvSearchResult)
                ?.adapter?.notifyDataSetChanged()

    }

    private fun loadConversations(time: Long? = null) {
        try {
            val messageManager = IMManagerExt.getInstance().messageManager
            val datas =
                messageManager.selectChatMsgByGroupMemberId(
                    mGroupId,
                    friendId,
                    time ?: TimeUtils.getServerMillis()
                )
            // The empty view appears only when the first page is empty. An empty later page takes
            // the else branch, adds nothing, and ends paging because its size is below 30.
            if (datas.isEmpty() && time == null) {
                with(mLoadViewHelper) {
                    setEmptyMessage(getString(R.string.im_no_content_yet))
                    showEmpty()
                }
            } else {
                mLoadViewHelper.restore()
                mData.addAll(datas)
                findViewById<RecyclerView>(R.id.mRvSearchResult)?.adapter?.notifyDataSetChanged()
                // Fewer than a full page means there is no older history left
                if (datas.size < 30) {
                    findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMoreWithNoMoreData()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore(true)
                }
            }
        } catch (e: Exception) {
            // Any failure ends this load-more attempt as unsuccessful and leaves mData unchanged,
            // so a later pull can retry.
            findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore(false)
        }
    }

    override fun initEventAndData() {
        // These casts throw if the extras are missing or have another type.
        mGroupId = intent.getExtraId() as Long
        friendId = intent.getExtraValue() as Long
        mType = intent.getExtraType() as IMConversationType
        loadConversations()
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener {
            // With nothing loaded yet, the query starts again from the current server time.
            if (mData.isEmpty()) {
                loadConversations()
            } else {
                val createTime = mData.last().createTime
                loadConversations(createTime)
            }
        }
    }
}
