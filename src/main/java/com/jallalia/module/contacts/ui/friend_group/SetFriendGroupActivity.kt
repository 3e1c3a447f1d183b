/*
 * Lets the user choose which friend groups one friend belongs to, starting from the groups the
 * caller passes in. The launch intent carries the friend id and that friend's current groups.
 * initUI seeds the shared selection list from those groups before building the adapter.
 * initEventAndData attaches the view model observers and then asks for all groups. Tapping the
 * action bar button sends the selection, and on success the new groups are broadcast as an event,
 * returned as the activity result, and the screen closes.
 */
package com.jallalia.module.contacts.ui.friend_group

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.BeanFriendGroup
import com.jallalia.im.basic.event.EventUpdateFriendGroups
import com.jallalia.lib.base.BasePopupActivity
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.contacts.R
import com.jallalia.module.contacts.adapter.SetFriendGroupAdapter
import com.jallalia.module.contacts.viewmodel.FriendGroupListViewModel
import java.util.ArrayList

/**
 * 设置好友分组
 */
class SetFriendGroupActivity : BasePopupActivity() {
    companion object {
        private const val PARAM_USER_ID = "param_user_id"

        // 这个分组是原来的好友所在分组
        const val PARAM_FRIEND_GROUP_ARRAY = "param_friend_group_array"
        /**
         * Builds the launch intent; the group list may be null, and then the screen starts with
         * nothing selected.
         */
        fun getIntent(
            activity: Activity,
            friendId: Long,
            beanFriendGroupArray: ArrayList<out Parcelable>?
        ): Intent {
            val intent = Intent(activity, SetFriendGroupActivity::class.java)
            intent.putExtra(PARAM_FRIEND_GROUP_ARRAY, beanFriendGroupArray)
            intent.putExtra(PARAM_USER_ID, friendId)
            return intent
        }
    }

    private val friendGroupListViewModel: FriendGroupListViewModel by viewModels()
    /**
     * Handed to the adapter by reference, so it is always cleared and refilled in place rather
     * than replaced.
     */
    private val friendGroupList: MutableList<BeanFriendGroup> = mutableListOf()
    private lateinit var adapter: SetFriendGroupAdapter
    private lateinit var mLoadViewHelper: LoadViewHelper
    private var userId: Long = 0
    /**
     * The same list object is shared with the adapter and later submitted by the action bar
     * button, so edits made through either side are what gets sent.
     */
    private val selectList: ArrayList<BeanFriendGroup> = ArrayList()
    private var beanFriendGroupArray: ArrayList<BeanFriendGroup>? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_set_friend_group
    }

    override fun initUI() {
        super.initUI()
        // A missing extra falls back to 0.
        userId = intent.getLongExtra(PARAM_USER_ID, 0L)
        beanFriendGroupArray = intent.getParcelableArrayListExtra(PARAM_FRIEND_GROUP_ARRAY)
        mLoadViewHelper = LoadViewHelper(findViewById<RecyclerView>(R.id.rv_friend_groups))
        mLoadViewHelper.setImageEmpty(
            R.drawable.defaultpage_no_friend_group,
            StringUtils.getString(R.string.im_no_friend_group_to_add)
        )
        // Must run before the adapter is built so the friend's current groups appear selected;
        // with none passed, the submit button starts disabled.
        beanFriendGroupArray?.let { selectList.addAll(it) }
        adapter = SetFriendGroupAdapter(this, friendGroupList, selectList)
        findViewById<RecyclerView>(R.id.rv_friend_groups).adapter = adapter
        findViewById<CusActionBar>(R.id.cusActionBar).getMore().isEnabled = !selectList.isEmpty()
    }

    override fun initEventAndData() {
        friendGroupListViewModel.friendGroupsViewState.observe(this) { viewState ->
            when (viewState) {
                is FriendGroupListViewModel.GetFriendGroupFail -> {
                    mLoadViewHelper.restore()
                    // Retry shows the loading view and fetches again, and the result comes back
                    // through this same observer.
                    mLoadViewHelper.showNetWorkError { v ->
                        mLoadViewHelper.showLoading()
                        friendGroupListViewModel.getFriendGroup()
                    }
                }

                is FriendGroupListViewModel.GetFriendGroupSuccess -> {
                    mLoadViewHelper.restore()
                    // An empty result shows the empty page and hides the submit button, so nothing
                    // can be submitted.
                    if (viewState.friendGroups.isEmpty()) {
                        renderNoFriendGroups()
                    } else {
                        this@SetFriendGroupActivity.renderHasFriendGroups()
                        // Clear then add keeps the adapter's list reference valid, and
                        // notifyDataSetChanged redraws every row.
                        friendGroupList.clear()
                        friendGroupList.addAll(viewState.friendGroups)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
        friendGroupListViewModel.loading.observe(this) { isShow ->
            if (isShow) {
                // ProgressDialog is used through a shared instance, shown and dismissed only by
                // this loading flag.
                ProgressDialog.getInstance().setTranslucent(true)
                ProgressDialog.getInstance().show(this)
            } else {
                ProgressDialog.getInstance().dismiss()
            }
        }
        friendGroupListViewModel.addUserToGroupsViewState.observe(this) { viewState ->
            when (viewState) {
                is FriendGroupListViewModel.AddUserToGroupsFail -> {

                }

                is FriendGroupListViewModel.AddUserToGroupsSuccess -> {
                    val intent = Intent()
                    intent.putParcelableArrayListExtra(
                        PARAM_FRIEND_GROUP_ARRAY,
                        viewState.list
                    )
                    // The event gives other listeners the friend id with its new groups, while the
                    // result intent returns the groups to the caller under the same key used for
                    // input.
                    EventBusUtils.post(EventUpdateFriendGroups(userId, viewState.list))
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }
        // Starts the first load once all observers are attached.
        friendGroupListViewModel.getFriendGroup()
    }

    override fun initViewClick() {
        super.initViewClick()
        findViewById<CusActionBar>(R.id.cusActionBar).getMore()
            .setOnClickListener {
                // Sends the whole current selection, which may hold fewer or more groups than the
                // friend started with.
                friendGroupListViewModel.addUserToGroups(userId, selectList)
            }
    }

    private fun renderNoFriendGroups() {
        mLoadViewHelper.showEmpty()
        findViewById<CusActionBar>(R.id.cusActionBar).setMoreVisibility(false)
    }

    private fun renderHasFriendGroups() {
        mLoadViewHelper.restore()
        findViewById<CusActionBar>(R.id.cusActionBar).setMoreVisibility(true)
    }

    /**
     * Public so code outside this activity can enable or disable the submit button.
     */
    fun setMoreEnable(enable: Boolean) {
        findViewById<CusActionBar>(R.id.cusActionBar).getMore().isEnabled = enable
    }
}
