/*
 * Shows the user's secret conversations in a RecyclerView and hands loading and removal to a
 * SecretConversationPresenter, which calls back into renderConversation and renderRemoveSuccess.
 * The ConversationAdapter shares the mDatas list and is wrapped in a HeaderAndFooterWrapper that
 * holds one header (a dismissible label tip) and one footer (a random tip plus a feature-intro
 * link). The list reloads on every resume, after a removal, and on EventBus refresh events while
 * the user is logged in. A long press opens a remove menu at the last touch point, which arrives
 * through EventTouch events. EventBus registration in initUI is paired with unregistration in
 * onDestroy.
 */
package com.jallalia.module.im.ui.secret

import android.graphics.Point
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.basic.bean.IMBeanConversation
import com.jallalia.im.basic.event.EventConversationRefresh
import com.jallalia.im.basic.event.EventRefreshSecret
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.bean.EventTouch
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.im.IMConfig
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.menu.FloatMenu
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.ConversationAdapter
import com.jallalia.module.im.presenter.SecretConversationContract
import com.jallalia.module.im.presenter.SecretConversationPresenter
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.utils.secret.SecretFriendCons
import com.jallalia.module.login.utils.ConfigManager
import com.jallalia.utlis.SPUtils
import com.tencent.mars.xlog.Mloger
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.random.Random
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * 秘密会话列表Fragment
 */
class SecretConversationFragment : BaseFragment(), SecretConversationContract.View {

    companion object {
        fun newInstance(): SecretConversationFragment {
            return SecretConversationFragment()
        }
    }

    /**
     * Set to true in onResume and to false in onPause, so it is true only while the fragment is
     * resumed.
     */
    var isResume = AtomicBoolean(false)
    /**
     * Time of the last accepted item tap, used to drop taps that come within 1000 ms of it.
     */
    private var mLastClickTime: Long = 0


    /**
     * The same list instance the adapter reads. renderConversation refills it in place rather than
     * replacing it.
     */
    private val mDatas = mutableListOf<IMBeanConversation>()
    /**
     * Last touch coordinates from EventTouch events, used as the anchor for the long-press menu.
     */
    private val mPoint = Point()

    private lateinit var mAdapter: ConversationAdapter

    lateinit var mSecretConversationPresenter: SecretConversationPresenter
    private lateinit var mHeaderAndFooterWrapper: HeaderAndFooterWrapper<IMBeanConversation>

    override fun getContentViewId(): Int {
        return R.layout.fragment_secret_conversation
    }

    override fun initUI() {
        super.initUI()
        EventBusUtils.register(this)
        mSecretConversationPresenter = SecretConversationPresenter()
        mSecretConversationPresenter.attachView(this)
        mSecretConversationPresenter.onCreated()

        // The stored flag becomes true only when the user closes the floating feedback guide, so
        // the guide is inflated until then.
        if (!SPUtils.get("guide_secret_feedback", false)) {
            initVS()
        }
    }

    private fun initVS() {
        // A ViewStub can be inflated only once, and this runs at most once per view because initUI
        // is its only caller.
        val vs = requireView().findViewById<ViewStub>(R.id.vs_float)
        val floatView = vs.inflate()

        val iv_close = floatView.findViewById<ImageView>(R.id.iv_close)
        val iv_feedback = floatView.findViewById<ImageView>(R.id.iv_feedback)

        // Persisting the flag keeps the guide from coming back on later launches. The host
        // activity is asked for its own feedback guide only when it is a
        // SecretConversationActivity.
        iv_close.setOnDebouncedClickListener {
            SPUtils.put("guide_secret_feedback", true)
            val parent = floatView.parent
            requireView().findViewById<FrameLayout>(R.id.fl_parent).removeView(floatView)
            (activity as? SecretConversationActivity)?.showFeedGuide()
        }

        iv_feedback.setOnDebouncedClickListener {
            requireActivity().startActivity<SecretFeedBackActivity>()
        }
    }

