/*
 * Lets the user pick one price tier for a knowledge group and create the group. At startup it
 * shows a loading view and asks the view model for the tiers. The observer fills the shared `data`
 * list, selects the first tier and shows the tips text. The adapter's click handler keeps exactly
 * one tier selected. The create button needs the agreement box checked, shows a progress dialog
 * and sends the selected tier's id. A failure reloads the tiers and reports the error by code; a
 * success opens the group chat and closes this screen.
 */
package com.jallalia.module.im.ui.group

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.BeanGroupKnowledgePrice
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.viewmodel.GroupKnowledgeState
import com.jallalia.module.im.viewmodel.GroupKnowledgeViewModel
import com.jallalia.utlis.ToastUtil
import org.jetbrains.anko.internals.AnkoInternals

class CreateGroupKnowledgeActivity : BaseActivity() {

    companion object {
        /**
         * Opens the screen only when `isRealAuthDialog()` returns true; otherwise the call does
         * nothing.
         */
        fun go(context: Context) {
            if (UserInfoUtils.getInstance().isRealAuthDialog()) {
                AnkoInternals.internalStartActivity(context, CreateGroupKnowledgeActivity::class.java, emptyArray())
            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_create_group_knowledge
    }

    private val viewModel by viewModels<GroupKnowledgeViewModel>()

    /**
     * The adapter holds this same list, so the observer and click handler change it in place and
     * then call `notifyDataSetChanged`. The `isSelect` flags on its items are the only record of
     * the chosen tier.
     */
    private val data = mutableListOf<BeanGroupKnowledgePrice>()

    private var loadViewHelper: LoadViewHelper? = null

    override fun initUI() {
        // Shows four price tiers per row.
        findViewById<RecyclerView>(R.id.rvPrice).layoutManager = GridLayoutManager(mActivity, 4)
        findViewById<RecyclerView>(R.id.rvPrice).adapter =
            object : CommonAdapter<BeanGroupKnowledgePrice>(mActivity, R.layout.item_create_group_knowledge_price, data) {
                override fun convert(holder: ViewHolder, t: BeanGroupKnowledgePrice, position: Int) {
                    SpanUtils.with(holder.getView(R.id.tvPrice) as TextView)
                        .append("¥")
                            .setFontSize(14, true)
                            .append("${t.price}")
                            .setFontSize(24, true)
                            .create()
                    val clPrice = holder.getView<View>(R.id.clPrice)
                    clPrice.setBackgroundResource(when (t.isSelect) {
                        true -> {
                            R.drawable.rect_green_green_5dp
                        }
                        else -> {
                            R.drawable.rect_white_gray_eeeeef_5dp
                        }
                    })
                    // Tapping the selected tier does nothing. Tapping another tier clears every
                    // flag and then flips this one from false to true. For example, tapping the
                    // third of four tiers leaves only index 2 selected.
                    clPrice.setOnClickListener {
                        if (t.isSelect) {
                            return@setOnClickListener
                        }
                        data.forEach {
                            it.isSelect = false
                        }
                        t.isSelect = !t.isSelect
                        notifyDataSetChanged()
                    }
                }
            }
        // The list is still empty here; it is filled when the first info state arrives.
        findViewById<RecyclerView>(R.id.rvPrice).adapter?.notifyDataSetChanged()
        // `showLoading`, `restore` and `showNetWorkError` are reached through safe calls, so they
        // do nothing while this helper is null.
        loadViewHelper = LoadViewHelper(findViewById<View>(R.id.ltInfo))
    }

    override fun initObserve() {
        // Only these four state types are handled; any other state is ignored.
        viewModel.viewState.observe(this, Observer {
            if (it is GroupKnowledgeState.GetGroupKnowledgeInfo) {
                loadViewHelper?.restore()
                data.clear()
                data.addAll(it.data.items)
                // Each load resets the selection to the first tier. An empty item list leaves
                // nothing selected.
                data.firstOrNull()?.isSelect = true
                findViewById<RecyclerView>(R.id.rvPrice).adapter?.notifyDataSetChanged()
                findViewById<TextView>(R.id.tvTips).text = it.data.tips
            } else if (it is GroupKnowledgeState.GetDataFail) {
                // The retry action only asks for the tiers again.
                loadViewHelper?.showNetWorkError {
                    viewModel.getGroupKnowledge()
                }
            } else if (it is GroupKnowledgeState.CreateGroupFail) {
                renderAddFail(it.code, it.errMsg)
            } else if (it is GroupKnowledgeState.CreateGroupSuss) {
                renderAddSuss(it.groupId)
            }
        })
    }

    override fun initEventAndData() {
        loadViewHelper?.showLoading()
        viewModel.getGroupKnowledge()
    }

    override fun initViewClick() {
        findViewById<TextView>(R.id.tv_create).setOnDebouncedClickListener {
            // Without the agreement box checked, a toast is shown and no request is sent.
            if (!findViewById<CheckBox>(R.id.cb_rule).isChecked) {
                ToastUtil.showLong("还未勾选同意《知识群聊使用协议》")
                return@setOnDebouncedClickListener
            }
            ProgressDialog.getInstance().show(this)
            // Sends the selected tier's id, or 0 when nothing is selected, such as when the list
            // is empty.
            viewModel.createGroupKnowledge(data.firstOrNull { it.isSelect }?.id ?: 0)
        }
        findViewById<TextView>(R.id.tv_rule).setOnClickListener {
            AroUtils.goWebDefActivity(IntlUtils.appendLanguageParam(HttpCons.webAddr + "/knowledge"), "知识群聊使用协议")
        }
    }

    /**
     * Reloads the tiers, which also resets the selection to the first one. The progress dialog
     * closes after 500 ms. Codes 303 and 600 show an info dialog, 302 shows a dialog whose confirm
     * opens real-name verification, and 301 uses the message as the title. A null or other code
     * shows only a toast.
     */
    fun renderAddFail(code: Int?, msg: String) {
        viewModel.getGroupKnowledge()
        findViewById<RecyclerView>(R.id.rvPrice).postDelayed({
                        ProgressDialog.getInstance().dismiss()
        }, 500)
        when (code) {
            303, 600 -> {
                ConfirmDialog().setTitle(StringUtils.getString(R.string.im_not_real_name_auth_hint)).setContent(msg)
                    .setConfirm(StringUtils.getString(R.string.im_i_konw)).show(this)
            }
            302 -> {
                ConfirmCancelDialog().setTitle(
                    StringUtils.getString(
                        R.string.im_not_real_name_auth_hint
                    )
                ).setContent(msg).setConfirm(StringUtils.getString(R.string.im_go_verify_real_name))
                    .setConfirmListener { AroUtils.goRealAuthActivity() }.show(this)
            }
            301 -> {
                ConfirmDialog().setTitle(msg).setConfirm(StringUtils.getString(R.string.im_i_konw)).show(this)
            }
            else -> {
                ToastUtil.showShort(msg)
            }
        }
    }

    private fun renderAddSuss(groupId: Long) {
        // Stores the flag before navigation begins.
        UserInfoUtils.getInstance().saveKnowledage(true)
        findViewById<RecyclerView>(R.id.rvPrice).postDelayed({
            ProgressDialog.getInstance().dismiss()
        }, 500)
        ToastUtil.showShort(StringUtils.getString(R.string.im_group_create_succ))
        createSuss(groupId)
    }

    private fun createSuss(groupId: Long) {
        // Runs on the same 500 ms delay as the dialog dismissal. It passes the group id and the
        // Group conversation type, then `finish()` removes this screen, so going back skips it.
        findViewById<RecyclerView>(R.id.rvPrice).postDelayed({
            AnkoInternals.internalStartActivity(this, ChatActivity::class.java,
                arrayOf(
                    "extraId" to groupId,
                    "extraType" to IMConversationType.Group
                )
            )
            finish()
        }, 500)
    }


}
