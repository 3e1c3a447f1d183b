/*
 * Shows the user's blacklist and lets them remove people from it. Each time the screen starts,
 * getBlackList asks FriendSocketApi for the list. setData then copies it into mDatas, refreshes
 * the adapter and switches between the list and an empty page. Long-pressing a row opens a bottom
 * dialog whose remove button asks the presenter to unblock that friend, and when the presenter
 * reports success, renderRemoveBlackSuss fetches the list again. initUI has to run before setData,
 * because the adapter and the load helper are lateinit.
 */
package com.jallalia.module.im.ui.black

import com.alibaba.android.arouter.facade.annotation.Route
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanGreetMsg
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.setExtConvertListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.http.FriendSocketApi
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.shadow.RoundShadowImage
import com.jallalia.module.im.R
import com.jallalia.module.im.presenter.ContactInfoContract
import com.jallalia.module.im.presenter.ContactInfoPresenter
import com.jallalia.utlis.ToastUtil
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Desc：黑名单列表
 */
@RequiresPresenter(ContactInfoPresenter::class)
@Route(path = "/im/black_list")
class BlackListActivity : BaseMVPActivity<ContactInfoPresenter>(), ContactInfoContract.View {
    /**
     * Backing list handed to the adapter by reference; it is changed in place and never
     * reassigned, so the adapter always sees the current rows.
     */
    private val mDatas = mutableListOf<IMBeanFriend>()
    private lateinit var adapter: CommonAdapter<IMBeanFriend>
    private lateinit var loadViewHelper: LoadViewHelper
    override fun initUI() {
        findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(getString(R.string.bar_title_black_list))
        findViewById<XRecyclerView>(R.id.xRecyclerView).layoutManager = LinearLayoutManager(mActivity)
        // Pull-to-refresh and load-more are both off; the list reloads only from onStart and after
        // a removal.
        findViewById<XRecyclerView>(R.id.xRecyclerView).setPullRefreshEnabled(false)
        findViewById<XRecyclerView>(R.id.xRecyclerView).setLoadingMoreEnabled(false)
        adapter = object : CommonAdapter<IMBeanFriend>(mActivity, R.layout.item_black_list, mDatas) {
            override fun convert(holder: ViewHolder, t: IMBeanFriend, position: Int) {
                holder.setText(R.id.tv_name, t.getFriendName())
                val shadowImage = holder.getView<RoundShadowImage>(R.id.shadowWrapper)
                val friendInfo = IMFriendsManager.getInstance().getFriendInfo(t.friendId)
                // Prefers the avatar cached by IMFriendsManager and falls back to the icon carried
                // in the list item when no cached friend info exists.
                ImageLoader.loadAvatar(friendInfo?.avatar ?: t.usericon, shadowImage.img)
                // Returning true consumes the long press. The position is captured when the row is
                // bound.
                holder.setOnLongClickListener(R.id.cl_parent) {
                    showLongClickDialog(position)
                    true
                }
            }
        }
        findViewById<XRecyclerView>(R.id.xRecyclerView).adapter = adapter
        // Wraps the recycler view so it can be swapped for an empty-state image and message.
        loadViewHelper = LoadViewHelper(findViewById<XRecyclerView>(R.id.xRecyclerView)).apply { setImageEmpty(R.drawable.defaultpage_nomember1, getString(R.string.im_no_black_list)) }
    }

    override fun initEventAndData() {
    }

    override fun onStart() {
        super.onStart()
        // Reloading in onStart refreshes the list whenever the screen comes back into view.
        getBlackList()
    }

    /**
     * 长按显示移除黑名单弹框
     */
    private fun showLongClickDialog(position: Int) {
        val dialog = NiceDialog.init().setLayoutId(R.layout.dialog_remove_black).setExtConvertListener { holder, dialog ->
            holder.setLayoutParentRadius(R.id.qmui_ll, 16)
            holder.setOnClickListener(R.id.tv_remove) {
                val item = mDatas[position - 1]
                presenter.removeBlackList(item.friendId)
                // The dialog closes right away; the list changes only later, when the presenter
                // calls renderRemoveBlackSuss.
                dialog.dismiss()
            }
            holder.setOnClickListener(R.id.tv_cancel) {
                dialog.dismiss()
            }
        }.setShowBottom(true)
        dialog.show(mActivity)
    }

    /**
     * 获取好友黑名单
     */
    private fun getBlackList() {
        FriendSocketApi.relationBlackList()
                .setOnSuss { list, _ ->
                    setData(list ?: arrayListOf())
                }
                .setOnFail { code, _, _ ->
                    when (code) {
                        // Only failure code 2333 is treated as an empty list; any other failure
                        // leaves the current rows and view state unchanged.
                        2333 -> {
                            setData(arrayListOf())
                        }
                    }
                }
    }

    private fun setData(it: List<IMBeanFriend>) {
        // Clearing and then adding keeps the same list instance that the adapter holds.
        mDatas.clear()
        mDatas.addAll(it)
        adapter.notifyDataSetChanged()
        // Empty data shows the placeholder; otherwise restore brings the list back.
        if (it.isEmpty()) loadViewHelper.showEmpty()
        else loadViewHelper.restore()
    }

    override fun getContentViewId() = R.layout.activity_black_list

    /**
     * Contract callbacks that this screen does not act on are left empty.
     */
    override fun renderContactInfo(user: IMBeanFriend) {

    }

    override fun renderApplyFriendSuss() {

    }

    override fun renderGreetMsgs(datas: MutableList<IMBeanGreetMsg>) {

    }

    override fun renderAgreeFriendSuss() {

    }

    override fun renderAgreeFriendFail(code: Int, msg: String) {

    }

    override fun renderAddBlackSuss() {

    }

    override fun renderAddBlackFail(msg: String) {
        ToastUtil.showShort(msg)
    }

    override fun renderRemoveBlackSuss() {
        // Refetches from the server rather than dropping the row locally, so the shown list
        // matches the server's.
        getBlackList()
    }

    override fun renderDelFriendSuss() {

    }

    override fun renderDelFriendFail(msg: String) {

    }
}
