/*
 * Shows the muted members of one group, lets a permitted user lift a member's mute, and opens a
 * screen for muting more members. The group comes from the launch intent in initUI. onStart and an
 * OK result from request 0 reload the list through GroupMuteViewModel, whose state observer
 * refills the shared mList and redraws the wrapped adapter. Before acting, checkSuperGroup and
 * checkAuthority may close the screen and post BeanNoManager when the group or the current user's
 * role no longer allows the action. Unmuting calls IMGroupManager directly and reloads the list on
 * success.
 */
package com.jallalia.module.im.ui.group.member

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.SizeUtils
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.im.widgets.CusContactItem
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.framework.widget.adapter.wrapper.HeaderAndFooterWrapper
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.IMUserInfo
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.bean.BeanNoManager
import com.jallalia.module.im.viewmodel.GroupMuteViewModel
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.string
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.activity_title_list.*
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.setTextColorResource

class GroupMemberMuteActivity : BaseActivity() {

    private val mViewModel by viewModels<GroupMuteViewModel>()

    /**
     * Backing list handed to the adapter; the observer replaces its contents in place so the
     * adapter keeps pointing at the same list.
     */
    private val mList = mutableListOf<IMBeanGroupMember>()

    /**
     * When this is null, every group lookup below falls back to id 0.
     */
    var mData: IMBeanGroup? = null

    private lateinit var mLoadViewHelper: LoadViewHelper

    override fun getContentViewId() = R.layout.activity_title_list

    override fun initUI() {
        // Must be set here, before the observer registered in initEventAndData can fire and call
        // restore or showNetWorkError.
        mLoadViewHelper = LoadViewHelper(recyclerView)
        mData = intent.getExtraData() as? IMBeanGroup
        cusActionBar.setTitleText(R.string.wp_sg_feature_cyjy)
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        val adapter = object : CommonAdapter<IMBeanGroupMember>(
            mActivity,
            R.layout.item_group_manager, mList
        ) {
            override fun convert(
                holder: ViewHolder,
                t: IMBeanGroupMember,
                position: Int
            ) {
                val contactItem = holder.getView<CusContactItem>(R.id.item_member)
                contactItem.setField(t.friendName)
                contactItem.setIconUrl(t.userIcon)
                // Right margin keeps the member name clear of the unmute button in the row.
                contactItem.fieldMarginRight = SizeUtils.dp2px(130f)
                holder.setText(R.id.tv_remove, string(R.string.im_sg_dismiss_mute))
                val officialView = contactItem.officialView
                Mloger.e("-------t==$t")
                // Removes any compound drawable from the badge so only the text and background set
                // below remain.
                officialView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                val p2 = SizeUtils.dp2px(2f)
                val p1 = SizeUtils.dp2px(1f)
                officialView.setPadding(p2, p1, p2, p1)
                val layoutParams =
                    officialView.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.marginStart = SizeUtils.dp2px(5f)
                // 是否是管理
                if (IMGroupManager.getInstance()
                        .isGroupManager(mData?.id ?: 0, t.id)
                ) {
                    officialView.text =
                        Utils.getContext().getString(R.string.im_manager)
                    officialView.setTextColorResource(R.color.blue_77a8ff)
                    officialView.backgroundResource = R.drawable.rect_blue_stroke1_round100
                    officialView.visible()
                } else {
                    // Hidden for non-managers so a recycled row does not keep a previous manager
                    // badge.
                    officialView.gone()
                }
                // The listener is set on each bind, so it always captures the member currently
                // shown in the row.
                holder.setOnClickListener(R.id.tv_remove) { removeMute(t) }
            }
        }
        // The wrapper is what the RecyclerView holds, so the observer's notifyDataSetChanged
        // reaches both the header and the member rows.
        val headerAndFooterWrapper = HeaderAndFooterWrapper<IMBeanGroupMember>(adapter)
        initFooter(headerAndFooterWrapper)
        recyclerView.adapter = headerAndFooterWrapper
    }

    /**
     * Reuses the footer layout but adds it as a header, showing the separator v_stup2, hiding
     * tv_permissions and labelling the entry as adding muted members.
     */
    private fun initFooter(headerAndFooterWrapper: HeaderAndFooterWrapper<IMBeanGroupMember>) {
        val inflate = LayoutInflater.from(this)
            .inflate(R.layout.footer_add_group_manager, recyclerView, false)
        val item = inflate.findViewById<CusContactItem>(R.id.bt_add)
        val view = inflate.findViewById<View>(R.id.v_stup2)
        val v2 = inflate.findViewById<View>(R.id.tv_permissions)
        view.visible()
        v2.gone()
        item.setField(string(R.string.im_sg_add_cyjy))
        // Requires authority, a group id and an owner. The ids of the members already muted are
        // passed comma-joined; for example, members 5 and 9 become "5,9".
        item.setOnClickListener {
            if(!checkAuthority()) return@setOnClickListener
            val groupId = mData?.id ?: return@setOnClickListener
            val owner = mData?.owner ?: return@setOnClickListener
            AddGroupMuteActivity.goForResult(
                mActivity, groupId,
                owner,
                mList.joinToString(",") { it.id.toString() })
        }
        headerAndFooterWrapper.addHeaderView(inflate)
    }


