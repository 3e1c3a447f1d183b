package com.jallalia.module.im.ui.chat

import android.util.Log
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.IMBeanConversation
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.event.EventChatNumChange
import com.jallalia.im.basic.event.EventConversationDataChanged
import com.jallalia.im.basic.event.EventConversationRefresh
import com.jallalia.im.basic.event.EventConversationRes
import com.jallalia.im.basic.event.EventGetOffline
import com.jallalia.im.basic.event.EventReceiveCustomerSevMsg
import com.jallalia.im.basic.event.EventUserOnlineRefresh
import com.jallalia.im.basic.event.EventWebLogin
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseMVPFragment
import com.jallalia.lib.bean.EventDoubleClick
import com.jallalia.lib.bean.EventTouch
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setLoadingListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.im.IMConfig
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.IMManager
import com.jallalia.lib.im.UserOnlineManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.ImOfflineApi
import com.jallalia.lib.im.offline.IMOfflineTimerUtils
import com.jallalia.lib.im.utils.offical.FileAccount
import com.jallalia.lib.im.utils.offical.FuliAccount
import com.jallalia.lib.im.utils.offical.KefuAccount
import com.jallalia.lib.im.utils.offical.SaveMoneyAccount
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.lib.im.websocket.mo.EventConnect
import com.jallalia.lib.im.websocket.reconnect.ReConnectManager
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSConnect
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.PermissionHelper
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.lib.utlis.UMengUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.menu.FloatMenu
import com.jallalia.lib.widget.menu.MenuItem
import com.jallalia.lib.widget.popup.EasyPopup
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.ConversationAdapter
import com.jallalia.module.im.model.NorConversation
import com.jallalia.module.im.presenter.ConversationContract2
import com.jallalia.module.im.presenter.ConversationPresenter2
import com.jallalia.module.im.presenter.SecretConversationContract
import com.jallalia.module.im.presenter.SecretConversationPresenter
import com.jallalia.module.im.ui.group.member.CreateGroupActivity
import com.jallalia.module.im.ui.service.CustomerServiceChatActivity
import com.jallalia.module.im.utils.kouling.KoulingChecker
import com.jallalia.module.setting.utils.NotificationUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.activity_chat_history.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

