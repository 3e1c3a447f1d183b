/*
 * Runs a friend search screen: typed text from the search bar, with the chosen radio option as
 * search type, is sent over the websocket manager tagged with a sequence id. Results arrive later
 * as EventBus events on the main thread, and only the event whose id equals the current mSeq is
 * shown. The single-item list in mDatas is shared with the adapter and refreshed in place.
 * Registration happens in initUI and is undone in onDestroy, so events arrive only while the
 * activity exists.
 */
package com.jallalia.module.contacts.ui.friend

import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.event.EventSearchFriend
import com.jallalia.im.basic.event.EventSearchFriendError
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.websocket.send.CommonSendManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.CusActionSearchBar
import com.jallalia.module.contacts.R
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.NetworkUtil
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import java.util.Random

class SearchFriendsActivity : BaseActivity() {
    // Sequence id of the latest search request; responses with another id are ignored
    private var mSeq: Long? = null
    private lateinit var mLoadView: LoadViewHelper
    /**
     * Shared by reference with SearchFriendsAdapter, so it is cleared and refilled in place, never
     * reassigned, and the adapter is then notified.
     */
    var mDatas: MutableList<IMBeanFriend> = ArrayList()
    private lateinit var cusActionSearchBar: CusActionSearchBar
    private lateinit var xRecyclerView: XRecyclerView

    override fun getContentViewId(): Int {
        return R.layout.activity_chat_search
    }

    override fun initUI() {
        cusActionSearchBar = findViewById(R.id.cusActionSearchBar)
        xRecyclerView = findViewById(R.id.xRecyclerView)
        EventBusUtils.register(this)
        mLoadView = LoadViewHelper(xRecyclerView)
        cusActionSearchBar.searchRadio.visibility = View.VISIBLE
        xRecyclerView.setPullRefreshEnabled(false)
        xRecyclerView.setLoadingMoreEnabled(false)
        mLoadView.setImageEmpty(R.drawable.defaultpage_nosearch, getString(R.string.no_search_result))

        cusActionSearchBar.setEditHint(getString(R.string.im_mo_id_or_phone_number))
        // Chooses the search type from the checked radio button; with no matching button, or with
        // the radio group hidden, it falls back to the phone default of searchFriends.
        cusActionSearchBar.setEditSearchListener {
            if (cusActionSearchBar.searchRadio.visibility == View.VISIBLE) {
                val checkedRadioButtonId: Int = cusActionSearchBar.searchRadio.checkedRadioButtonId
                when (checkedRadioButtonId) {
                    cusActionSearchBar.searchPhone.id -> {
                        //手机号查找
                        searchFriends(it, CommonSendManager.SearchType.TYPE_PHONE)
                    }
                    cusActionSearchBar.searchMail.id -> {
                        //邮箱查找
                        searchFriends(it, CommonSendManager.SearchType.TYPE_MAIL)
                    }
                    cusActionSearchBar.searchAccount.id -> {
                        //登录账号查找
                        searchFriends(it, CommonSendManager.SearchType.TYPE_LOGIN_ACCOUNT)
                    }
                    else -> {
                        searchFriends(it)
                    }
                }
            } else {
                //默认手机号查找
                searchFriends(it)
            }
            // Set on every search, so after the first search, switching the radio option invokes
            // the bar's listener again with its search value and reruns the search under the new
            // type.
            cusActionSearchBar.searchRadio.setOnCheckedChangeListener { _, _ ->
                cusActionSearchBar.mListener?.invoke(cusActionSearchBar.search)
            }
        }

        // Posted so the keyboard is requested after the edit field is laid out.
        cusActionSearchBar.post(Runnable {
            KeyBoardUtils.showSoftInput(cusActionSearchBar.edit)
        })

        xRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        val adapter = SearchFriendsAdapter(mActivity, R.layout.item_contact, mDatas)
        adapter.setOnItemClickListener { _: View?, _: RecyclerView.ViewHolder?, position: Int ->
            KeyBoardUtils.hideSoftInput(this@SearchFriendsActivity)
            // The listener's position is one ahead of the mDatas index, so position 1 opens
            // mDatas[0].
            val imBeanFriend = mDatas[position - 1]
            AroUtils.goContactActivity(
                    4,
                    imBeanFriend.friendId,
                    imBeanFriend.getFriendName(),
                    imBeanFriend.usericon,
                    getString(R.string.add_friend_way_search),
                    "fri_search",
                    searchBy = imBeanFriend.searchBy)
        }
        xRecyclerView.adapter = adapter
    }

    override fun initEventAndData() {
    }

    override fun initViewClick() {
    }

    /**
     * Clears results on empty input. Strips spaces and shows the empty page for fewer than 5
     * characters, so "12 34" becomes "1234" and is rejected. Otherwise it sends a request under a
     * fresh sequence id. When the network is unavailable, no request is sent and the list is left
     * unchanged.
     */
    private fun searchFriends(s: String, searchType: CommonSendManager.SearchType = CommonSendManager.SearchType.TYPE_PHONE) {
        var s = s
        if (TextUtils.isEmpty(s)) {
            mDatas.clear()
            xRecyclerView.adapter?.notifyDataSetChanged()
            return
        }
        s = s.replace(" ", "")
        if (s.length < 5) {
            showEmptyResult()
            return
        }
        Mloger.d("搜索用户------关键字:$s")
        // The first search seeds with a random value from 0 to 9999, then adds 1, giving 1 to
        // 10000. Later searches add 1 each time, so any earlier response no longer matches.
        mSeq = (if (mSeq == null) Random().nextInt(10000).toLong() else mSeq)!!.plus(1)
        Mloger.d("搜索用户------mSeq:$mSeq")
        if (NetworkUtil.networkAvailableHint()) {
            val searchFriend = CommonSendManager.searchFriend(mSeq!!, s,searchType)
            // A false return from the send is treated as no result, because no response event will
            // come.
            if (!searchFriend) {
                showEmptyResult()
            }
        }
    }

    private fun showEmptyResult() {
        mDatas.clear()
        xRecyclerView.adapter?.notifyDataSetChanged()
        mLoadView.showEmpty()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(eventSearchFriend: EventSearchFriend) {
        Mloger.d("local -> " + mSeq + "  sev -> " + eventSearchFriend.sequenceId)
        if (eventSearchFriend.sequenceId == mSeq) {
            if (eventSearchFriend.data != null) {
                mDatas.clear()
                mDatas.add(eventSearchFriend.data!!)
                xRecyclerView.adapter?.notifyDataSetChanged()
                mLoadView.restore()
            } else {
                showEmptyResult()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(eventSearchFriendError: EventSearchFriendError) {
        if (eventSearchFriendError.seq == mSeq) {
            ToastUtil.showLong(eventSearchFriendError.msg)
            showEmptyResult()
        }
    }

    override fun onStart() {
        super.onStart()
        cusActionSearchBar.showSoftInput()
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy so no event reaches the destroyed views.
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    override fun finish() {
        cusActionSearchBar.hideSoftInput()
        super.finish()
    }

    companion object {
        fun go(context: Context,extraId:Long,extraType:Int) {
            context.startActivity<SearchFriendsActivity>(Pair(
                "extraId",extraId),Pair("extraType",extraType))
        }
    }
}