    override fun initEventAndData() {
        // mActivity and mDatas are passed so the adapter renders straight from the shared list.
        mAdapter = ConversationAdapter(mActivity, mDatas)
        mAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemLongClick(
                view: View,
                holder: RecyclerView.ViewHolder?,
                position: Int
            ): Boolean {
                val clItem = holder?.itemView?.findViewById<View>(R.id.cl_item)
                // Highlights the pressed row while the menu is open. The dismiss listener below
                // restores its normal background.
                clItem!!.setBackgroundResource(R.color.gray_e8)
                // Positions count the single header row, so position 1 maps to mDatas[0].
                val realPosition = position - 1
                val curConversation = mDatas[realPosition]

                val floatMenu = FloatMenu(mActivity)
                // The menu holds one item, so index 0 is removal. It asks for confirmation, then
                // passes the contact id to the presenter as a one-element list.
                floatMenu.setOnItemClickListener { v, position ->
                    when (position) {
                        0 -> {
                            ConfirmCancelDialog()
                                .setTitle(getString(R.string.string_remove_secret_conversation))
                                .setContent(getString(R.string.string_removed_secret_conversation_result))
                                .setConfirmListener {
                                    mSecretConversationPresenter.removeSecretConversation(
                                        listOf(curConversation.contactId)
                                    )
                                }
                                .show(activity!!.supportFragmentManager)
                        }
                    }
                }
                floatMenu.items(getString(R.string.im_remove_from_private_conversation))
                floatMenu.setOnDismissListener {
                    val clItem = holder?.itemView?.findViewById<View>(R.id.cl_item)
                    // Restores the background that matches the pinned state: the "top" drawable
                    // for pinned conversations and the normal one otherwise.
                    clItem!!.setBackgroundResource(
                        if (curConversation.top.toBoolean())
                            R.drawable.ripple_white_top
                        else R.drawable.ripple_white_normal
                    )
                }
                // Opens at the last recorded touch point, which is (0,0) if no EventTouch has
                // arrived yet.
                floatMenu.show(mPoint)
                return true
            }

            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                // Example: taps at 0 ms and 600 ms open one chat, because the second is within
                // 1000 ms. A tap at 1200 ms is accepted.
                if (System.currentTimeMillis() - mLastClickTime < 1000) {
                    return
                }
                mLastClickTime = System.currentTimeMillis()

                val realPosition = position - 1
                val curConversation = mDatas[realPosition]

                // Opens the chat by contact id and conversation type.
                ChatActivity.go(mActivity, curConversation.contactId, curConversation.type)
            }
        })
        // The wrapper must exist before initHeader and initFooter add to it. It is the adapter set
        // on the RecyclerView, so change notifications go through it.
        mHeaderAndFooterWrapper = HeaderAndFooterWrapper(mAdapter)
        initHeader()
        initFooter()
        requireView().findViewById<RecyclerView>(R.id.rv_secret_conversation)
            .adapter = mHeaderAndFooterWrapper
    }

    /**
     * Clears and refills the shared list, then notifies the wrapper so the header and footer
     * offsets stay right. An empty result switches the activity to navigation state 1, otherwise
     * it shows the has-friend tips.
     */
    override fun renderConversation(lConversations: List<IMBeanConversation>) {
        mDatas.clear()
        mDatas.addAll(lConversations)
        mHeaderAndFooterWrapper.notifyDataSetChanged()
        (activity as? SecretConversationActivity)?.let {
            if (lConversations.isEmpty()) {
                it.viewNavigation(1)
            } else {
                it.showHasFriendTips()
            }
        }
    }

    /**
     * Reloads the full list from the presenter instead of dropping the removed ids locally.
     */
    override fun renderRemoveSuccess(ids: List<Long>) {
        super.renderRemoveSuccess(ids)
        mSecretConversationPresenter.getConversation()
    }

    /**
     * Unregisters the EventBus subscriber registered in initUI and releases the presenter.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
        mSecretConversationPresenter.destroy()
    }

    override fun onStart() {
        super.onStart()
        Mloger.d("私密 onStart")
        // Global flag that is true only between onStart and onStop, read elsewhere through
        // IMConfig.
        IMConfig.IS_VISIBLE_PRIVATE_CONVERSATION_VIEW = true
    }

    override fun onStop() {
        super.onStop()
        Mloger.d("私密 onStop")
        IMConfig.IS_VISIBLE_PRIVATE_CONVERSATION_VIEW = false
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (view == null || !isAdded) {
            return
        }
        isResume.get()
    }

    override fun onPause() {
        super.onPause()
        isResume.set(false)
    }

    override fun onResume() {
        super.onResume()
        isResume.set(true)
        // Reloads the list every time the fragment resumes, including on first display.
        mSecretConversationPresenter.getConversation()
    }

    /**
     * Runs on the main thread and only stores coordinates, so the menu opens wherever the most
     * recent touch was posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(et: EventTouch) {
        mPoint.x = et.x
        mPoint.y = et.y
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventConversationRefresh) {
        Mloger.e("刷新 私密会话  EventConversationRefresh")
        if (UserInfoUtils.getInstance().isLogin()) {
            mSecretConversationPresenter.getConversation()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventRefreshSecret) {
        // Unlike the general refresh, this one is skipped while the fragment is hidden.
        if (UserInfoUtils.getInstance().isLogin() && !isHidden) {
            mSecretConversationPresenter.getConversation()
        }
    }

    private fun initHeader() {
        val headerView = LayoutInflater.from(this.context).inflate(
            R.layout.header_secret_conversation_label,
            requireView().findViewById(R.id.rv_secret_conversation),
            false
        )
        val ivTipClose = headerView.findViewById<ImageView>(R.id.iv_tip_close)

        // Once the tip has been dismissed, the header is collapsed to zero height instead of being
        // left out. It therefore always takes wrapper position 0, which keeps the position - 1
        // mapping valid. Layout params can be null, and then nothing changes.
        if (!SecretFriendCons.isFirstGuideLabelPrivateConversation()) {
            val layoutParams = headerView.layoutParams
            layoutParams?.let {
                it.height = 0
                headerView.layoutParams = it
            }
        }

        // Closing the tip stores that it has been seen and collapses the header at once, without
        // rebuilding the adapter.
        ivTipClose.setOnClickListener {
            SecretFriendCons.setFirstGuideLabelPrivateConversation(false)
            val layoutParams = headerView.layoutParams
            layoutParams?.let {
                it.height = 0
                headerView.layoutParams = it
            }
        }

        mHeaderAndFooterWrapper.run {
            addHeaderView(headerView)
        }
    }

    /**
     * 底部View
     */
    private fun initFooter() {
        val footView = LayoutInflater.from(this.context).inflate(
            R.layout.footer_secret_conversation_tips,
            requireView().findViewById(R.id.rv_secret_conversation),
            false
        )

        val tvFunctionIntro = footView.findViewById<TextView>(R.id.tv_function_intro)
        val tvFunctionTips = footView.findViewById<TextView>(R.id.tv_function_tips)
        // nextInt(3) returns 0, 1 or 2, so one of three tips is picked each time the footer is
        // built. The else branch covers 2.
        val randomInt = Random.nextInt(3)
        val tips = when (randomInt) {
            0 -> getString(R.string.string_secrect_conversation_tips0)
            1 -> getString(R.string.string_secrect_conversation_tips1)
            else -> getString(R.string.string_secrect_conversation_tips2)
        }

        tvFunctionTips.text = tips

        tvFunctionIntro.setOnClickListener {
            // The description is read at tap time. When it is null or empty, the tap does nothing.
            val privateConversationDescription =
                ConfigManager.getInstance().getPrivateConversationDescription()
            if (!TextUtils.isEmpty(privateConversationDescription)) {
                AroUtils.goProblemDetailActivity(
                    getString(R.string.im_feature_intro),
                    privateConversationDescription!!
                )
            }
        }

        mHeaderAndFooterWrapper.run {
            addFootView(footView)
        }
    }
}
