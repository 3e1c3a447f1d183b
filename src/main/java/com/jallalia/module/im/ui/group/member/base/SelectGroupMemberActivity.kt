/*
 * Base activity for picking members of a group, for example to remove them. It creates a
 * GroupMemberPresenter and acts as its view. renderGroupMember fills the full, original and
 * selected lists from the member data, and the action bar's more button passes the current
 * selection to the subclass's confirmSelect. delGroupMember asks for confirmation, sends the
 * removal request and, on success, updates the local group data and closes the screen.
 */
package com.jallalia.module.im.ui.group.member.base

import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.show
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.contact.SideBar3
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.presenter.GroupMemberContract
import com.jallalia.module.im.presenter.GroupMemberPresenter
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger

/**
 * 选择群成员共打，如删除群成员的基类
 */
abstract class SelectGroupMemberActivity : SelectMemberActivity(), GroupMemberContract.View {

    var mGroupMemberPresenter: GroupMemberPresenter? = null
        protected set

    override fun initUI() {
        super.initUI()
        mGroupMemberPresenter = GroupMemberPresenter()
        mGroupMemberPresenter!!.attachView(this)
        mGroupMemberPresenter!!.onCreated()

        findViewById<CusActionBar>(R.id.cusActionBar).more.setOnClickListener {
            // The live mDataSel list is passed, not a copy.
            confirmSelect(mDataSel)
        }
    }

    abstract fun confirmSelect(
        selectList: MutableList<ContactEntity>,
    )

    override fun renderNoActiveFail() {

    }

    override fun renderGroupMember(msg: MutableList<ContactEntity>) {
        msg.forEach {
            Mloger.d("renderGroupMember:$it")
        }
        ProgressDialog.getInstance().dismiss()

        // All three lists are rebuilt from msg each time, so an earlier selection is replaced
        // rather than merged.
        mDatas.clear()
        mDataOld.clear()
        mDataOld.addAll(msg)
        mDatas.addAll(msg)
        mDataSel.clear()
        // Members already flagged check start out selected.
        mDataSel.addAll(mDataOld.filter { it.check })
        setSelRecyWidth()
        mAdapterSel.notifyDataSetChanged()
        // The button is only ever enabled here; an empty selection leaves its state as it was.
        if (mDataSel.isNotEmpty()) findViewById<CusActionBar>(R.id.cusActionBar).more.isEnabled = true
        val tagList: MutableList<String> = ArrayList()
        for (bean in msg) {
            if (bean.isTag) {
                // Only tag entries with non-empty sortLetters give side-bar letters, kept in list
                // order.
                if (bean.sortLetters.isNotEmpty()) {
                    tagList.add(bean.sortLetters)
                }
            }
        }
        findViewById<SideBar3>(R.id.contact_zsidebar).setLetter(tagList)
        findViewById<RecyclerView>(R.id.xRecyclerView).adapter?.notifyDataSetChanged()
    }

    override fun renderGroupFail() {
        ProgressDialog.getInstance().dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        mGroupMemberPresenter?.onDestroy()
    }

    protected fun delGroupMember(
        groupId: Long,
    ) {
        var dismissedList = ""
        // Up to three names are shown in full. For example, five selected members A to E give
        // "A、B、C...".
        dismissedList = if (mDataSel.size < 4) {
            mDataSel.joinToString("、") { it.friendName }
        } else {
            mDataSel.subList(0, 3).joinToString("、") { it.friendName } + "..."
        }
        ConfirmCancelDialog().setTitle(getString(R.string.im_remove_some_from_the_group_warn_tip, dismissedList)).setConfirmListener {
            ProgressDialog.getInstance().showPro(mActivity)
            // The ids are captured once so that the request and the cache update use the same
            // members.
            val ids = mDataSel.map { it.friendId }
            GroupSocketApi.groupKill(groupId, ids).setOnFail { code, msg, element ->
                ProgressDialog.getInstance().dismiss()
                ToastUtil.showShort(msg)
            }.setOnSuss { date, msg ->
                date?.let {
                    removeGroupMemberSuss(groupId, it, ids.joinToString(","))
                } ?: let {
                    ProgressDialog.getInstance().dismiss()
                }
            }
        }.show(mActivity)
    }

    /**
     * 移除群成员成功后更新本地群成员数据
     */
    private fun removeGroupMemberSuss(
        groupId: Long,
        date: Long,
        ids: String,
    ) {
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showShort(getString(R.string.im_remove_success))
        // The ids arrive as one comma-joined string, together with the date returned by the
        // server.
        IMGroupManager.getInstance().removeGroupMemberById(groupId, ids, date)
        IMGroupManager.getInstance().delNoActiveData(groupId)
        finish()
    }
}
