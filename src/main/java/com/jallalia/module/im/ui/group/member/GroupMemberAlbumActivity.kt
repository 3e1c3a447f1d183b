package com.jallalia.module.im.ui.group.member

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.jallalia.im.basic.bean.BeanLimitUser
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
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.bean.BeanNoManager
import com.jallalia.module.im.viewmodel.GroupAlbumViewModel
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import org.jetbrains.anko.setTextColorResource

/**
 * 群相册限制上传成员
 */
class GroupMemberAlbumActivity : BaseActivity() {

    /**
     * Group passed in through the intent extra and read in initUI; its id keys every manager, role
     * and limit query, with 0 used whenever it is absent.
     */
    var mData: IMBeanGroup? = null
    private lateinit var mLoadViewHelper: LoadViewHelper
    /**
     * Backing list shared with the row adapter; the state observer replaces its contents, and the
     * footer click sends its ids to the add screen.
     */
    private val mList: MutableList<BeanLimitUser> = mutableListOf()
    private val mViewModel: GroupAlbumViewModel by viewModels()
    /**
     * Reacts to view-model states: on loaded data it restores the content view and replaces the
     * rows, and on failure it shows a network-error view whose retry reloads the list.
     */
    private val mStateObserver = Observer<GroupAlbumViewModel.ViewState> {
        if (it.isGetData) {
            mLoadViewHelper.restore()
            val payload = it.data
            // Any payload that is not a list, including null, becomes an empty list, so the rows
            // are cleared rather than left stale.
            val members: MutableList<BeanLimitUser> = if (payload is MutableList<*>) {
                payload as MutableList<BeanLimitUser>
            } else {
                mutableListOf()
            }
            mList.clear()
            mList.addAll(members)
            // The adapter attached to the RecyclerView is the header wrapper, so the refresh goes
            // through it and the added header row is kept.
            findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
        } else if (it.isGetFail) {
            mLoadViewHelper.showNetWorkError {
                getLimitMembers()
            }
        }
    }

    override fun getContentViewId() = R.layout.activity_title_list

    /**
     * Creates the load helper before anything can report a state, reads the group from the intent,
     * then builds the list adapter.
     */
    override fun initUI() {
        mLoadViewHelper = LoadViewHelper(findViewById<RecyclerView>(R.id.recyclerView))
        mData = intent.getExtraData() as? IMBeanGroup
        findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(getString(R.string.im_group_album_limit_upload_people))


        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mActivity)
        val adapter = object :
            CommonAdapter<BeanLimitUser>(mActivity, R.layout.item_group_manager, mList) {
            override fun convert(holder: ViewHolder, t: BeanLimitUser, position: Int) {

                val bt = holder.getView(R.id.item_member) as CusContactItem
                bt.setField(t.nickname)
                bt.setIconUrl(t.userIcon)
                // Right margin on the name field leaves room for the remove text shown at the
                // row's end.
                bt.setFieldMarginRight(SizeUtils.dp2px(130f))
                holder.setText(R.id.tv_remove, getString(R.string.im_stop_limit))


                // Rows are recycled, so the role flag's drawables, padding and margin are reset on
                // every bind, and it is shown or hidden explicitly in both branches.
                val roleFlagView = bt.officialView
                Mloger.e("-------t==$t")
                roleFlagView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                val lr = SizeUtils.dp2px(2f)
                val tb = SizeUtils.dp2px(1f)
                roleFlagView.setPadding(lr, tb, lr, tb)
                (roleFlagView.layoutParams as ConstraintLayout.LayoutParams).apply {
                    marginStart = SizeUtils.dp2px(5f)
                }

                // Only group managers get the blue manager tag; with no group the id 0 is queried.
                if (IMGroupManager.instance.isGroupManager(mData?.id ?: 0, t.id)) {
                    roleFlagView.text = Utils.getContext().getString(R.string.im_manager)
                    roleFlagView.setTextColorResource(R.color.blue_77a8ff)
                    roleFlagView.setBackgroundResource(R.drawable.rect_blue_stroke1_round100)
                    roleFlagView.visible()
                } else {
                    roleFlagView.gone()
                }

                // Each row's remove text lifts the upload limit for that single member.
                holder.setOnClickListener(R.id.tv_remove, View.OnClickListener {
                    removeAlbum(t)
                })

            }
        }

