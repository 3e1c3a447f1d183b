/*
 * Shows the group members who are barred from opening red packets, for the group passed in as the
 * launch extra, and lets the user lift a ban or add more members. initUI reads the group id and
 * owner and builds the adapter with a delegate whose remove action asks the presenter to allow
 * that member again. The presenter answers through renderList, renderFail or removeMember, each of
 * which edits mDatas and refreshes the adapter. The list loads on the first onStart and again
 * after the add screen reports success.
 */
package com.jallalia.module.im.ui.group.member

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.widgets.ContactAdapter
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.DisallowOpenRedDelagate
import com.jallalia.module.im.presenter.GroupDisallowRedContract
import com.jallalia.module.im.presenter.GroupDisallowRedPresenter

import kotlinx.android.synthetic.main.activity_disallow_red.*

import org.jetbrains.anko.internals.AnkoInternals

@RequiresPresenter(GroupDisallowRedPresenter::class)
class GroupDisallowRedActivity : BaseMVPActivity<GroupDisallowRedPresenter>(),GroupDisallowRedContract.View {

    lateinit var mAdapter: ContactAdapter
    private var id: Long = 0
    private lateinit var mLoadViewHelper: LoadViewHelper
    private var ownerId: Long=0
    /**
     * Lets onStart fetch only once, so coming back from other screens does not reload; later
     * reloads come from onActivityResult.
     */
    private var isNeedRefresh=true
    override fun initEventAndData() {
    }

    companion object {
        fun go(context: Context, group: IMBeanGroup) {
            AnkoInternals.internalStartActivity(context, GroupDisallowRedActivity::class.java, arrayOf("extraData" to group))
        }
    }
    /**
     * Walks with an iterator so entries can be removed mid-loop without a
     * ConcurrentModificationException. Every entry whose friendId matches is dropped. If the list
     * ends up empty, the empty page with its add-member action is shown.
     */
    override fun removeMember(id: Long) {
        val iterator = mDatas.iterator()
        while (iterator.hasNext()) {
            val she = iterator.next()
            if (she.friendId == id) {
                iterator.remove()
            }
        }
        mAdapter.notifyDataSetChanged()
        if (mDatas.isEmpty()){
            mLoadViewHelper.showEmpty()
            cusActionBar.setBackgroundResource(R.color.white)
        }
    }

    override fun renderFail() {
        cusActionBar.setBackgroundResource(R.color.white)
        // The retry action shows the loading view and asks the presenter for the list again.
        mLoadViewHelper.showNetWorkError {
            getDisallowList()
        }
    }


    override fun renderList(datas: List<ContactEntity>) {
        // Clears the loading or error overlay first, then replaces the whole list rather than
        // merging it.
        mLoadViewHelper.restore()
        mDatas.clear()
        mDatas.addAll(datas)
        mAdapter.notifyDataSetChanged()
        if (mDatas.isEmpty()){
            mLoadViewHelper.showEmpty()
            cusActionBar.setBackgroundResource(R.color.white)
        }else{
            cusActionBar.setBackgroundResource(R.color.theme_bg_color)
        }
    }

    /**
     * Backs the adapter. It is changed only in place by renderList and removeMember, each followed
     * by notifyDataSetChanged.
     */
    var mDatas: MutableList<ContactEntity> = mutableListOf()

    private fun getDisallowList() {
        mLoadViewHelper.showLoading()
        presenter.getGroupDisallowRedMember(id)
    }

    override fun onStart() {
        super.onStart()
        if (isNeedRefresh){
            isNeedRefresh = false
            getDisallowList()
        }
    }

    override fun initUI() {
        super.initUI()
        // The cast fails if the launch extra is not an IMBeanGroup, and owner!! fails if the group
        // has no owner.
        val extraData = intent.getExtraData() as IMBeanGroup
        id = extraData.id
        ownerId = extraData.owner!!
        cusActionBar.setTitleText(getString(R.string.im_limit_group_member_receive_red))
        tv_invite.text = getString(R.string.im_select_member)
        mLoadViewHelper = LoadViewHelper(layoutContent)
        mLoadViewHelper.setImageEmpty(R.drawable.defaultpage_nomember1,getString(R.string.no_member),getString(R.string.im_add_member)){
            jumpAdd()
        }
        xRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        mAdapter = ContactAdapter(mActivity, mDatas)
        mAdapter.apply {
            var disallowOpenRedDelagate = DisallowOpenRedDelagate(mActivity)
            disallowOpenRedDelagate.setOnItemRemoveListener {
                // The progress dialog stays up while the presenter calls allowMemberOpenRed for
                // the tapped member's id.
                ProgressDialog.getInstance().show(this@GroupDisallowRedActivity)
                presenter.allowMemberOpenRed(id,it)
            }
            addItemViewDelegate(disallowOpenRedDelagate)
        }
        xRecyclerView.adapter = mAdapter
        contact_zsidebar.setOnTouchingLetterChangedListener { s ->
            //该字母首次出现的位置
            val `val` = mAdapter.getPositionForSection(s?.get(0))
            if (`val` != -1) {
                val linearLayoutManager = xRecyclerView.layoutManager as LinearLayoutManager
                linearLayoutManager.scrollToPositionWithOffset(`val`, 0)
            }
        }
        contact_zsidebar.textView = contact_dialog
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_disallow_red
    }

    private fun jumpAdd() {
        var replace: String?=null
        if(mDatas.isEmpty()){
            replace=null
        }else{
            // Sends the current ids so the add screen knows who is already listed, e.g. friendIds
            // 5 and 9 give "5,9". An empty list sends null.
            replace = mDatas.map { it.friendId }.joinToString(separator = "," )
        }
        AddDisallowRedActivity.goForResult(mActivity, id,ownerId,replace)
    }

    override fun initViewClick() {
        super.initViewClick()
        tv_invite.setOnClickListener {
            jumpAdd()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only when the result is OK and the request code is 0.
        if (resultCode == Activity.RESULT_OK&&requestCode==0){
            getDisallowList()
        }
    }
}
