/*
 * Shows one group invitation, received through go() as intent extras, and picks one of four
 * states: join, already accepted, sent by the current user, or expired. initUI reads the extras,
 * fills in the name and avatar, sets the state with initType, then asks IMGroupManager for the
 * group. Each callback ends either in initDetailUI, which sets the text for that state and
 * dismisses the progress dialog shown at start, or in the dismissed-group view. Tapping join calls
 * the presenter, which reports back through renderJoinGroupSuccess, renderJoinGroupFailed or
 * renderJoinGroupLimit. mCurType, mGroupInfo and mGroupInviteMsg are shared state, filled in by
 * these steps in that order.
 */
package com.jallalia.module.im.ui.group

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.DebouncingUtils
import com.jallalia.im.basic.bean.ifHideMemberCount
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.MsgGroupInvite
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.setExtraData
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.IMUserInfo
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.sticket.utils.EmojixUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.presenter.GroupInviteDetailContract
import com.jallalia.module.im.presenter.GroupInviteDetailPresenter
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.module.im.utils.GroupKnowledgeHelper
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.extend.string
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.activity_group_invite_detail.*
import kotlinx.android.synthetic.main.view_group_join_stub.*

import java.util.concurrent.TimeUnit

@RequiresPresenter(GroupInviteDetailPresenter::class)
class GroupInviteDetailActivity : BaseMVPActivity<GroupInviteDetailPresenter>(),GroupInviteDetailContract.View {

    /**
     * Database row id of the invite message, passed to the presenter when the stored message is
     * updated or the invite is accepted.
     */
    private var mDbId: Long? = null
    /**
     * Creation time of the invite in milliseconds, compared with server time in initType to decide
     * expiry. initType dereferences it with !!, so go() must supply it.
     */
    private var mCreateTime: Long? = null
    private var mGroupInviteMsg: MsgGroupInvite? = null
    private var mLoadViewHelper: LoadViewHelper? = null
    private var mGroupInfo : IMBeanGroup? =null
    /**
     * Created on first use and registered as a lifecycle observer of this activity at that moment.
     */
    private val groupKnowledgeHelper by lazy {
        GroupKnowledgeHelper().apply {
            lifecycle.addObserver(this)
        }
    }

    companion object {
        /**
         * Values for mCurType. Only TYPE_JOIN reveals the join stub with its button, price and
         * hint views.
         */
        const val TYPE_JOIN = 0
        const val TYPE_ACCEPTED = 1
        const val TYPE_SEND= 2
        const val TYPE_EXPIRE = 3

        /**
         * Packs the invite, the row id and the creation time as the extras that initUI reads back.
         */
        fun go(context: Context, msgGroupInvite: MsgGroupInvite,dbId: Long,time: Long) {
            val intent = Intent(context, GroupInviteDetailActivity::class.java)
            intent.setExtraData(msgGroupInvite)
            intent.setExtraId(dbId)
            intent.setExtraValue(time)
            context.startActivity(intent)
        }
    }

