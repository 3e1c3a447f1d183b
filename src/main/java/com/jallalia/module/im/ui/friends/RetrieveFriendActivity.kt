/*
 * Shows a list of friends fetched by RetrieveFriendViewModel.getDeleteFriend and lets the user act
 * on each one. initEventAndData registers the state observer, builds the adapter over mDatas,
 * shows a loading view and then requests the list. Each ViewState from the view model either
 * refills mDatas in place or shows a toast, often followed by a reload. A button tap stores the
 * chosen friend in mIMBeanFriend. onActivityResult later reads that friend to call addFriend with
 * the returned greeting text.
 */
package com.jallalia.module.im.ui.friends

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.observe
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.viewmodel.RetrieveFriendViewModel
import com.jallalia.utlis.ToastUtil

@Route(path = "/im/retrieve_friend")
class RetrieveFriendActivity : BaseActivity() {
    /**
     * The adapter is built over this same list instance, and the observer clears and refills it,
     * so the adapter never has to be replaced.
     */
    var mDatas: MutableList<IMBeanFriend> = mutableListOf<IMBeanFriend>()
    private val mViewModel: RetrieveFriendViewModel by viewModels()
    private var mAdapter: CommonAdapter<IMBeanFriend>? = null
    private var mLoadView: LoadViewHelper? = null
    /**
     * Set only inside a tap's saveFriendData callback; while it is null, onActivityResult sends no
     * add request.
     */
    var mIMBeanFriend: IMBeanFriend? = null

    /**
     * Flags are checked in this order, so a state with isGetData set is handled as data whatever
     * else is set. isError shows a retry view that reloads, isAddErro toasts errMsg and reloads,
     * and isAddData reloads only when isRefresh is set.
     */
    private val mStateObserver = Observer<RetrieveFriendViewModel.ViewState> {
        if (it.isGetData) {
            mLoadView?.restore()
            mDatas.clear()
            mDatas.addAll(it.data as MutableList<IMBeanFriend>)
            mAdapter?.notifyDataSetChanged()
            // The empty view is shown after notifying, so an empty result both clears the old rows
            // and shows the placeholder.
            if (mDatas.size == 0) {
                mLoadView?.showEmpty()
            }
        } else if (it.isError) {
            mLoadView?.showNetWorkError {
                mLoadView?.showLoading()
                mViewModel.getDeleteFriend()
            }
        } else if (it.isAddErro) {
            ToastUtil.showShort(it.errMsg)
            mViewModel.getDeleteFriend()
        } else if (it.isAddData) {
            if (it.isRefresh) {
                ToastUtil.showShort(R.string.im_add_success)
                mViewModel.getDeleteFriend()
            } else {
                ToastUtil.showShort(R.string.im_friend_request_sended)
            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_retrieve_friend
    }

    override fun initEventAndData() {
        observe(this, mViewModel.mStateLiveData, mStateObserver)
        findViewById<RecyclerView>(R.id.rv_friend).layoutManager = LinearLayoutManager(getMActivity())
        mAdapter = object : CommonAdapter<IMBeanFriend>(
            getMActivity(),
            R.layout.item_retrieve_friend,
            mDatas
        ) {
            override fun convert(holder: ViewHolder, t: IMBeanFriend, position: Int) {
                val headImageView = holder.getView<ImageView>(R.id.iv_head)
                ImageLoader.loadAvatar(t.usericon, headImageView)
                holder.setText(R.id.tv_name, t.nickname)
                holder.setOnClickListener(R.id.bt_find) {
                    // A user who is not a VIP gets only a toast; nothing is saved or opened.
                    if (!UserInfoUtils.getInstance().isVip()) {
                        ToastUtil.showLong(getString(R.string.im_contact_vip_outtime))
                        return@setOnClickListener
                    }
                    // The friend is saved first and then read back through getFriendInfo in the
                    // callback, so the checks below use the stored record rather than the list
                    // item t.
                    IMFriendsManager.getInstance().saveFriendData(t.friendId) {
                        mIMBeanFriend = IMFriendsManager.getInstance().getFriendInfo(t.friendId)
                        // A riskStatus of 2 only toasts, a status of 10 opens the greeting screen,
                        // and any other value reloads the list and toasts.
                        if (mIMBeanFriend?.riskStatus == 2) {
                            ToastUtil.showShort(R.string.im_friend_is_baned)
                        } else if (mIMBeanFriend?.status == 10) {
                            AroUtils.goGreetAddActivity(getMActivity())
                        } else {
                            mViewModel.getDeleteFriend()
                            ToastUtil.showShort(R.string.im_friend_old)
                        }
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv_friend).adapter = mAdapter
        mLoadView = LoadViewHelper(findViewById<LinearLayoutCompat>(R.id.llt)).apply {
            setImageEmpty(
                R.drawable.defaultpage_nomember1,
                getString(R.string.im_contact_no_del_friend)
            )
        }

        // The loading view stays until the observer calls restore() or shows an error.
        mLoadView?.showLoading()
        mViewModel.getDeleteFriend()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply carrying data for this request code leads to addFriend; any other
        // result is ignored.
        if (requestCode == 0x111) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // A missing or empty "send" extra falls back to im_hello_i_am filled with the
                    // user's own nickname.
                    var content = data.getStringExtra("send")
                    mIMBeanFriend?.run {
                        mViewModel.addFriend(
                            getMActivity(),
                            friendId,
                            getFriendName(),
                            if (content.isNullOrEmpty()) getString(
                                R.string.im_hello_i_am,
                                UserInfoUtils.getInstance().getUserInfo()?.nickname
                            ) else {
                                content
                            }
                        )
                    }
                }
            }
        }
    }
}