        val headerAndFooterWrapper: HeaderAndFooterWrapper<IMBeanGroupMember> =
            HeaderAndFooterWrapper(adapter)
        // The footer layout is added with addHeaderView, so the add row appears above the member
        // rows.
        initFooter(headerAndFooterWrapper)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = headerAndFooterWrapper
    }

    private fun initFooter(headerAndFooterWrapper: HeaderAndFooterWrapper<IMBeanGroupMember>) {
        val inflate = LayoutInflater.from(this)
            .inflate(R.layout.footer_add_group_manager, findViewById<RecyclerView>(R.id.recyclerView), false)
        val bt = inflate.findViewById<CusContactItem>(R.id.bt_add)
        inflate.findViewById<View>(R.id.v_stup2).visible()
        val permissionHint = inflate.findViewById<View>(R.id.tv_permissions)
        permissionHint.gone()
        bt.setField(getString(R.string.im_add_limit_people))
        bt.setOnClickListener {
            // checkAuthority may finish the activity, so the click stops there when it fails.
            if (!checkAuthority()) return@setOnClickListener

            // The add screen needs both the group id and the owner; if either is missing the click
            // does nothing.
            val groupId = mData?.id ?: return@setOnClickListener
            val owner = mData?.owner ?: return@setOnClickListener
            // Current limited ids go as one comma-joined string, e.g. members 12 and 34 give
            // "12,34".
            AddGroupAlumActivity.goForResult(
                mActivity,
                groupId,
                owner,
                mList.joinToString(",") { it.id.toString() })
        }
        headerAndFooterWrapper.addHeaderView(inflate)
    }

    override fun initEventAndData() {
        observe(mViewModel.mStateLiveData, mStateObserver)
    }

    /**
     * Reloads every time the screen becomes visible, including when returning from the add screen.
     */
    override fun onStart() {
        super.onStart()
        getLimitMembers()
    }

    fun getLimitMembers() {
        mViewModel.getLimitMembers(mData?.id ?: 0)
    }


    /**
     * Only request code 0 is handled: RESULT_OK reloads the list, RESULT_FIRST_USER closes the
     * screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 0) {
            getLimitMembers()
        }
        if (resultCode == RESULT_FIRST_USER && requestCode == 0) {
            Mloger.e("----------isGroupOwnerOrManger==" + IMGroupManager.instance.isGroupOwnerOrManger(mData?.id ?: 0, IMUserInfo.instance.userId))
            // Before closing, BeanNoManager is posted on the event bus if the current user is no
            // longer owner or manager of the group.
            if (!IMGroupManager.instance.isGroupOwnerOrManger(mData?.id ?: 0, IMUserInfo.instance.userId)) {
                EventBusUtils.post(BeanNoManager())
            }
            finish()
        }
    }

    /**
     * Checks authority first, shows a progress dialog, then asks the group manager to lift the
     * limit for this one member id.
     */
    fun removeAlbum(t: BeanLimitUser) {
        if (!checkAuthority()) return

        ProgressDialog.instance.showPro(mActivity)
        IMGroupManager.instance.removeAlbumLimit(
            mData?.id!!,
            listOf(t.id),
            object : IMDataCallBack<String> {
                // On error the dialog is dismissed, the server message shown, and the screen
                // closed.
                override fun onError(errCode: Int, errMsg: String) {
                    ProgressDialog.instance.dismiss()
                    ToastUtil.showLong(errMsg)
                    finish()
                }

                // On success the list is reloaded so the removed member disappears.
                override fun onSuccess(obj: String) {
                    ProgressDialog.instance.dismiss()
                    ToastUtil.showShort(getString(R.string.im_stop_limit_success))
                    getLimitMembers()
                }

            })
    }

    /**
     * Three outcomes: a user who is neither owner nor manager is told, BeanNoManager is posted and
     * the screen closes (false); a manager passes only when the cached group's managerAuthority
     * albumLimit converts to true, otherwise the screen closes without posting the event (false);
     * any remaining user who counts as owner or manager passes (true).
     */
    private fun checkAuthority(): Boolean {
        if (!IMGroupManager.instance.isGroupOwnerOrManger(mData?.id ?: 0, IMUserInfo.instance.userId)) {
            ToastUtil.showShort(R.string.im_sg_close_manager_authority)
            EventBusUtils.post(BeanNoManager())
            finish()
            return false
        } else if (IMGroupManager.instance.isGroupManager(mData?.id ?: 0, IMUserInfo.instance.userId)) {
            val group = IMGroupManager.instance.getGroupInfoById(mData?.id ?: 0)
            // A missing group or a null managerAuthority or albumLimit counts as no permission.
            if (group != null && group.managerAuthority?.albumLimit?.toBoolean() == true) {
                return true
            } else {
                ToastUtil.showShort(R.string.im_sg_close_manager_authority)
                finish()
                return false
            }
        }
        return true
    }

}