    /**
     * Set by initType. initDetailUI may later move it from TYPE_JOIN to TYPE_ACCEPTED.
     */
    private var mCurType: Int? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_group_invite_detail
    }

    override fun initEventAndData() {

    }

    override fun initUI() {
        super.initUI()
        // The as? casts leave these fields null if the extras are missing or of another type,
        // while the invite itself is cast without a check.
        mDbId = intent?.getExtraId() as? Long
        mCreateTime = intent?.getExtraValue() as? Long
        mGroupInviteMsg = intent.getExtraData() as MsgGroupInvite
      mGroupInviteMsg?.let { msgGroupInvite->
          ProgressDialog.getInstance().show(mActivity)
          tvGroupName.text = msgGroupInvite.group_name
          // With avatar_type 0 the avatar field is split on commas and passed to loadGroupIcon, so
          // "a,b,c" becomes three entries. Any other type loads it as one avatar.
          if (msgGroupInvite.avatar_type == 0){
              ChatInfoUtils.loadGroupIcon(imgGroupAvatar, msgGroupInvite.group_id,msgGroupInvite.avatar.split(",").toTypedArray())
          }else{
              ImageLoader.loadAvatar(msgGroupInvite.avatar,imgGroupAvatar)
          }
          // The state is set before the group request, so either callback can rely on mCurType.
          initType(msgGroupInvite)

          //获取群信息
          IMGroupManager.getInstance().getGroupInfo(msgGroupInvite.group_id,object : IMDataCallBack<IMBeanGroup> {
              override fun onError(errCode: Int, errMsg: String) {
                  // Error 609 shows the dismissed-group view. Any other error still renders the
                  // detail UI with no group, so the killStatus and knowledge checks see no group
                  // data.
                  if (errCode == 609){ //群已被解散
                      cusActionBar.setBackDrawable(R.drawable.nav_icon_back_black)
                      mLoadViewHelper = LoadViewHelper(sv_parent)
                      mLoadViewHelper?.setEmptyVewRes(R.layout.view_group_dismiss)
                      mLoadViewHelper?.showEmpty()
                      // Debounced for 1000 ms under its own key, so repeated taps call finish only
                      // once.
                      mLoadViewHelper?.getEmptyView()?.findViewById<TextView>(R.id.tv_know)?.setOnClickListener {
                          if (!DebouncingUtils.isValid("group_dismiss_know", 1000L))return@setOnClickListener
                          finish()
                      }
                      mLoadViewHelper?.getEmptyView()?.postDelayed({
                          ProgressDialog.getInstance().dismiss()
                      },200L)
                  }else{
                      initDetailUI()
                  }
              }

              override fun onSuccess(group: IMBeanGroup) {
                  // The member count text is built from showGroupMemberCount through
                  // ifHideMemberCount; a count of 12, for example, is formatted into im_person.
                  tvMemberNum.text = group.ifHideMemberCount {
                      getString(R.string.im_person, group.showGroupMemberCount.toString())
                  }
                  initDetailUI(group)
              }
          })
      }
        EmojixUtils.wrapView(tv_invite_desc)
        // The helper's add-group action reuses the join button's click handler. tvJoin exists only
        // after the stub is inflated, so the ?. call does nothing before then.
        groupKnowledgeHelper.setOnAddGroupListener {
            tvJoin?.performClick()
        }
    }

    private fun getJoinGroupPrice(groupId: Long) {
        groupKnowledgeHelper.loadKnowledgePrice(groupId, mGroupInviteMsg?.inviter)
    }

    private fun initType(msgGroupInvite: MsgGroupInvite) {
        Mloger.d("initType ${System.currentTimeMillis()}, $mCreateTime, ${TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - mCreateTime!!)}")
        // An invite sent by the current user is always TYPE_SEND, whatever its age or agree flag.
        if (UserInfoUtils.getInstance().getUserId() == msgGroupInvite.inviter){
            mCurType = TYPE_SEND
        }else{
            // toDays truncates, so 6 days 23 hours gives 6 and the invite stays valid, while
            // exactly 7 days gives 7 and it expires. Server time is used instead of the device
            // clock.
            mCurType = if (TimeUnit.MILLISECONDS.toDays(TimeUtils.getServerMillis() - mCreateTime!!) >= 7){   //超7天判为过期
                TYPE_EXPIRE
            }else{
                if (msgGroupInvite.isAgree){
                    TYPE_ACCEPTED
                }else{
                    TYPE_JOIN
                }
            }
        }
    }

    /**
     * group is null when the group fetch failed, which leaves mGroupInfo unchanged.
     */
    private fun initDetailUI(group: IMBeanGroup?=null){
        group?.apply {
            mGroupInfo = this
            ChatInfoUtils.showSuperIcon(tv_super, isSuper)
        }
        // A pending invite for a group whose killStatus is 1 is shown as accepted, the same value
        // renderJoinGroupSuccess sets after joining. The stored message is updated only when a row
        // id exists.
        if (mCurType == TYPE_JOIN && group?.killStatus == 1 ){  //判断已加入切换UI
            mCurType = TYPE_ACCEPTED
            inflateAccepted()
            mDbId?.let { id->
                presenter.updateDb(id,mGroupInviteMsg!!)
            }
        }else{
            when(mCurType){
                TYPE_JOIN-> inflateJoin()
                TYPE_ACCEPTED-> inflateAccepted()
                TYPE_SEND-> inflateSend()
                TYPE_EXPIRE-> inflateExpire()
                else ->{}
            }
        }
        // The dismiss is delayed 200 ms after the state text is set.
        imgGroupAvatar?.postDelayed({
            ProgressDialog.getInstance().dismiss()
        },200L)
    }

    /**
     * Returns the inviter's friend name from local contacts, or an empty string when the message
     * or the contact is missing.
     */
    private fun getInviterName() = mGroupInviteMsg?.let { cur->
        val localContactInfo = IMFriendsManager.getInstance().getContactInfo(cur.inviter)
        Mloger.d("$localContactInfo")
        localContactInfo?.getFriendName() ?:""
    }?:""

    private fun inflateJoin(){

        // tvJoin lives inside the stub, so its listener is attached on inflation. This listener is
        // registered before the visibility change below triggers that inflation.
        vsJoin?.setOnInflateListener { _, _ ->
            tvJoin.setOnClickListener {
                mGroupInviteMsg?.let {
                    ProgressDialog.getInstance().showPro(mActivity)
                    presenter.subInviteeAgree(it,mDbId)
                }
            }
        }
        tv_invite_desc.text = "${getInviterName()}${getString(R.string.im_someone_invite_you_join_group)}"
        vsJoin?.visibility = View.VISIBLE
        groupKnowledgeHelper.setPriceView(tvPrice)
        groupKnowledgeHelper.setTipsView(tvHint)
        // Only groups with the knowledge flag load a join price into the price and hint views set
        // just above.
        if (mGroupInfo?.knowledge.toBoolean()){  //获取加入群知识库费用
            getJoinGroupPrice(mGroupInfo!!.id)
        }
    }

    private fun inflateAccepted(){
        tv_invite_desc.text = getString(R.string.im_you_accept_invite)
    }

    private fun inflateSend(){
        tv_invite_desc.text = getString(R.string.im_invite_sended)
    }
    private fun inflateExpire(){
        tv_invite_desc.text = getString(R.string.im_link_expired)
    }

    /**
     * Updates the cached group in place: adds the current user, raises the count (null counts as
     * 0, so null becomes 1), marks it joined and stamps the join time. It then saves the group
     * and, after 1000 ms, opens the group chat and closes this screen.
     */
    override fun renderJoinGroupSuccess() {
        mGroupInfo?.apply {
            memberIds?.add(IMUserInfo.getInstance().getUserId())
            peoplenum = (peoplenum ?: 0) + 1
            killStatus = 1
            joinTime = TimeUtils.getServerMillis()
            IMGroupManager.getInstance().saveGroupByEmpty(this)
        }
        imgGroupAvatar.postDelayed({
            ProgressDialog.getInstance().dismiss()
            ChatActivity.go(mActivity, mGroupInviteMsg?.group_id!!, IMConversationType.Group)
            finish()
        },1000L)
    }

    /**
     * Only closes the progress dialog, so the join button stays available for another try.
     */
    override fun renderJoinGroupFailed() {
        imgGroupAvatar.postDelayed({
            ProgressDialog.getInstance().dismiss()
        },200L)
    }

    /**
     * Shows the message from the presenter in a bottom-aligned confirm dialog once the progress
     * dialog is closed.
     */
    override fun renderJoinGroupLimit(msg:String) {
        imgGroupAvatar.postDelayed({
            ProgressDialog.getInstance().dismiss()
            ConfirmDialog().setTitle(string(R.string.im_join_group_fail))
                .setContent(msg)
                .setConfirm(getString(R.string.im_i_got_it))
                .setLayoutToBottom(true).show(mActivity)
        },200L)
    }
}
