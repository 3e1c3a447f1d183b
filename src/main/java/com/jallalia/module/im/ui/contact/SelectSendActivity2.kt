/*
 * Lets the user pick a recent conversation, a group or a single chat, as the target for a forward
 * done through ForwardingUtils2. Every onStart asks ConversationPresenter for conversations. The
 * result arrives in renderConversationList, which stores the full set in mDataOld and then
 * reapplies the current keyword into mDatas, the list behind the adapter. Typing in the search
 * field runs searchFriends, which refilters mDatas, highlights the keyword in rows and makes the
 * footer show a no-result message when nothing matches. A header row opens contact selection
 * instead, and pressing back reports a cancelled send to ForwardingUtils2.
 */
package com.jallalia.module.im.ui.contact

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack
import com.jallalia.im.basic.bean.IMBeanContact
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.showTextWithKeyWord
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.utlis.CusAvatarView
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.model.Conversation
import com.jallalia.module.im.model.NorConversation
import com.jallalia.module.im.presenter.ConversationContract
import com.jallalia.module.im.presenter.ConversationPresenter
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.module.im.utils.ForwardingUtils2
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils
import kotlinx.android.synthetic.main.activity_select_send.*

@RequiresPresenter(ConversationPresenter::class)
class SelectSendActivity2 : BaseMVPActivity<ConversationPresenter>(), ConversationContract.View,
    TextWatcher {
    //数据源
    var mDatas: MutableList<Conversation> = mutableListOf()
    // Full, unfiltered conversation list from the last presenter result; searches filter from
    // here.
    var mDataOld: MutableList<Conversation> = mutableListOf()

    private var mViewTop: View? = null

    // Trimmed current search text; convert reads it to highlight matches, and
    // renderConversationList reuses it so a reload keeps the active filter.
    var mKeyWord: String = ""

    override fun onStart() {
        super.onStart()
        // Runs on every start, including a return from another screen, so the list is reloaded
        // each time the activity becomes visible.
        presenter.getConversation()
    }


    override fun getContentViewId(): Int {
        return R.layout.activity_select_send
    }

    override fun initEventAndData() {
    }

    override fun initUI() {

        cusActionBar.setTitleText(getString(R.string.im_select_a_chat))
        cusActionBar.setViewBarVisible(true)

        et_search.addTextChangedListener(this)
        xRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        xRecyclerView.setPullRefreshEnabled(false)
        // Width limit for highlighted names: screen width minus 67dp, e.g. 1080px minus 201px at
        // density 3 gives 879px.
        val maxWidth = DensityUtil.getScreenWidth(mActivity) - DensityUtil.dp2px(mActivity, 67)

        val commonAdapter2 = object : CommonAdapter<Conversation>(mActivity, R.layout.item_group, mDatas) {
            override fun convert(
                holder: ViewHolder,
                t: Conversation,
                position: Int
            ) {
                val cusAvatarView = holder.getView<CusAvatarView>(R.id.iv_head)
                val tvName = holder.getView<QDQQFaceView>(R.id.ktv_name)
                val tvMore = holder.getView<QDQQFaceView>(R.id.ktv_info)
                val tvOfficial = holder.getView<TextView>(R.id.tv_official)
                tvMore.setVisibility(View.GONE)
                tvOfficial.gone()
                // 图标、名称、认证、备注【昵称】
                val model = t as? NorConversation
                if (t.type === IMConversationType.Group) {
                    tvName.showTextWithKeyWord(t.conversationName, mKeyWord, maxWidth)
                    ChatInfoUtils.loadGroupIcon(cusAvatarView.avatarView, t.identify!!)
                    cusAvatarView.loadPendant(0)
                    ChatInfoUtils.showSuperIcon(tvOfficial, model?.isSuper)
                    // Super groups show the tv_official badge; non-super groups and
                    // non-NorConversation rows keep it hidden.
                    holder.setVisible(R.id.tv_official, model?.isSuper ?: false)
                } else {
                    tvName.showTextWithKeyWord(t.conversationName, mKeyWord, maxWidth)
                    // For a non-group row, the second line appears only while a keyword is active
                    // and the name itself does not match. In that case it shows the matching
                    // nickname, with the keyword highlighted.
                    if (!t.conversationName.contains(mKeyWord, true) && mKeyWord.isNotEmpty()) {
                        if (t.conversationNickName.contains(mKeyWord, true)) {
                            tvMore.showTextWithKeyWord(
                                Utils.getContext().getString(R.string.im_nickname, t.conversationNickName), mKeyWord, maxWidth, true
                            )
                        }
                        tvMore.setVisibility(View.VISIBLE)
                    }

                    // Non-group rows load the contact avatar plus VIP pendant, with pendant 0 when
                    // there is none; group rows use the group icon and pendant 0 instead.
                    cusAvatarView.loadAvatarAndPendant(t.avatar, model?.vipPendantId ?: 0)
                }

                // A tap forwards straight to this one conversation, passing its id, name, avatar,
                // type and super flag.
                holder.convertView?.setOnClickListener {
                    ForwardingUtils2.getInstance()
                        .forwardMsg(
                            mActivity,
                            mutableListOf(
                                ForwardingUtils2.ForwardContact(t.identify!!, t.conversationName, t.avatar, t.type, model?.isSuper ?: false)
                            )
                        )
                }
            }
        }
        mViewTop = LayoutInflater.from(mActivity).inflate(R.layout.view_select_send_top, this.xRecyclerView, false)
        xRecyclerView.addHeaderView(mViewTop)
        val tv_new = mViewTop?.findViewById<CusUserItem>(R.id.tv_new)
        // The header's tv_new entry opens contact selection, so the user can forward to someone
        // with no existing conversation.
        tv_new!!.setOnClickListener {
            ForwardingUtils2.getInstance().goSelectContactActivity(mActivity)
        }
        xRecyclerView.setAdapter(commonAdapter2)
        //添加对应的FootView
        xRecyclerView.setFootView(
            layoutInflater.inflate(R.layout.view_foot_more, xRecyclerView, false),
            object : CustomFooterViewCallBack {
                override fun onLoadingMore(yourFooterView: View?) {}
                override fun onLoadMoreComplete(yourFooterView: View?) {}
                // The footer text is set whenever setNoMore runs, and searchFriends calls it after
                // each filter. The footer reads "no result" when mDatas is empty and is blank
                // otherwise.
                override fun onSetNoMore(yourFooterView: View, noMore: Boolean) {
                    val tv_more = yourFooterView.findViewById<TextView>(R.id.tv_more)
                    tv_more.text = if (mDatas.size == 0) getString(R.string.im_no_result) else ""
                }

            })

    }

    // Both lists are reset to the new data; mDatas is then filtered by the current mKeyWord.
    override fun renderConversationList(datas: List<Conversation>) {
        mDataOld.clear()
        mDataOld.addAll(datas)
        mDatas.clear()
        mDatas.addAll(datas)
        // This refresh shows the unfiltered list at once, and searchFriends then narrows it and
        // refreshes again.
        val adapter = xRecyclerView.adapter
        adapter?.notifyDataSetChanged()
        searchFriends(mKeyWord)
    }

    override fun renderUnReadNum(unreadNum: Int) {
        // Forwards to the interface's default implementation, so this screen adds no unread-count
        // handling of its own.
        super<ConversationContract.View>.renderUnReadNum(unreadNum)
    }

    override fun renderContactData(contact: IMBeanContact) {
    }

    /**
     * 搜索功能
     */
    private fun searchFriends(value: String) {
        mKeyWord = value

        // An empty query restores every conversation from mDataOld.
        if (TextUtils.isEmpty(value)) {
            mDatas.clear()
            mDatas.addAll(mDataOld)
        } else {
            val matches: MutableList<Conversation> = mutableListOf()
            for (item in mDataOld) {
                // A conversation matches if its name or nickname contains the query, ignoring
                // case; e.g. "li" matches a chat named "Alice" or one whose nickname is "Lily".
                if (item.conversationName.contains(value, true) || item.conversationNickName.contains(value, true)) {
                    matches.add(item)
                }
            }
            mDatas.clear()
            mDatas.addAll(matches)
        }
        // Tells the list whether the result is empty, which triggers onSetNoMore to update the
        // footer text.
        xRecyclerView.setNoMore(mDatas.size == 0)

        xRecyclerView.adapter?.notifyDataSetChanged()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }



    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable) {
        // Whitespace is trimmed, so a query of only spaces counts as empty and shows every
        // conversation.
        searchFriends(s.toString().trim())
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the default back handling, so ForwardingUtils2 is always told the send was
        // cancelled when the user backs out.
        ForwardingUtils2.getInstance().onSendResultCancel()
    }
}
