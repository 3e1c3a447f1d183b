/*
 * Lets the user pick one or more chats to forward a message to, then hands the choice to
 * ForwardingUtils. The conversation list comes from ConversationPresenter on every onStart and is
 * shown in xRecyclerView. Typing in et_search runs SearchPresenter, whose showSearchResult or
 * showEmpty callbacks replace that list with a flat, sectioned search list built in mSearchData.
 * In single mode a tap forwards at once; in multi-select mode taps add to mDataSel, which the
 * conversation list, the search list and the horizontal avatar strip all share. mDataSel is capped
 * at 10 by checkSelMax and is redrawn through updateSelRecyclerView after each change, and
 * clearing the query returns to the list and re-syncs its check marks with mDataSel.
 */
package com.jallalia.module.im.ui.contact

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.jallalia.im.basic.bean.IMBeanContact
import com.jallalia.im.basic.bean.IMBeanConversation
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.hideSoftInput
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.extend.showTextWithKeyWord
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMConfig
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.im.utils.offical.OfficialManager
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.CusAvatarView
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.widget.BackSpaceEditText
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.entity.IMultiItem
import com.jallalia.module.im.dapter.entity.Item
import com.jallalia.module.im.dapter.entity.SEARCH_CONTACT
import com.jallalia.module.im.dapter.entity.SEARCH_GROUP
import com.jallalia.module.im.dapter.entity.SEARCH_MORE
import com.jallalia.module.im.dapter.entity.SEARCH_SECRET_CONVERSATION
import com.jallalia.module.im.dapter.entity.SEARCH_SPACE
import com.jallalia.module.im.dapter.entity.SEARCH_TIP
import com.jallalia.module.im.dapter.search.ConversationItemDelegate
import com.jallalia.module.im.dapter.search.SearchAllAdapter
import com.jallalia.module.im.dapter.search.SearchItemCheckDelegate
import com.jallalia.module.im.dapter.search.SearchItemCheckGroupDelegate
import com.jallalia.module.im.dapter.search.SearchLabel
import com.jallalia.module.im.dapter.search.SearchSecurityTip
import com.jallalia.module.im.model.Conversation
import com.jallalia.module.im.model.NorConversation
import com.jallalia.module.im.presenter.ConversationContract
import com.jallalia.module.im.presenter.ConversationPresenter
import com.jallalia.module.im.presenter.SearchContract
import com.jallalia.module.im.presenter.SearchPresenter
import com.jallalia.module.im.ui.chat.labelContact
import com.jallalia.module.im.ui.chat.labelGroup
import com.jallalia.module.im.ui.chat.labelSecretConversation
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.module.im.utils.ForwardingUtils
import com.jallalia.module.im.utils.SearchUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.color
import com.jallalia.utlis.extend.setDrawableLeft
import kotlinx.android.synthetic.main.activity_select_send.*

