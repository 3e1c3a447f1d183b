/*
 * Shows a group received as an intent extra and lets the user join it, opening that group's chat
 * on success. initUI reads the group and links the GroupKnowledgeHelper's add-group callback to
 * the join button. initEventAndData fills the header from the group, or finishes when there is
 * none. initViewClick inflates the join area and wires its button to addGroupChat. It also hands
 * the price and hint views to the helper, which loads a price only when the group is flagged as
 * paid.
 */
package com.jallalia.module.im.ui.group

import android.app.Activity
import android.view.ViewStub
import android.widget.TextView

import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.ifHideMemberCount
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.visible
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.IMUserInfo
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.im.websocket.send.GroupManager
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.module.im.utils.GroupKnowledgeHelper
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.string

import org.jetbrains.anko.startActivity

/**
 * 加入群聊
 */
class JoinGroupActivity : BaseActivity() {

    /**
     * Set once in initUI from the intent extra and read by every later step; stays null when the
     * extra is missing or is not an IMBeanGroup.
     */
    private var group: IMBeanGroup? = null

    companion object {
        fun go(context: Activity, group: IMBeanGroup) {
            context.startActivity<JoinGroupActivity>(
                "extraData" to group
            )
        }
    }

    /**
     * Created on first access and registered as a lifecycle observer at that moment, so it follows
     * this activity's lifecycle from its first use in initUI.
     */
    private val groupKnowledgeHelper by lazy {
        GroupKnowledgeHelper().also {
            lifecycle.addObserver(it)
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_group_invite_detail
    }

    override fun initUI() {
        val result = getExtraData(intent)
        group = result as? IMBeanGroup
        // Lets the helper start a join by clicking the join button; the safe call covers tvJoin
        // being absent until the ViewStub has been inflated.
        groupKnowledgeHelper.setOnAddGroupListener {
            findViewById<TextView>(R.id.tvJoin)?.performClick()
        }
    }

    override fun initEventAndData() {
        if (group == null) {
            finish()
            return
        }

        // Collects each member icon from nineps into an array for the composite group avatar; an
        // empty list yields an empty array.
        val list = ArrayList<String>()
        group?.nineps?.forEach { friend ->
            list.add(friend.usericon)
        }
        ChatInfoUtils.loadGroupIcon(
            findViewById(R.id.imgGroupAvatar),
            group?.id!!,
            list.toTypedArray(), group = group
        )
        findViewById<QDQQFaceView>(R.id.tvGroupName).text = group?.getGroupName()
        // Empty text is shown when ifHideMemberCount returns null for this group.
        findViewById<TextView>(R.id.tvMemberNum).text = group?.ifHideMemberCount {
            getString(R.string.im_person, group?.showGroupMemberCount?.toString())
        } ?: ""
        ChatInfoUtils.showSuperIcon(findViewById<TextView>(R.id.tv_super), group?.isSuper)
    }

    override fun initViewClick() {
        // The listener is registered before visible() below, so it runs when the stub inflates,
        // and tvJoin and tvHint only exist from then on.
        findViewById<ViewStub>(R.id.vsJoin)?.setOnInflateListener { _, _ ->
            val tvJoin = findViewById<TextView>(R.id.tvJoin)
            val tvHint = findViewById<TextView>(R.id.tvHint)
            tvJoin.setOnClickListener {
                // A true prohibition flag makes the click do nothing, so no join request is sent.
                if (ProhibitionUtils.getProhibition()) {
                    return@setOnClickListener
                }
                addGroupChat(tvJoin)
            }
            tvHint.gone()
        }
        findViewById<TextView>(R.id.tv_invite_desc).text = getString(R.string.im_join_group_chat)
        findViewById<ViewStub>(R.id.vsJoin)?.visible()

        val priceView = findViewById<TextView>(R.id.tvPrice)
        groupKnowledgeHelper.setPriceView(priceView)

        val tipsView = findViewById<TextView>(R.id.tvHint)
        groupKnowledgeHelper.setTipsView(tipsView)

        //是否需要付费，如果是就获取价格
        if (group?.knowledge.toBoolean()) {
            getJoinGroupPrice(group!!.id)
        }
    }

    private fun getJoinGroupPrice(groupId: Long) {
        groupKnowledgeHelper.loadKnowledgePrice(groupId)
    }

    /**
     * Shows a progress dialog and sends the join request; the callback dismisses the dialog on
     * both success and error.
     */
    private fun addGroupChat(tvJoin: TextView) {
        ProgressDialog.getInstance().showPro(getMActivity())
        val groupManager = GroupManager()
        groupManager.joinGroup(group?.id!!)
        groupManager.setIMDataCallBack(object : IMDataCallBack<Long> {

            override fun onSuccess(obj: Long) {
                // Local membership is updated only when user info is present; joinTime and the
                // local save happen either way.
                if (UserInfoUtils.getInstance().getUserInfo() != null){
                    group?.memberIds?.add(IMUserInfo.getInstance().getUserId())
                    // A null member count is treated as 0, so null becomes 1 and 5 becomes 6.
                    group?.peoplenum = (group?.peoplenum ?: 0) + 1
                    group?.killStatus = 1
                }
                group?.joinTime = TimeUtils.getServerMillis()
                IMGroupManager.getInstance().saveGroupByEmpty(group!!)
                // The progress dialog stays up for 1000 ms before the chat opens and this screen
                // finishes.
                tvJoin.postDelayed({
                    ProgressDialog.getInstance().dismiss()
                    ChatActivity.go(
                        getMActivity(),
                        group?.id!!,
                        IMConversationType.Group
                    )
                    finish()
                }, 1000)

            }

            override fun onError(code: Int, msg: String) {
                tvJoin.postDelayed(
                    { ProgressDialog.getInstance().dismiss() }, 200
                )
                // These four codes get a confirm dialog that shows the server message, titled with
                // the application string for 401 and the failure string otherwise; any other code
                // only gets a short toast.
                if (code == -100 || code == 407 || code == 401 || code == 402) {
                    ConfirmDialog()
                        .setTitle(
                            if (code == 401) {
                                string(R.string.im_join_group_success_application)
                            } else {
                                string(R.string.im_join_group_fail)
                            }
                        )
                        .setContent(msg)
                        .setConfirm(Utils.getContext().getString(R.string.im_i_got_it))
                        .setLayoutToBottom(true)
                        .show(getMActivity())
                } else {
                    ToastUtil.showShort(msg)
                }
            }
        })
    }

}
