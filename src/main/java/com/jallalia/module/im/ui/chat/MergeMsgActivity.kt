/*
 * Shows a merged chat record that another message carries, and lets the user forward the whole
 * record to a friend. go puts the message id, the MsgMerge body and the destroy value into the
 * intent. initEventAndData reads them, asks the presenter to fetch the records from the body's url
 * and builds the adapter. The presenter answers through renderRequestMergeMessageSuccess or
 * renderRequestMergeMessageFail. The screen is registered on the event bus from initEventAndData
 * until onDestroy, so that a recall of the same message can close it.
 */
package com.jallalia.module.im.ui.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgMerge
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.event.EventWithdrawMerge
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraTime
import com.jallalia.lib.extend.setExtConvertListener
import com.jallalia.lib.extend.setExtraData
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraTime
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.MergeMsgAdapter
import com.jallalia.module.im.model.mergemsg.AbsractMergeMessage
import com.jallalia.module.im.presenter.MergeMsgContract
import com.jallalia.module.im.presenter.MergeMsgPresenter
import com.jallalia.module.im.utils.ForwardingUtils

import kotlinx.android.synthetic.main.activity_merge_msg.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * describe :聊天记录界面
 */
@RequiresPresenter(MergeMsgPresenter::class)
class MergeMsgActivity : BaseMVPActivity<MergeMsgPresenter>(), MergeMsgContract.View {

    private lateinit var mAdapter: MergeMsgAdapter
    private lateinit var mLoadViewHelper: LoadViewHelper
    private var mMergeBody: MsgMerge? = null
    private var mDatas: MutableList<AbsractMergeMessage> = ArrayList()
    /**
     * Id of the message that holds this record; onMessageEvent compares recalled ids against it.
     */
    private var messageId: Long? = null
    /**
     * Any nonzero value blocks forwarding from the more menu and is also passed to the adapter.
     */
    var destroy: Int = 0

    companion object {
        fun go(context: Context, mergeConent: MsgMerge, messageId: Long, destroy: Int) {
            val intent = Intent(context, MergeMsgActivity::class.java)
            intent.setExtraId(messageId)
            intent.setExtraData(mergeConent)
            intent.setExtraTime(destroy)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        initTheme()
        super.onCreate(savedInstanceState)
    }

    override fun renderRequestMergeMessageSuccess(date: String, msg: List<AbsractMergeMessage>) {
        // Messages are appended, not replaced, and the date text comes from the presenter along
        // with them.
        mLoadViewHelper.restore()
        mDatas.addAll(msg)
        mAdapter.notifyDataSetChanged()
        tv_date.text = date
    }

    override fun renderRequestMergeMessageFail() {
        // The retry action only runs when a body is present; it shows loading again and requests
        // the same url, and the outcome comes back through these two render methods.
        mLoadViewHelper.showNetWorkError { _ ->
            mMergeBody?.let {
                mLoadViewHelper.showLoading()
                presenter.requestMergeMessages(it.url)
            }
        }
    }

    override fun getContentViewId(): Int = R.layout.activity_merge_msg

    override fun initEventAndData() {
        EventBusUtils.register(this)
        mLoadViewHelper = LoadViewHelper(xRecyclerView)
        // These hard casts throw if the screen was started without the extras that go sets.
        destroy = intent.getExtraTime() as Int
        messageId = intent.getExtraId() as Long
        mMergeBody = intent.getExtraData() as MsgMerge
        mMergeBody?.let {
            cusActionBar.setTitleText(it.title)
            // An empty url sends no request and shows no loading view, so the list stays empty.
            if (!TextUtils.isEmpty(it.url)) {
                mLoadViewHelper.showLoading()
                presenter.requestMergeMessages(it.url)
            }
            cusActionBar.more.setOnClickListener {
                // Opens a bottom dialog that hides the merge option and turns tv_one_by_one into a
                // send-to-friend action.
                NiceDialog.init()
                        .setLayoutId(R.layout.dialog_forward_layout)
                        .setExtConvertListener { holder, dialog ->
                            holder.setVisibility(R.id.tv_merge, View.GONE)
                            holder.setText(R.id.tv_one_by_one, getString(R.string.im_send_to_friend))
                            holder.setOnClickListener(R.id.tv_one_by_one, {
                                // With a nonzero destroy value the user only sees a toast, and
                                // nothing is forwarded.
                                if (destroy != 0) {
                                    ToastUtil.showShort(getString(R.string.im_not_support_on_timed_clean_mode))
                                    dialog.dismiss()
                                } else {
                                    forwarMsg()
                                    dialog.dismiss()
                                }
                            })
                            holder.setOnClickListener(R.id.tv_cancel, { dialog.dismiss() })
                        }
                        .setShowBottom(true)
                        .show(this)
            }
        }
        // messageId was set a few lines above, so the non-null assertion holds here.
        mAdapter = MergeMsgAdapter(this, mDatas, messageId!!, destroy)
        xRecyclerView.adapter = mAdapter
    }

    /**
     * Runs on the main thread. It reacts only when the recalled id equals this screen's messageId,
     * and the dialog cannot be dismissed by tapping outside it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventWithdrawMerge) {
        val messageId = event.messageId
        if (this.messageId != null && this.messageId == messageId) {
            ConfirmDialog().setTitle(getString(R.string.msg_has_recalled))
                    .setConfirm(getString(R.string.im_i_konw))
                    .setConfirmListener {
                        //关闭聊天记录界面
                        AppManager.getInstance().finishFinishActivity(MergeMsgActivity::class.java)
                    }
                    .setOutCancel(false)
                    .show(this)
        }
    }

    /**
     * Builds a new self-sent Merge message whose text is the JSON of mMergeBody, timestamped now.
     * It is reachable only from the dialog set up inside mMergeBody?.let, so the assertion holds
     * there.
     */
    fun forwarMsg() {
        val msg = IMBeanMessage(
            contentType = IMElemType.Merge,
            msg = JsonUtils.getJsonStr(mMergeBody!!),
            isSelf = true,
            msgChildType = IMElemType.TextNew,
            createTime = System.currentTimeMillis()
        )
        // The message is recorded before the picker opens, so the chosen recent chat can send it.
        ForwardingUtils.getInstance().recordMsg(msg)
        ForwardingUtils.getInstance().goSelectSendRecentActivity(mActivity)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initEventAndData, so the event bus stops delivering to a
        // destroyed screen.
        EventBusUtils.unregister(this)
    }
}