@RequiresPresenter(ConversationPresenter::class)
class SelectSendActivity : BaseMVPActivity<ConversationPresenter>(), ConversationContract.View,
    TextWatcher, SearchContract.View {
    /**
     * 更多联系人的点击对象
     */
    private val moreContact = Item(SearchLabel.LABEL_EXPAND, SEARCH_MORE)
    // Row that collapses the expanded contact section back to three rows. Like the other toggle
    // rows, this single instance is inserted into mSearchData and removed again by item type.
    private val moreClose = Item(SearchLabel.LABEL_CLOSE, SEARCH_MORE)
    private val moreGroup = Item(SearchLabel.LABEL_GROUP, SEARCH_MORE)
    private val moreConversation = Item(SearchLabel.LABEL_CONVERSATION, SEARCH_MORE)
    private val moreSecretConversation = Item(SearchLabel.LABEL_SECRET_CONVERSATION, SEARCH_MORE)
    // Separator row. It is put after the contact section and after the secret-conversation
    // section, so the same instance can sit in mSearchData twice.
    private val space = Item(0, SEARCH_SPACE)
    // True while the contact section lists every match. Every new search result resets it to
    // false.
    private var isExpand = false
    private lateinit var mAdapter: CommonAdapter<Conversation>
    private lateinit var mAdapterSel: CommonAdapter<ForwardingUtils.ForwardContact>
    // When true, conversation rows show checkboxes and a tap toggles selection instead of
    // forwarding, and the action bar button forwards mDataSel.
    internal var multipleMode = false
    // Multi-select inside the search results, switched on by tv_choice and reset by
    // resetSearchState when the query is cleared.
    private var searchMultipleMode = false
    private lateinit var mSearchAllAdapter: SearchAllAdapter
    private var mViewTop: View? = null
    private lateinit var mSearchResultItem: SearchItemCheckDelegate
    private lateinit var mSearchGroupResultItem: SearchItemCheckGroupDelegate
    // The chosen targets, shared by the conversation list, the search results and the selection
    // strip. Entries are matched by id, at most 10 are allowed by checkSelMax, and every change
    // must be followed by updateSelRecyclerView.
    var mDataSel: MutableList<ForwardingUtils.ForwardContact> = ArrayList()
    // Keeps every contact match from the last search, not only the three shown first, so the
    // expand row can rebuild the full section.
    private val mContacts = ArrayList<ContactEntity>()
    private val mGroups = ArrayList<IMBeanGroup>()
    private val mConversations = ArrayList<IMBeanMessage>()
    private val mSecretConversations = ArrayList<IMBeanConversation>()
    // Backing list for mSearchAllAdapter. The click handler indexes it with the clicked position
    // minus one.
    private val mSearchData = ArrayList<IMultiItem>()
    // Compared with the latest search keyword in showSearchResult to decide whether the secret
    // conversations in mSecretConversations are kept at the top.
    private var mSearchSecrectKouling = ""
    private var mSearchNormalKeyword = ""

    private lateinit var mSearchPresenter: SearchPresenter
    override fun getContentViewId(): Int {
        return R.layout.activity_select_send
    }

    // Delegates to the default in SearchContract.View.
    override fun refreshSecretConversation(list: List<IMBeanConversation>) {
        super<SearchContract.View>.refreshSecretConversation(list)
    }

    // Delegates to the default in ConversationContract.View.
    override fun renderUnReadNum(data: Int) {
        super<ConversationContract.View>.renderUnReadNum(data)
    }

    // Rows shown by mAdapter; renderConversationList replaces its contents in place.
    var mDatas = mutableListOf<Conversation>()
    var mDataOld = mutableListOf<Conversation>()
    // Current trimmed query, used to highlight matches in conversation names.
    internal var mKeyWord = ""

    override fun initUI() {
        BarUtils.addMarginTopEqualStatusBarHeight(cusActionBar)
        cusActionBar.titleText = getString(R.string.im_select_chat)
        cusActionBar.backText = getString(R.string.im_close)
        cusActionBar.backDrawable = 0
        cusActionBar.moreVisibility = true
        cusActionBar.moreText = getString(R.string.im_multi_select)
        // In multi mode this button forwards the whole selection. Otherwise it switches into multi
        // mode, relabels itself as next, starts disabled, and redraws the list so every row shows
        // its checkbox.
        cusActionBar.more.setOnDebouncedClickListener {
            if (multipleMode) {
                checkSoftInput { ForwardingUtils.getInstance().forwardMsg(mActivity, mDataSel, false) }
            } else {
                cusActionBar.setMoreThemeBtn()
                cusActionBar.moreText = getString(R.string.txt_next)
                cusActionBar.more.isEnabled = false
                multipleMode = !multipleMode
                xRecyclerView.adapter?.notifyDataSetChanged()
            }
        }
        // If search multi-select is already on, clearing the text fires afterTextChanged, which
        // reaches searchFriends with an empty query and ends it through resetSearchState.
        // Otherwise it turns search multi-select on in both result delegates and also turns on
        // list multi mode, enabling the button only when something is already selected.
        tv_choice.setOnDebouncedClickListener {
            if (searchMultipleMode) {
                et_search.setText("")
            } else {
                searchMultipleMode = true
                tv_choice.text = getString(R.string.im_im_multi_select_end)
                mSearchResultItem.mMultipleMode = (searchMultipleMode)
                mSearchGroupResultItem.mMultipleMode = (searchMultipleMode)
                searchRecyclerView.adapter?.notifyDataSetChanged()
                if (!multipleMode) {
                    cusActionBar.setMoreThemeBtn()
                    cusActionBar.moreText = getString(R.string.txt_next)
                    cusActionBar.more.isEnabled = !mDataSel.isEmpty()
                    multipleMode = true
                    xRecyclerView.adapter?.notifyDataSetChanged()
                }
            }
        }
        et_search.addTextChangedListener(this)
        // Backspace drops the most recently added selection and unchecks the matching conversation
        // row, matching the entry's id against identify. Only mDatas is updated here, and the
        // keyboard is hidden once nothing is left selected.
        et_search.setBackspaceListener(object : BackSpaceEditText.BackspaceListener {
            override fun onBackspace() {
                if (mDataSel.isNotEmpty()) {
                    val forwardContact = mDataSel.removeLastOrNull()
                    forwardContact?.let {
                        mDatas.find { conversation -> it.id == conversation.identify }?.isCheck =
                            false
                    }
                    rlv_select.adapter?.notifyDataSetChanged()
                    xRecyclerView.adapter?.notifyDataSetChanged()
                    updateSelRecyclerView()
                    if (mDataSel.isEmpty()) {
                        et_search.hideSoftInput()
                    }
                } else {
                    et_search.hideSoftInput()
                }
            }
        })
        iv_clear.setOnDebouncedClickListener {
            et_search.setText("")
        }
        // Builds the selection strip and the search adapter with its delegates, which the
        // listeners above read when they fire.
        initSelView()
        initSearch()
        xRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        xRecyclerView.setPullRefreshEnabled(false)
        // Width limit passed to showTextWithKeyWord. For example, on a 1080 px screen where 1 dp
        // is 3 px it is 1080 - 276 = 804 px.
        val maxNameWidth = DensityUtil.getScreenWidth(mActivity) - DensityUtil.dp2px(mActivity, 92)
        mAdapter = object : CommonAdapter<Conversation>(mActivity, R.layout.item_group, mDatas) {
            override fun convert(
                holder: ViewHolder,
                t: Conversation,
                position: Int
            ) {
                val checkbox = holder.getView<CheckBox>(R.id.checkbox)
                val ivHead = holder.getView<CusAvatarView>(R.id.iv_head)
                val tvName = holder.getView<QDQQFaceView>(R.id.ktv_name)
                val ktvInfo = holder.getView<QDQQFaceView>(R.id.ktv_info)
                val tvOfficial = holder.getView<TextView>(R.id.tv_official)
                // Rows are reused, so the nickname line and the name colour are reset on every
                // bind before being set again below.
                ktvInfo.visibility = View.GONE
                tvName.setTextColor(color(R.color.theme_text_color))

                // Any row that is not a NorConversation gets null here, so its super, VIP and
                // pendant values fall back to false or 0.
                val normalConversation: NorConversation? = t as? NorConversation

                if (t.type == IMConversationType.Group) {
                    tvName.showTextWithKeyWord(
                        t.conversationName,
                        mKeyWord, maxNameWidth
                    )
                    // Group rows need a non-null identify; a null one throws.
                    ChatInfoUtils.loadGroupIcon(ivHead.avatarView, t.identify!!)
                    ivHead.loadPendant(0)
                    ChatInfoUtils.showSuperIcon(tvOfficial, normalConversation?.isSuper)
                    holder.setVisible(R.id.tv_official, normalConversation?.isSuper ?: false)
                } else {
                    // Official accounts get the official badge, and every other single chat gets
                    // the VIP badge setup; the badge view stays visible only for one of these two
                    // cases.
                    val iOfficialAccount = OfficialManager.isIOfficialAccount(t.identify)
                    if (iOfficialAccount) {
                        ChatInfoUtils.showOfficialIcon(tvOfficial, iOfficialAccount)
                    } else {
                        ChatInfoUtils.showVipIcon(
                            tvName, tvOfficial,
                            normalConversation?.isVip == true,
                            normalConversation?.vipExperience(),
                            normalConversation?.vipColor
                        )
                    }
                    holder.setVisible(
                        R.id.tv_official,
                        iOfficialAccount || normalConversation?.isVip == true
                    )
                    tvName.showTextWithKeyWord(
                        t.conversationName,
                        mKeyWord, maxNameWidth
                    )
                    // A second line is shown only when the keyword is set, misses the name and
                    // hits the nickname. For example, keyword "ann", name "Bob" and nickname
                    // "Annie" show the highlighted nickname line.
                    if (!t.conversationName.contains(mKeyWord, ignoreCase = true) && mKeyWord.isNotEmpty()) {
                        if (t.conversationNickName.contains(
                                mKeyWord,
                                ignoreCase = true
                            )
                        ) {
                            val tips: String = Utils.getContext().getString(
                                R.string.im_nickname,
                                t.conversationNickName
                            )
                            ktvInfo.showTextWithKeyWord(
                                tips,
                                mKeyWord, maxNameWidth, true
                            )
                            ktvInfo.visibility = View.VISIBLE
                        }
                    }
                    ivHead.loadAvatarAndPendant(t.avatar, normalConversation?.vipPendantId ?: 0)
                }
                if (multipleMode) {
                    checkbox.visibility = View.VISIBLE
                } else {
                    checkbox.visibility = View.GONE
                }
                // The check state comes from the model, not the reused view, so scrolling does not
                // carry marks over to other rows.
                checkbox.isChecked = t.isCheck

                holder.convertView.setOnClickListener {
                    if (multipleMode) {
                        // Unchecking is always allowed, but checking a new row first asks
                        // checkSelMax, which refuses and shows a dialog once 10 are selected.
                        if (t.isCheck || !checkSelMax()) {
                            t.isCheck = !t.isCheck
                            checkbox.isChecked = t.isCheck
                            if (t.isCheck) {
                                mDataSel.add(conversationToForwardContact(t))
                            } else {
                                // Removes by id, so a target added from the search list is also
                                // dropped when its conversation row is unchecked.
                                mDataSel.removeAll { it.id == t.identify }
                            }
                            updateSelRecyclerView()
                        }
                    } else {
                        // Single mode forwards just this conversation once the keyboard has been
                        // asked to hide.
                        checkSoftInput {
                            ForwardingUtils.getInstance().forwardMsg(
                                mActivity,
                                mutableListOf(
                                    ForwardingUtils.ForwardContact(
                                        t.identify!!,
                                        t.conversationName,
                                        t.avatar,
                                        t.type,
                                        normalConversation?.isSuper ?: false
                                    )
                                ),
                                false
                            )
                        }
                    }
                }
            }
        }
        // The header is inflated against the list for its layout params but is not attached,
        // because addHeaderView adds it.
        mViewTop = LayoutInflater.from(mActivity)
            .inflate(R.layout.view_select_send_top, xRecyclerView, false)
        xRecyclerView.addHeaderView(mViewTop)
        // The cast throws if tv_new is not a CusUserItem.
        val tvNew = mViewTop?.findViewById<View>(R.id.tv_new) as CusUserItem
        tvNew.setOnClickListener {
            ForwardingUtils.getInstance().goSelectContactActivity(mActivity)
        }
        xRecyclerView.setAdapter(mAdapter)
        et_search.hideSoftInput()
    }

    // Hides the keyboard, then posts the block to et_search's message queue, so the block runs
    // after the current event instead of inline.
    fun checkSoftInput(block: () -> Unit) {
        et_search.hideSoftInput()
        et_search.post {
            block.invoke()
        }
    }

    private fun initSearch() {
        // This presenter is built and attached by hand in the order attachView, onCreated,
        // initData, and its results come back through showSearchResult and showEmpty.
        mSearchPresenter = SearchPresenter()
        mSearchPresenter.attachView(this)
        mSearchPresenter.onCreated()
        mSearchPresenter.initData()
        mSearchAllAdapter = SearchAllAdapter(mActivity, mSearchData)
        // The two check delegates are kept as fields so that the multi-select flag and the
        // selected ids can be pushed into them later.
        mSearchResultItem = SearchItemCheckDelegate(mActivity)
        mSearchGroupResultItem = SearchItemCheckGroupDelegate(mActivity)
        mSearchAllAdapter.addItemViewDelegate(mSearchResultItem)
        mSearchAllAdapter.addItemViewDelegate(mSearchGroupResultItem)
        mSearchAllAdapter.addItemViewDelegate(ConversationItemDelegate())
        searchRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        searchRecyclerView.adapter = mSearchAllAdapter
        /**
         * 搜索结果点击事件
         */
        mSearchAllAdapter.setOnItemClickListener { _, holder, position ->
            LogUtil.i("position:" + position)
            // The list position is one ahead of the data index; for example, position 1 is
            // mSearchData[0].
            val multiItem = mSearchData[position - 1]
            val itemType = multiItem.itemType

            when (itemType) {
                // Only the expand and collapse labels act; any other label does nothing.
                SEARCH_MORE -> {
                    val item = multiItem as? Item<*>
                    (item?.data as? SearchLabel)?.let {
                        // The selected ids are taken before the rebuild, so the rebuilt contact
                        // rows keep their check marks.
                        val list = getSelIds()
                        // Every contact row (type 4) and every label-type row (type 2) is dropped,
                        // the toggle rows included. The section is then rebuilt directly after the
                        // contact label. Example: [label, a, b, c, more, space] becomes [label,
                        // space]. Then add(1, moreClose) gives [label, close, space], and
                        // addAll(1, contacts) gives [label, a..e, close, space].
                        mSearchData.removeAll { it.itemType == SEARCH_CONTACT }
                        mSearchData.removeAll { it.itemType == SEARCH_MORE }
                        // Insert point is just after the contact label. Rows added at one index in
                        // the order toggle then contacts end up with the contacts before the
                        // toggle.
                        val start = mSearchData.indexOf(labelContact) + 1
                        when (it) {
                            SearchLabel.LABEL_EXPAND -> {
                                isExpand = true
                                val contactItems = mContacts.map {
                                    Item(it, SEARCH_CONTACT).apply {
                                        this.isCheck = list.contains(it.friendId)
                                    }
                                }
                                mSearchData.add(start, moreClose)
                                mSearchData.addAll(start, contactItems)
                                findViewById<XRecyclerView>(R.id.searchRecyclerView).adapter?.notifyDataSetChanged()
                            }
                            SearchLabel.LABEL_CLOSE -> {
                                isExpand = false
                                // Collapsing shows the first three again, the same cut that
                                // showSearchResult makes.
                                val contactItems = mContacts.take(3).map {
                                    Item(it, SEARCH_CONTACT).apply {
                                        this.isCheck = list.contains(it.friendId)
                                    }
                                }
                                mSearchData.add(start, moreContact)
                                mSearchData.addAll(start, contactItems)
                                findViewById<XRecyclerView>(R.id.searchRecyclerView).adapter?.notifyDataSetChanged()
                            }
                            else -> {

                            }
                        }
                    }
                }
                // Group rows act in three ways: toggle in search multi-select, add and leave
                // search in list multi mode, or forward at once in single mode.
                SEARCH_GROUP -> {
                    val item = multiItem as? Item<*> ?: return@setOnItemClickListener
                    if (searchMultipleMode) {
                        // At the cap a new check is refused, while unchecking still goes through.
                        if (!item.isCheck && checkSelMax()) {
                            return@setOnItemClickListener
                        }
                        item.isCheck = !item.isCheck
                        if (holder is ViewHolder) {
                            holder.getView<CheckBox>(R.id.checkbox).isChecked = item.isCheck
                        }
                        if (item.isCheck) {
                            mDataSel.add(groupToForwardContact(item.data as IMBeanGroup))
                        } else {
                            mDataSel.removeAll { it.id == (item.data as IMBeanGroup).id }
                        }
                        updateSelRecyclerView()
                    } else if (multipleMode) {
                        // Short-circuiting means checkSelMax, with its dialog, runs only for a
                        // group not yet selected. Clearing the text then returns to the
                        // conversation list.
                        if (!getSelIds().contains((item.data as IMBeanGroup).id) && !checkSelMax()) mDataSel.add(groupToForwardContact(item.data as IMBeanGroup))
                        updateSelRecyclerView()
                        et_search.setText("")
                    } else {
                        checkSoftInput {
                            ForwardingUtils.getInstance().forwardMsg(
                                mActivity,
                                mutableListOf(groupToForwardContact(item.data as IMBeanGroup)),
                                false
                            )
                        }
                    }
                }
                // Same three cases as for groups, keyed by friendId.
                SEARCH_CONTACT -> {
                    val item = multiItem as? Item<*> ?: return@setOnItemClickListener
                    if (searchMultipleMode) {
                        if (!item.isCheck && checkSelMax()) {
                            return@setOnItemClickListener
                        }
                        item.isCheck = !item.isCheck
                        if (holder is ViewHolder) {
                            holder.getView<CheckBox>(R.id.checkbox).isChecked = item.isCheck
                        }
                        if (item.isCheck) {
                            mDataSel.add(contactToForwardContact(item.data as ContactEntity))
                        } else {
                            mDataSel.removeAll { it.id == (item.data as ContactEntity).friendId }
                        }
                        updateSelRecyclerView()
                    } else if (multipleMode) {
                        if (!getSelIds().contains((item.data as ContactEntity).friendId) && !checkSelMax()) mDataSel.add(contactToForwardContact(item.data as ContactEntity))
                        updateSelRecyclerView()
                        et_search.setText("")
                    } else {
                        // Direct forwarding names the contact by remark, while
                        // contactToForwardContact uses friendName.
                        val contact = item.data as ContactEntity
                        val contacts = mutableListOf(
                            ForwardingUtils.ForwardContact(
                                contact.friendId,
                                contact.remark,
                                contact.icon,
                                IMConversationType.Single
                            )
                        )
                        checkSoftInput {
                            ForwardingUtils.getInstance().forwardMsg(mActivity, contacts, false)
                        }
                    }
                }
            }
        }
    }

    private fun initSelView() {
        // Horizontal strip of avatars, one per entry of mDataSel.
        rlv_select.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        mAdapterSel = object : CommonAdapter<ForwardingUtils.ForwardContact>(mActivity, R.layout.item_conversation_min, mDataSel) {
            override fun convert(holder: ViewHolder, t: ForwardingUtils.ForwardContact, position: Int) {
                val ivHead = holder.getView<CusAvatarView>(R.id.iv_icon)
                // Groups load their icon by id through mMain.mLaunch, and single chats load the
                // stored icon URL.
                if (t.type == IMConversationType.Group) {
                    mMain.mLaunch {
                        ChatInfoUtils.loadGroupIcon(ivHead.avatarView, t.id)
                    }
                } else {
                    ImageLoader.loadAvatar(t.icon, ivHead.avatarView)
                }
            }
        }
        rlv_select.adapter = mAdapterSel
    }

    // A fresh list of the selected ids; membership checks on it scan at most 10 entries.
    private fun getSelIds(): List<Long> {
        return mDataSel.map { it.id }
    }

    // Needs a non-null identify, and isSuper falls back to false when the row is not a
    // NorConversation.
    fun conversationToForwardContact(t: Conversation): ForwardingUtils.ForwardContact {
        val normalConversation: NorConversation? = t as? NorConversation

        return ForwardingUtils.ForwardContact(
            t.identify!!,
            t.conversationName,
            t.avatar,
            t.type,
            normalConversation?.isSuper ?: false
        )
    }

    private fun contactToForwardContact(t: ContactEntity): ForwardingUtils.ForwardContact {
        return ForwardingUtils.ForwardContact(
            t.friendId,
            t.friendName,
            t.icon,
            IMConversationType.Single
        )
    }

    // The icon is left blank because the strip loads group avatars by id instead.
    fun groupToForwardContact(t: IMBeanGroup): ForwardingUtils.ForwardContact {
        return ForwardingUtils.ForwardContact(
            t.id,
            t.getGroupName(),
            "",
            IMConversationType.Group,
            t.isSuper
        )
    }

    // Each selected avatar takes 45 dp and the strip is capped at 180 dp, which is four avatars.
    // For example, 5 selected gives 225 dp, so the strip is fixed at 180 dp and scrolled to the
    // last one, while 3 gives 135 dp and wraps its content.
    private fun setSelRecyWidth() {
        val dp2px = DensityUtil.dp2px(mActivity, mDataSel.size * 45)
        val expectWidth = DensityUtil.dp2px(mActivity, 180)
        if (dp2px > expectWidth) {
            rlv_select.layoutParams.width = expectWidth
            rlv_select.scrollToPosition(mDataSel.size - 1)
        } else {
            rlv_select.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    // Called after every change to mDataSel. It enables the button only when something is selected
    // and labels it with the count, for example next(3).
    internal fun updateSelRecyclerView() {
        cusActionBar.more.isEnabled = mDataSel.size > 0
        cusActionBar.more.text =
            if (mDataSel.size > 0) getString(R.string.txt_next) + "(" + mDataSel.size + ")" else getString(
                R.string.txt_next
            )
        setSelRecyWidth()
        rlv_select.adapter?.notifyDataSetChanged()
        if (mDataSel.isNotEmpty()) {
            // The search icon is dropped while the strip has avatars and comes back when the
            // selection is empty.
            et_search.setDrawableLeft(null)
        } else {
            et_search.setDrawableLeft(ContextCompat.getDrawable(this, R.drawable.icon_search))
        }
    }

    // Returns true when 10 or more are already selected and shows the limit dialog as a side
    // effect. For example, with 9 selected it returns false and the add makes 10, so the next
    // attempt is refused.
    internal fun checkSelMax(): Boolean {
        if (mDataSel.size >= 10) ConfirmDialog().setTitle(getString(R.string.im_most_select_10_chat)).setContent("").setConfirm(getString(R.string.im_i_got_it)).show(this)
        return mDataSel.size >= 10
    }

    override fun onStart() {
        super.onStart()
        // Reloads conversations each time the screen comes to the front; the result arrives in
        // renderConversationList.
        presenter.getConversation()
    }

    // Keeps a copy in mDataOld and refills mDatas in place before redrawing.
    override fun renderConversationList(datas: List<Conversation>) {
        mDataOld.clear()
        mDataOld.addAll(datas)
        mDatas.clear()
        mDatas.addAll(datas)
        xRecyclerView.adapter?.notifyDataSetChanged()
    }

    override fun renderContactData(data: IMBeanContact) {
    }

    /**
     * 重置搜索状态
     */
    private fun resetSearchState() {
        // Leaves search multi-select and hands both delegates an empty id list, so no result row
        // stays checked.
        searchMultipleMode = false
        tv_choice.text = getString(R.string.im_multi_select)
        mSearchResultItem.setMultipleMode(searchMultipleMode, listOf())
        mSearchGroupResultItem.setMultipleMode(searchMultipleMode, listOf())
        searchRecyclerView.adapter?.notifyDataSetChanged()
    }

    // The value arrives already trimmed. A non-empty query starts an async search, and an empty
    // one tears the search view down and shows the conversation list again.
    private fun searchFriends(value: String) {
        LogUtils.i("searchFriends $value")
        mKeyWord = value
        if (mKeyWord.isNotEmpty()) {
            mSearchPresenter.search(mKeyWord, false)
        } else {
            mContacts.clear()
            mGroups.clear()
            mSearchData.clear()
            view_empty.gone()
            view_search_result.gone()
            searchRecyclerView.gone()
            resetSearchState()
            val selIds = getSelIds()
            // Re-syncs list checks with selections made during search. For example, a group
            // checked in the results shows as checked here once its identify is in mDataSel.
            mDatas.forEach { it.isCheck = selIds.contains(it.identify) }
            xRecyclerView.adapter?.notifyDataSetChanged()
            xRecyclerView.visible()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // ForwardingUtils is told the send was cancelled after the default back handling runs.
        ForwardingUtils.getInstance().onSendResultCancel()
    }

    // Clears every search section and shows only the empty view.
    override fun showEmpty(securityTip: SearchSecurityTip?) {
        mContacts.clear()
        mGroups.clear()
        mSearchData.clear()
        xRecyclerView.gone()
        searchRecyclerView.gone()
        searchRecyclerView.adapter?.notifyDataSetChanged()
        view_search_result.gone()
        view_empty.visible()
    }

    // Builds mSearchData in this order: secret conversations when kept, the security tip, the
    // contact label with up to three contacts plus an expand row, a separator, then the group
    // label with every group. Check marks come from the current selection.
    override fun showSearchResult(contacts: List<ContactEntity>, groups: List<IMBeanGroup>, conversations: List<IMBeanMessage>, securityTip: SearchSecurityTip?) {
        isExpand = false
        val selIds = getSelIds()
        mSearchResultItem.keyWord = SearchUtils.mKeyWord
        mSearchGroupResultItem.keyWord = SearchUtils.mKeyWord
        mSearchNormalKeyword = SearchUtils.mKeyWord
        mSearchResultItem.setMultipleMode(searchMultipleMode, selIds)
        mSearchGroupResultItem.setMultipleMode(searchMultipleMode, selIds)
        // A keyword that differs drops the secret conversations and clears
        // IMConfig.IS_PRIVATE_CONVERSATION. The same keyword keeps them, so they are rebuilt at
        // the front.
        if (mSearchSecrectKouling != mSearchNormalKeyword) {
            mSearchData.clear()
            mSecretConversations.clear()
            IMConfig.IS_PRIVATE_CONVERSATION = false
        } else {
            mSearchData.clear()
            addSecretConversation(mSecretConversations)
        }
        mContacts.clear()
        mGroups.clear()
        mConversations.clear()
        if (securityTip != null) {
            mSearchData.add(Item(securityTip, SEARCH_TIP))
        }
        mContacts.addAll(contacts)
        if (mContacts.size > 0) {
            mSearchData.add(labelContact)
        }
        LogUtil.d("搜索到的联系人个数为：${contacts.size}")
        // For example, 5 matches show 3 rows plus moreContact, while mContacts keeps all 5 for
        // expanding. Exactly 3 matches show all three with no expand row.
        if (contacts.size > 3) {
            contacts.take(3).forEach {
                mSearchData.add(Item(it, SEARCH_CONTACT).apply {
                    this.isCheck = selIds.contains(it.friendId)
                })
            }
            mSearchData.add(moreContact)
        } else {
            contacts.forEach {
                mSearchData.add(Item(it, SEARCH_CONTACT).apply {
                    this.isCheck = selIds.contains(it.friendId)
                })
            }
        }

        //群组相关**************************************************************************
        mGroups.addAll(groups)

        // The separator follows the contact section only when there were contacts.
        if (mContacts.isNotEmpty()) {
            mSearchData.add(space)
        }
        if (groups.size > 0) {
            mSearchData.add(labelGroup)
        }
        LogUtil.d("搜索到的群聊个数为：${groups.size}")
        groups.forEach {
            mSearchData.add(Item(it, SEARCH_GROUP).apply {
                isCheck = selIds.contains(it.id)
            })
        }
        // Swaps from the conversation list and the empty view to the result list.
        view_empty.gone()
        xRecyclerView.gone()
        view_search_result.visible()
        searchRecyclerView.visible()
        mSearchAllAdapter.notifyDataSetChanged()
    }



    // Each row is inserted at index 0 in reverse order. For two items c0 and c1 the list goes
    // [space], then [more, space], then [c1, more, space], then [c0, c1, more, space], and finally
    // [label, c0, c1, more, space].
    private fun addSecretConversation(conversations: List<IMBeanConversation>) {
        if (conversations.isNotEmpty()) {
            mSearchData.add(0, space)
            mSearchData.add(0, moreSecretConversation)
            for (index in conversations.size - 1 downTo 0) {
                mSearchData.add(0, Item(conversations[index], SEARCH_SECRET_CONVERSATION))
            }
            mSearchData.add(0, labelSecretConversation)
        }
    }

    override fun showSecretConversation(keyword: String, conversations: List<IMBeanConversation>) {
    }

    override fun initEventAndData() {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    // Every edit, including setText(""), lands here. The clear button shows only while there is
    // text, and whitespace-only input trims to empty and so returns to the conversation list.
    override fun afterTextChanged(s: Editable) {
        if (s.isEmpty()) {
            iv_clear.gone()
        } else {
            iv_clear.visible()
        }
        searchFriends(s.toString().trim())
    }
}