@RequiresPresenter(ConversationPresenter2::class)
class ConversationFragment : BaseMVPFragment<ConversationPresenter2>(),
    ConversationContract2.View, SecretConversationContract.View {

    private var isResume = false
    private var isStart = false
    private var isUserVisible = false
    private var lastClickTime = 0L

    var mUnReadList = arrayListOf<Int>()
    var mUnNotList = arrayListOf<Int>()
    var mDatas = mutableListOf<IMBeanConversation>()
    var groupIds = mutableListOf<Long>()
    private var mLoadViewHelper: LoadViewHelper? = null

    var mUnIndex = -1
    private var mAdapter: ConversationAdapter? = null
    private val point = Point()
    var headWebLogin: View? = null
    private var llOpenPush: LinearLayout? = null
    private var tvOpenPush: TextView? = null
    private var ivClosePush: ImageView? = null
    var groupOfflineMonitoringJob: Job? = null
    private var tvConnect: TextView? = null
    private var mAtBadge: Badge? = null
    private var mCirclePop: EasyPopup? = null
    private var periodicTaskJob: Job? = null
    private fun isFirstUsePrivateConversation(): Boolean =
        SPUtils.get("secret_conversation", "first_use_private_conversation", true)

    private fun setFirstUsePrivateConversation(value: Boolean) {
        SPUtils.put("secret_conversation", "first_use_private_conversation", value)
    }

    private var mSecretConversationPresenter: SecretConversationPresenter? = null

    override fun getContentViewId(): Int = R.layout.activity_chat_history

    override fun obtainLifeOwner() = this

    override fun initEventAndData() {

    }

    override fun refreshAddFriendItemStatus(show: Boolean) {

    }

    override fun initUI() {
        getString(R.string.refreshing)
        mSecretConversationPresenter = SecretConversationPresenter()
        mSecretConversationPresenter?.attachView(this)
        mSecretConversationPresenter?.onCreated()
        cusActionBar?.setImmersionBar(this)
        iv_bar_more?.setOnClickListener {
            UMengUtils.onEventConversationAdd()
            if (mCirclePop == null || activity != null) {
                mCirclePop =
                    EasyPopup(activity).setContentView(
                        R.layout.popup_friends,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                        .setFocusAndOutsideEnable(true)
                        .setBackgroundDimEnable(true)
                        .setAnimationStyle(R.style.EnlargeAnimation)
                        .setDimValue(0f)
                        .createPopup()
                (mCirclePop?.getView(R.id.tv_add) as TextView?)?.apply {
                    text = StringUtils.getString(R.string.bar_title_add_friend)
                    setOnClickListener {
                        UMengUtils.onEventConversationProject(0)
                        AroUtils.goAddFriendActivity()
                        mCirclePop?.dismiss()
                    }
                }
                (mCirclePop?.getView(R.id.tv_group) as TextView?)?.apply {
                    text = StringUtils.getString(R.string.im_create_group_with_friend)
                    setOnClickListener {
                        UMengUtils.onEventConversationProject(1)
                        if (ProhibitionUtils.getProhibition()) {
                            mCirclePop?.dismiss()
                            return@setOnClickListener
                        }
                        CreateGroupActivity.go(requireContext())
                        mCirclePop?.dismiss()
                    }
                }
                (mCirclePop?.getView(R.id.tv_scan) as TextView?)?.apply {
                    text = StringUtils.getString(R.string.im_scan_qr)
                    setOnClickListener {
                        UMengUtils.onEventConversationProject(2)
                        PermissionHelper.requestQrCodeCameraPermission {
                            AroUtils.goScanActivity()
                        }
                        mCirclePop?.dismiss()
                    }
                }
            }
            if (isAdded && isUserVisible) {
                // show below the anchor, aligned to its right edge
                mCirclePop?.showAtAnchorView(it, 2, 4)
            }
        }
        iv_bar_search?.setOnClickListener {
            UMengUtils.onEventSearchEntrance(0)
            AnkoInternals.internalStartActivity(
                requireActivity(),
                SearchActivity::class.java,
                arrayOf("extraType" to "Message")
            )
        }
        xRecyclerView?.layoutManager = LinearLayoutManager(mActivity)
        xRecyclerView?.setLoadingMoreEnabled(false)
        headWebLogin =
            LayoutInflater.from(mActivity).inflate(R.layout.web_login_layout, xRecyclerView, false)
        tvConnect = headWebLogin?.findViewById(R.id.tv_connect)
        headWebLogin?.findViewById<LinearLayout>(R.id.llt_web_login)?.setOnClickListener {
            AroUtils.goLoginActivityByWeb("", 2)
        }
        tvConnect?.setOnClickListener {
            AnkoInternals.internalStartActivity(
                requireActivity(),
                NetErroActivity::class.java,
                emptyArray()
            )
        }
        xRecyclerView?.addHeaderView(headWebLogin)
        mAdapter = ConversationAdapter(mActivity, mDatas)
        mAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                if (System.currentTimeMillis() - lastClickTime < 1000) return
                lastClickTime = System.currentTimeMillis()
                val index = position - 2
                if (index < 0) {
                    return
                }
                if (mDatas[index].type == IMConversationType.Group) {
                    UMengUtils.onEventConversationType()
                } else {
                    val itemType = when (mDatas[index].contactId) {
                        FileAccount.officalId -> 1
                        SystemNotificationAccount.officalId -> 2
                        SaveMoneyAccount.officalId -> 3
                        FuliAccount.officalId -> 4
                        KefuAccount.officalId -> 5
                        else -> 0 // 添加一个默认值以处理未涵盖的情况
                    }
                    UMengUtils.onEventConversationType(itemType)
                }
                val item = mDatas[index]

                // 检查是否是群组消息
                if (item.type == IMConversationType.Group) {
                    IMGroupManager.getInstance().checkUserIsGroup(item.contactId, object : IMDataCallBack<Boolean> {
                        override fun callBack(data: Boolean, pType: Int, pCode: Int, emessage: String?) {
                            goChatActivity(item)
                        }
                    })
                } else {

                    if (item.contactId == KefuAccount.officalId) {
                        context?.let {
                            AnkoInternals.internalStartActivity(
                                it,
                                CustomerServiceChatActivity::class.java,
                                emptyArray()
                            )
                        }
                    } else {
                        goChatActivity(item)
                    }
                }
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                val index = position - 1
                var dataIndex = position - 2
                if (dataIndex < 0) {
                    return false
                }
                (holder?.itemView?.findViewById<View>(R.id.cl_item) as View).setBackgroundResource(R.color.gray_e8)
                val conversation = NorConversation(mDatas[dataIndex])
                val menu = FloatMenu(mActivity)
                val items = mutableListOf<MenuItem>()
                if (conversation.model.type != IMConversationType.CreateGroup &&
                    conversation.model.type != IMConversationType.Friend
                ) {
                    items.add(MenuItem().apply { item = activity?.run { if (conversation.unReadNum == 0) getString(R.string.im_mark_as_unread) else getString(R.string.im_mark_as_read) } })
                    items.add(MenuItem().apply { item = activity?.run { if (conversation.isTop!!) getString(R.string.im_mark_cancel_top) else getString(R.string.im_stick_chat) } })
                    items.add(MenuItem().apply { item = activity?.run { getString(R.string.im_del_chat) } })
                } else {
                    items.add(MenuItem().apply { item = activity?.run { getString(R.string.txt_del) } })
                }
                menu.setOnItemClickListener { _, position2 ->
                    when (items[position2].item) {
                        activity?.getString(R.string.im_mark_as_unread),
                        activity?.getString(R.string.im_mark_as_read) -> {
                            conversation.markUnReadStatus()

                            mAdapter?.notifyItemChanged(index + 1)
                            setUnReadData()
                        }
                        activity?.getString(R.string.im_mark_cancel_top), activity?.getString(R.string.im_stick_chat) -> {
                            conversation.isTop = !conversation.isTop!!
                            menu.dismiss()
                            setUnReadData()
                        }
                        else -> {
                            presenter.delConversation(conversation.identify, conversation.type)
                            presenter.getConversation()

                            menu.dismiss()
                            setUnReadData()
                        }
                    }
                }
                DensityUtil.dp2px(mActivity, 120).let { it ->
                    menu.items(items, it)
                }
                menu.setOnDismissListener {
                    (holder?.itemView?.findViewById<View>(R.id.cl_item) as View)
                        .setBackgroundResource(if (conversation.isTop!!) R.drawable.ripple_white_top else R.drawable.ripple_white_normal)
                }
                menu.show(point)
                return true
            }
        })
        xRecyclerView?.adapter = mAdapter
        xRecyclerView?.setLoadingListener({ }) {
            ReConnectManager.getInstance().plumpConnect()
            presenter.getConversation()
            UserInfoUtils.getInstance().refreshHttpUserInfo { }
        }
        mLoadViewHelper = LoadViewHelper(xRecyclerView)
        mLoadViewHelper?.showLoading()
        mLoadViewHelper?.setEmptyVewRes(R.layout.view_msg_empty)
        UserInfoUtils.getInstance().privilegeObserve(this) {
            mAdapter?.notifyDataSetChanged()
        }

        // 啟動監控
        startMonitoringGroupOfflineStatus()
    }

    private fun addToSecretConversation(friendId: Long) {
        mSecretConversationPresenter?.addSecretConversation(listOf(friendId))
    }

    fun goChatActivity(item: IMBeanConversation) {
        ChatActivity.go(mActivity, item.contactId, item.type)
    }

    override fun onStart() {
        super.onStart()
        EventBusUtils.register(this)
        if (UserInfoUtils.getInstance().isLogin) {
            isStart = true
            setConversationVisibe()
            setConnectStatus()
            setWebLoginStatus()
            checkPushPermission()
            IMConfig.IS_SHOW_DIALOG_AFTER_PRIVATE_KOULING_SET?.let {
                showPrivateConversationDialog(it)
                IMConfig.IS_SHOW_DIALOG_AFTER_PRIVATE_KOULING_SET = null
            }
        }
    }

    private fun getClosePushTips(): Boolean {
        return SPUtils.get("push_tips_close", false)
    }

    private fun setClosePushTips(value: Boolean) {
        SPUtils.put("push_tips_close", value)
    }

    fun checkPushPermission() {
        llOpenPush = headWebLogin?.findViewById(R.id.ll_open_push)
        tvOpenPush = headWebLogin?.findViewById(R.id.tv_open_push)
        ivClosePush = headWebLogin?.findViewById(R.id.iv_close_tip)
        if (!NotificationUtils.isOpenNotification(mActivity) && !getClosePushTips()) {
            llOpenPush?.visible()
        } else {
            llOpenPush?.gone()
            return
        }
        tvOpenPush?.setOnClickListener {
            NotificationUtils.startNotificationSetting(mActivity) {
                checkPushPermission()
            }
        }
        ivClosePush?.setOnClickListener {
            setClosePushTips(true)
            llOpenPush?.gone()
        }


    }

    override fun onResume() {
        super.onResume()
        isResume = true
        if (UserInfoUtils.getInstance().isLogin) {
            KoulingChecker.checkKeyword(mActivity)
            presenter.getConversation()
        }
        if (isUserVisible) {
            UMengUtils.pageStart(6)
        }
        // 在这里启动任务
        startPeriodicOverviewCheck()

    }


    override fun onPause() {
        if (isUserVisible && isResume) {
            UMengUtils.pageEnd(6)
        }
        isResume = false

        periodicTaskJob?.cancel()


        super.onPause()
    }

    private fun setConversationVisibe() {
        IMConfig.ISCONVERSATION = isStart && isUserVisible
    }

    override fun onStop() {
        super.onStop()
        EventBusUtils.unregister(this)
        isStart = false
        setConversationVisibe()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        view?.let {
            if (isVisibleToUser && isResume) {
                UMengUtils.pageStart(6)
            } else if (isUserVisible && isResume) {
                UMengUtils.pageEnd(6)
            }
        }
        isUserVisible = isVisibleToUser
        setConversationVisibe()
        if (!isUserVisible && mCirclePop?.isShowing == true) {
            mCirclePop?.dismiss()
        }
    }

    override fun renderConversationList(datas: List<IMBeanConversation>) {
        mDatas.clear()
        mDatas.addAll(datas)
        Mloger.d("size:${mAdapter?.datas?.size}" + "  mDatas:" + "${mDatas.size}")
        mAdapter?.notifyDataSetChanged()
        xRecyclerView?.refreshComplete()
        for (conversation in datas) {
            if (conversation.top.toBoolean()) {
                break
            }
        }
        if (datas.isEmpty()) {
            mLoadViewHelper?.showEmpty()
        } else {
            mLoadViewHelper?.restore()
        }
        setUnReadData()
        UserOnlineManager.fetchOnlineFriends(null)
    }

    private fun showPrivateConversationDialog(friendId: Long?) {
        ConfirmCancelDialog()
            .setLayoutToBottom(true)
            .setTitle(StringUtils.getString(R.string.string_set_private_conversation))
            .setContent(StringUtils.getString(R.string.im_set_as_private_conversation_desc))
            .setCancel(StringUtils.getString(R.string.txt_cancel))
            .setConfirm(StringUtils.getString(R.string.txt_ok))
            .setConfirmTimer(if (isFirstUsePrivateConversation()) 5000L else 0L)
            .setConfirmListener {
                friendId?.let { id ->
                    addToSecretConversation(id)
                }
            }.show(mActivity)
        setFirstUsePrivateConversation(false)

    }

    private fun setWebLoginStatus() {
        if (IMManager.getInstance().isWebLogin) {
            headWebLogin?.findViewById<LinearLayout>(R.id.llt_web_login)?.visible()
        } else {
            headWebLogin?.findViewById<LinearLayout>(R.id.llt_web_login)?.gone()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventWebLogin) {
        setWebLoginStatus()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventConnect) {
        setConnectStatus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventGetOffline) {
        setConnectStatus()
    }



    private fun setConnectStatus() {
        when (IMWebSocket.getInstance().authStatus) {
            WSConnect.SUSS -> {
                if (IMManager.getInstance().isGetOfflineData) {
                    tv_bar_title?.text = getString(R.string.im_msg_receiving)

                } else {
                    tv_bar_title?.text = getString(R.string.im_msg)
                    if (mAdapter == null || mAdapter?.itemCount == 0) {
                        Mloger.d(" 列表异常,刷新下   ${mAdapter?.itemCount}   ${mLoadViewHelper?.isShowNormal}")
                        getConversation()
                    }
                }
                tvConnect?.visibility = View.GONE
            }
            WSConnect.FAIL -> {
                //未连接
                cusActionBar.postDelayed(
                    {
                        if (IMWebSocket.getInstance().authStatus == WSConnect.FAIL && isAdded) {
                            tv_bar_title?.text = getString(R.string.im_not_connected)
                            tvConnect?.visibility = View.VISIBLE
                        }
                    },
                    3000
                )
            }
            WSConnect.ING -> {
                cusActionBar?.postDelayed(
                    {
                        if (IMWebSocket.getInstance().authStatus == WSConnect.ING && isAdded) {
                            tv_bar_title?.text = getString(R.string.im_conncting)
                            tvConnect?.visibility = View.GONE
                        }
                    },
                    3000
                )
            }
            else -> {
            }
        }
    }


    private fun startMonitoringGroupOfflineStatus() {
        // 啟動協程 Job
        groupOfflineMonitoringJob?.cancel()
        groupOfflineMonitoringJob = viewLifecycleOwner.lifecycleScope.launch {
            Log.d("OfflineMonitor", "開始監控群組離線訊息狀態...")
            // 監控 Flow 的狀態
            flow {
                emit(IMManager.getInstance().isGetOfflineData)
            }
                .collect { setConnectStatus() }
        }
    }


    override fun onDestroyView() {
        Log.d("OfflineMonitor", "onDestroyView: 監控任務已隨生命週期自動取消。")
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventConversationRefresh) {
        Mloger.e("刷新   EventConversationRefresh")
        if (UserInfoUtils.getInstance().isLogin) {
            presenter.getConversation()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventConversationDataChanged) {
        if (UserInfoUtils.getInstance().isLogin) {
            mAdapter?.notifyDataSetChanged()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventReceiveCustomerSevMsg) {
        if (UserInfoUtils.getInstance().isLogin) {
            presenter.getConversation()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventConversationRes) {
        Mloger.e("刷新   EventConversationRes")
        if (UserInfoUtils.getInstance().isLogin) {
            presenter.getConversation()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventTouch) {
        point.x = event.x
        point.y = event.y
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(updateOnlineUser: EventUserOnlineRefresh) {
        if (UserInfoUtils.getInstance().isLogin) {
            mAdapter?.notifyDataSetChanged()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventDoubleClick) {
        if (mUnReadList.size > 0) {
            mUnIndex = mUnReadList.find {
                it > mUnIndex
            } ?: 0
        } else if (mUnNotList.size > 0) {
            mUnIndex = mUnNotList.find {
                it > mUnIndex
            } ?: 0
        } else {
            mUnIndex = -1
        }
        setRecyScroll(mUnIndex + 2)
    }

    private fun setRecyScroll(position: Int) {
        xRecyclerView?.scrollToPosition(position)
        (xRecyclerView?.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
    }

    private fun setUnReadData() {
        mLaunchJob(mMain) {
            mUnReadList.clear()
            mUnNotList.clear()
            mDatas.forEachIndexed { index, t ->
                if (t.unReadCount != 0 && !t.notice.toBoolean()) {
                    mUnReadList.add(index)
                } else if (t.unReadCount != 0 && t.notice.toBoolean()) {
                    mUnNotList.add(index)
                }
            }
        }
    }

    // region Secret Conversation
    override fun renderAddSuccess(ids: List<Long>) {
        ToastUtil.showShort(getString(R.string.string_private_conversation_add_success))
        presenter.getConversation()
    }

    override fun onDestroy() {
        super.onDestroy()
        mSecretConversationPresenter?.onDestroy()
    }
    // endregion

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventChatNumChange) {
        Mloger.e("--------------containAtMessage==>${event.containAtMessage}")
        mLaunchJob(mMain) {
            mDelay(500L)
            val datas = IMManagerExt.getInstance()
                .imAtMessageExt
                .getAllAt()
            if (datas.isNotEmpty()) {
                if (mAtBadge == null) {
                    mAtBadge = QBadgeView(mActivity).bindTarget(fl_at_me).setBadgeBackground(
                        ContextCompat.getDrawable(mActivity, R.drawable.rect_red_fb5858)
                    )
                        .setBadgePadding(3.5f, true)
                        .setGravityOffset(0f, 0f, true)
                        .setShowShadow(false)
                }
                mAtBadge?.setBadgeNumber(-1)
            } else {
                mAtBadge?.setBadgeNumber(0)
            }
        }
    }


    fun getConversation() {
        if (presenter.view == null) presenter.attachView(this)
        presenter.getConversation()
    }

    override fun refreshConversation() {
        getConversation()
    }

    private fun startPeriodicOverviewCheck() {
        // 确保只启动一次
        if (periodicTaskJob?.isActive == true) return

        periodicTaskJob = lifecycleScope.launch {
            while (true) {
                try {
                    Log.i("OverviewChecker", "Starting")
                    if (!IMManager.getInstance().isGetOfflineData) {
                        ImOfflineApi.getInstance(
                        ).conversationsApp(
                            IMOfflineTimerUtils.getLastOfflineTime()
                        )
                            .setOnSuss_2 { _, _ ->
                                getConversation()
                            }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()

                }
                // 延迟15秒
                delay(15000L)
            }
        }
    }
}