    override fun initEventAndData() {
        observe(mViewModel.mStateLiveData, mStateObserver)
    }

    /**
     * Only the success and failure flags are acted on. If data does not cast to the list type, an
     * empty list replaces the rows, and the error view's retry reloads the list.
     */
    private val mStateObserver = Observer<GroupMuteViewModel.ViewState> {
        if (it.isGetData) {
            mLoadViewHelper.restore()
            mList.clear()
            mList.addAll(it.data as? MutableList<IMBeanGroupMember> ?: mutableListOf())
            recyclerView.adapter?.notifyDataSetChanged()
        } else if (it.isGetFail) {
            mLoadViewHelper.showNetWorkError { getMuteMembers() }
        }
    }

    /**
     * Loading here refreshes the list every time the screen becomes visible again, including after
     * returning from the add screen.
     */
    override fun onStart() {
        super.onStart()
        getMuteMembers()
    }

    fun getMuteMembers() {
        mViewModel.getMuteMembers(mData?.id ?: 0)
    }

    /**
     * An OK result from request 0 reloads the list. Result code 1 from request 0 closes the screen
     * and posts BeanNoManager only when the current user is no longer owner or manager.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 0) {
            getMuteMembers()
        }
        if (resultCode == 1 && requestCode == 0) {
            Mloger.e("----------isGroupOwnerOrManger==${IMGroupManager.getInstance().isGroupOwnerOrManger(mData?.id?:0,
                IMUserInfo.getInstance().userId)}")
            if (!IMGroupManager.getInstance().isGroupOwnerOrManger(
                    mData?.id ?: 0,
                    IMUserInfo.getInstance().userId
                )
            ) {
                EventBusUtils.post(BeanNoManager())
            }
            finish()
        }
    }

    /**
     * The group check runs first and the authority check second, and both run before the progress
     * dialog; either check may finish the activity.
     */
    fun removeMute(t: IMBeanGroupMember) {
        if(!checkSuperGroup())return
        if(!checkAuthority())return
        ProgressDialog.getInstance().showPro(mActivity)
        val groupId = mData?.id!!
        val memberId = t.id ?: return
        IMGroupManager.getInstance().dismissMute(groupId, listOf(memberId),
            object : IMDataCallBack<String> {
                // After a successful unmute the list is fetched again instead of being edited
                // locally.
                override fun onSuccess(obj: String) {
                    ProgressDialog.getInstance().dismiss()
                    ToastUtil.showShort(R.string.im_sg_mute_remove_suc)
                    getMuteMembers()
                }

                // On failure the server message is shown and the screen closes rather than staying
                // with a possibly stale list.
                override fun onError(errCode: Int, errMsg: String) {
                    ProgressDialog.getInstance().dismiss()
                    ToastUtil.showLong(errMsg)
                    finish()
                }

            })
    }

    /**
     * A false or null isSuper, or a missing group, counts as not super. The screen then closes,
     * but BeanNoManager is posted only when the current user is not the group owner.
     */
    private fun checkSuperGroup(): Boolean {
        if (mData?.isSuper != true) {
            ToastUtil.showShort(R.string.im_sg_expired_unused)
            if (!IMGroupManager.getInstance()
                    .isGroupOwner(mData?.id ?: 0, IMUserInfo.getInstance().userId)
            ) {
                EventBusUtils.post(BeanNoManager())
            }
            finish()
            return false
        }
        return true
    }

    /**
     * Owners pass directly. Managers pass only if the group's managerAuthority.shutUpMember
     * converts to true; for example, a manager whose shutUpMember is false sees the toast and the
     * screen closes with no event posted. Anyone else gets the event and the screen closes.
     */
    private fun checkAuthority():Boolean{
        if (!IMGroupManager.getInstance()
                .isGroupOwnerOrManger(mData?.id ?: 0, IMUserInfo.getInstance().userId)
        ) {
            ToastUtil.showShort(R.string.im_sg_close_manager_authority)
            EventBusUtils.post(BeanNoManager())
            finish()
            return false
        } else {
            if (IMGroupManager.getInstance()
                    .isGroupManager(mData?.id ?: 0, IMUserInfo.getInstance().userId)
            ) {
                if (!(IMGroupManager.getInstance().getGroupInfoById(mData?.id ?: 0)?.managerAuthority
                        ?.shutUpMember?.toBoolean() == true)
                ) {
                    ToastUtil.showShort(R.string.im_sg_close_manager_authority)
                    finish()
                    return false
                }
            }
        }
        return true
    }
}
