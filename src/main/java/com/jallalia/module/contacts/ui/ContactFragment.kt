/*
 * Shows the contacts page, whose list view is inflated from a ViewStub only once, replacing a
 * loading placeholder, and is then filled with a navigation row, contact rows and a footer row.
 * Loads are requested through the presenter's getContactList from visibility changes, onResume and
 * refresh events, and the results arrive in renderContactData, which rebuilds the rows. The flags
 * isUserVisible and isResume, together with whether viewStub is set, decide when the list is built
 * and when a load is allowed. EventBus registration in initUI is paired with unregistration in
 * onDestroy.
 */
package com.jallalia.module.contacts.ui

import android.view.View
import android.view.ViewStub
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import com.jallalia.im.basic.event.EventFriendApply
import com.jallalia.im.basic.event.EventRefreshContact
import com.jallalia.im.basic.event.EventUserOnlineRefresh
import com.jallalia.im.widgets.ContactAdapter
import com.jallalia.im.widgets.presenter.ContactContract
import com.jallalia.im.widgets.presenter.ContactPresenter
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseMVPFragment
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.contact.SideBar3
import com.jallalia.module.contacts.R
import com.jallalia.module.contacts.adapter.contact.ContactItemBottomDelagate
import com.jallalia.module.contacts.adapter.contact.ContactItemDelagate
import com.jallalia.module.contacts.adapter.contact.ContactNavDelagate
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.fragment_contacts.*
import kotlinx.android.synthetic.main.layout_contacts_list.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@RequiresPresenter(ContactPresenter::class)
class ContactFragment : BaseMVPFragment<ContactPresenter>(), ContactContract.View {

    var mAdapter: ContactAdapter? = null

    /**
     * Rows shown by the adapter; the code changes this list in place and then calls
     * notifyDataSetChanged to redraw.
     */
    var mDatas: MutableList<ContactEntity> = mutableListOf()

    /**
     * 是否可见
     */
    private var isUserVisible: Boolean = false
    /**
     * 是否展示过
     */
    private var isShow: Boolean = false
    /**
     * 是否显示
     */
    private var isResume: Boolean = false

    /**
     * Holds the inflated list layout; null means the list has not been built yet, and both build
     * paths check it so the build happens only once.
     */
    private var viewStub: View? = null

    @LayoutRes
    override fun getContentViewId(): Int = R.layout.fragment_contacts

    override fun initEventAndData() {
    }

    override fun initUI() {
        EventBusUtils.register(this)
        cusActionBar.setImmersionBar(this)
    }

    /**
     * Seeds a type 1 navigation row and a type 3 loading row, then creates the adapter; a second
     * call would append the seed rows again, which is why callers guard it with viewStub.
     */
    private fun initRecyclerView() {
        //初始化导航列表
        mDatas.add(
                ContactEntity(
                        type = 1,
                        sortLetters = "%"
                )
        )
        mDatas.add(
                ContactEntity(
                        type = 3,
                        localName = getString(R.string.im_loading)
                )
        )
        xRecyclerView?.run {
            layoutManager = LinearLayoutManager(mActivity)
        }

        //初始化RecyclerView
        val mDelagate01 = ContactNavDelagate(mActivity)

        mAdapter = ContactAdapter(mActivity, mDatas).apply {
            addItemViewDelegate(mDelagate01)
            addItemViewDelegate(ContactItemDelagate(mActivity))
            addItemViewDelegate(ContactItemBottomDelagate(mActivity))
        }
        xRecyclerView?.adapter = mAdapter

        // The first character of the touched letter is mapped to an adapter position; a null or -1
        // result means no matching section, so the list does not scroll.
        contact_zsidebar.setOnTouchingLetterChangedListener {
            mAdapter?.getPositionForSection(it?.get(0)).let { it1 ->
                if (it1 != null && it1 != -1) {
                    (xRecyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(it1, 0)
                }
            }
        }

        contact_zsidebar.setTextView(contact_dialog)

        iv_cusmore.setOnClickListener {
            AroUtils.goAddFriendActivity()
        }

        // Redraws every row when the user's privileges change, observed for as long as this
        // fragment is alive.
        UserInfoUtils.getInstance().privilegeObserve(this) {
            mAdapter?.notifyDataSetChanged()
        }

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This can be called before the view exists, and the synthetic view fields would fail
        // then. Record the hint and skip until there is a view.
        if (view == null) {
            isUserVisible = isVisibleToUser
            return
        }
        // Runs on mMain after a 500 ms delay; the viewStub check inside stops repeated visibility
        // changes from building the list twice.
        if (isVisibleToUser && isAdded) {

            mLaunchJob(mMain) {
                mDelay(500)
                if (viewStub == null) {
                    viewStub = (vs as ViewStub).inflate()
                    // Drops the loading placeholder so only the inflated list remains in
                    // ll_parent.
                    ll_parent.removeView(rl_load)
                    initRecyclerView()
                }
                if (UserInfoUtils.getInstance().isLogin()) {
                    Mloger.d("-------------------------------------------setUserVisibleHint")
                    presenter.getContactList(flushData = false, isRefresh = false)
                }
            }
        }
        // Recorded after the work above, so onResume and refresh events see the latest visibility.
        isUserVisible = isVisibleToUser
    }

    override fun onResume() {
        super.onResume()
        isResume = true
        // Reloads on resume only when the page is visible and the user is logged in. A hidden page
        // loads when it becomes visible.
        // A page that was visible before its view existed builds its list here.
        if (isUserVisible && viewStub == null) {
            viewStub = (vs as ViewStub).inflate()
            ll_parent.removeView(rl_load)
            initRecyclerView()
        }
        if (isUserVisible && UserInfoUtils.getInstance().isLogin()) {
            Mloger.d("-------------------------------------------onResume")
            presenter.getContactList(flushData = false, isRefresh = false)
        }
    }

    override fun onPause() {
        // Cleared before the superclass call so refresh events that arrive while paused do not
        // start a load.
        isResume = false
        super.onPause()
    }

    override fun onDestroy() {
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    /**
     * Removes every row of type 2 or 3, including the seeded loading row and any earlier footer,
     * while the type 1 navigation row stays first. For example, [nav, loading] with two contacts
     * becomes [nav, c1, c2, footer].
     */
    override fun renderContactData(datas: List<ContactEntity>, count: Int) {
        Mloger.e("----------   联系人 == data==${datas.size} ---- count==$count")
        mDatas.removeAll { it.type == 2 || it.type == 3 }
        mDatas.addAll(datas)
        val liTags = mutableListOf<String>()
        // Only entries flagged isTag supply a letter to the sidebar, in list order.
        for (contactEntity in datas) {
            if (contactEntity.isTag) {
                liTags.add(contactEntity.sortLetters)
            }
        }

        contact_zsidebar.setLetter(liTags)
        var sortLetters = ""
        // The footer shows the empty message when there is no data, otherwise the count passed in,
        // which need not equal datas.size.
        if (datas.isEmpty()) {
            sortLetters = getString(R.string.im_contact_empty)
        } else {
            sortLetters = getString(R.string.im_contacts_count, count.toString())
        }
        mDatas.add(
                ContactEntity(
                        type = 3,
                        sortLetters = "  ",
                        localName = sortLetters
                )
        )
        mAdapter?.notifyDataSetChanged()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(updateOnlineUser: EventUserOnlineRefresh) {
        // Online-status changes redraw rows only for a logged-in user.
        if (UserInfoUtils.getInstance().isLogin()) {
            xRecyclerView?.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * 申请被接受
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventFriendApply) {
        xRecyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * 刷新联系人
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventRefreshContact) {
        // Loads only while the page is resumed and visible; otherwise onResume or the next
        // visibility change performs the load.
        if (isResume && isUserVisible) {
            presenter.getContactList(flushData = false, isRefresh = false)
        }
    }


}
