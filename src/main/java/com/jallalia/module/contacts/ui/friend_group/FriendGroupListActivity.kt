/*
 * Shows the user's friend groups in a RecyclerView, with an empty page when there are none and a
 * retry page when loading fails. Two ViewModel LiveData streams drive the screen: the group-list
 * state refills the shared friendGroupList, and the delete state removes entries from it. Tapping
 * a row or the add button opens CreateFriendGroupActivity through an activity-result launcher, and
 * an OK result reloads the list. A long press opens a floating delete menu at the last touch point
 * recorded by dispatchTouchEvent. An EventBus subscription, registered in initUI and unregistered
 * in onDestroy, updates one row's name and member count.
 */
package com.jallalia.module.contacts.ui.friend_group

import android.app.Activity
import android.graphics.Color
import android.graphics.Point
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.BeanFriendGroup
import com.jallalia.im.basic.event.EventUpdateFriendGroupMember
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.base.BaseViewState
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.SecondConfirmDialog
import com.jallalia.lib.widget.menu.FloatMenu
import com.jallalia.lib.widget.menu.MenuItem
import com.jallalia.module.contacts.R
import com.jallalia.module.contacts.adapter.FriendGroupAdapter
import com.jallalia.module.contacts.viewmodel.FriendGroupListViewModel
import com.jallalia.utlis.DensityUtil
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FriendGroupListActivity : BaseActivity() {
    private val friendGroupListViewModel: FriendGroupListViewModel by viewModels()
    private lateinit var mLoadViewHelper: LoadViewHelper

    private lateinit var friendGroupAdapter: FriendGroupAdapter

    /**
     * Raw screen coordinates of the latest touch, written by dispatchTouchEvent and read by the
     * long-press menu; it stays at (0,0) until the first touch arrives.
     */
    private val point = Point()

    /**
     * Shows the empty page and reduces the action bar to a white bar with no title and no add
     * button; renderFriendGroupNoEmpty reverses each of these changes.
     */
    fun  renderFriendGroupEmpty(){
        mLoadViewHelper.showEmpty()
        findViewById<CusActionBar>(R.id.cusActionBar).setTitleText("")
        findViewById<CusActionBar>(R.id.cusActionBar).setMoreVisibility(false)
        findViewById<CusActionBar>(R.id.cusActionBar).setBackgroundColor(Color.WHITE);
        findViewById<LinearLayout>(R.id.ll_root).setBackgroundColor(Color.WHITE);
    }

    /**
     * Restores the list, the themed backgrounds, the title and the add button, and sets the add
     * click listener again on every call.
     */
    fun  renderFriendGroupNoEmpty(){
        mLoadViewHelper.restore()

        findViewById<CusActionBar>(R.id.cusActionBar).setBackgroundColor(ContextCompat.getColor(this,R.color.theme_bg_color))
        findViewById<LinearLayout>(R.id.ll_root).setBackgroundColor(ContextCompat.getColor(this,R.color.theme_bg_color))

        findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(StringUtils.getString(R.string.im_nav_friend_group))
        findViewById<CusActionBar>(R.id.cusActionBar).setMoreVisibility(true)
        findViewById<CusActionBar>(R.id.cusActionBar).setMoreImg(R.drawable.icon_more_add)
        findViewById<CusActionBar>(R.id.cusActionBar).more.setOnClickListener { goCreateFriendGroup() }
    }

    override fun getContentViewId() = R.layout.activity_friend_group_list

    override fun initUI() {
        EventBusUtils.register(this)
        // The helper wraps the RecyclerView, so the loading, empty and error pages appear in place
        // of the list.
        mLoadViewHelper = LoadViewHelper(findViewById<RecyclerView>(R.id.rv_friend_group))
        mLoadViewHelper.setImageEmpty(
            R.drawable.defaultpage_no_friend_group,
            StringUtils.getString(R.string.im_no_friend_group),
            StringUtils.getString(R.string.im_create_friend_group)
        ) { goCreateFriendGroup() }


        // The adapter gets friendGroupList itself, so the later clear, addAll and removeAll calls
        // on that list are what it displays once notified.
        friendGroupAdapter = FriendGroupAdapter(this, friendGroupList)

        findViewById<RecyclerView>(R.id.rv_friend_group).adapter= friendGroupAdapter

        friendGroupAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener{
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                // Because the adapter shares the same list, the adapter position indexes
                // friendGroupList directly.
                val friendGroup = friendGroupList[position]

                // Passes the tapped group, whereas goCreateFriendGroup passes null; either way an
                // OK result reloads the list.
                createFriendGroupContract.launch(CreateFriendGroupActivity.getIntent(this@FriendGroupListActivity,friendGroup))
            }

            override fun onItemLongClick(
                view: View?,
                holder: RecyclerView.ViewHolder?,
                position: Int
            ): Boolean {
                val float = FloatMenu(this@FriendGroupListActivity)
                val items:MutableList<MenuItem> = mutableListOf()
                val del = MenuItem().apply {
                    this.item = getString(R.string.txt_del)
                }
                items.add(del)

                // Picks the action by comparing the label text rather than the index, and deletes
                // the group at the long-pressed position captured by this closure.
                float.setOnItemClickListener { _, index ->
                    if (items[index].item == getString(R.string.txt_del)){
                        showDeleteDialog(friendGroupList[position].id)
                    }

                }

                float.items(items,DensityUtil.dp2px(mActivity,120))
                // Opens at the raw touch coordinates saved in dispatchTouchEvent.
                float.show(point)
                return true
            }
        })

    }


    /**
     * Nothing is deleted until the user confirms; the outcome comes back through
     * deleteGroupViewState.
     */
    private fun showDeleteDialog(id:Long){
        SecondConfirmDialog().setTitle(getString(R.string.im_delete_friend_group_tips))
            .setConfirm(getString(R.string.im_delete_friend_group))
            .setConfirmListener { friendGroupListViewModel.deleteFriendGroup(id) }.show(supportFragmentManager)
    }

    override fun initEventAndData() {

        friendGroupListViewModel.friendGroupsViewState.observe(this) { viewState:BaseViewState->
            when(viewState){
                is FriendGroupListViewModel.GetFriendGroupFail -> {
                    // Clears the loading page before showing the error page; the retry action
                    // shows loading again and requests the list again.
                    mLoadViewHelper.restore()
                    mLoadViewHelper.showNetWorkError { 
                        mLoadViewHelper.showLoading()
                        friendGroupListViewModel.getFriendGroup()
                    }
                }
                is FriendGroupListViewModel.GetFriendGroupSuccess -> {
                    mLoadViewHelper.restore()
                    // An empty result switches to the empty page and returns without touching
                    // friendGroupList or the adapter.
                    if (viewState.friendGroups.isEmpty()){
                        renderFriendGroupEmpty()
                        return@observe
                    }
                    renderFriendGroupNoEmpty()
                    // A non-empty result replaces the whole list, then redraws every row.
                    friendGroupList.clear()
                    friendGroupList.addAll(viewState.friendGroups)
                    friendGroupAdapter.notifyDataSetChanged()
                }
            }
        }


        friendGroupListViewModel.deleteGroupViewState.observe(this) {
            when(it){
                is FriendGroupListViewModel.DeleteFriendGroupSuccess -> {
                    // Removes each entry whose id matches the deleted id; if none matches, the
                    // list is unchanged but the adapter still refreshes.
                    friendGroupList.removeAll { rm->it.friendGroupId == rm.id }
                    friendGroupAdapter.notifyDataSetChanged()
                    // Deleting the last group switches the screen to the empty page.
                    if (friendGroupList.isNullOrEmpty()){
                        renderFriendGroupEmpty()
                    }
                }
                is FriendGroupListViewModel.DeleteFriendGroupFail -> {

                }
            }
        }


        // Starts the first load; the result arrives through friendGroupsViewState above.
        mLoadViewHelper.showLoading()
        friendGroupListViewModel.getFriendGroup()
    }

    /**
     * Registered in a property initializer so the launcher exists before the activity starts. Only
     * RESULT_OK triggers a reload, and that reload shows no loading page.
     */
    private val  createFriendGroupContract = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK){
            friendGroupListViewModel.getFriendGroup()
        }
    }


    private fun goCreateFriendGroup(){
        createFriendGroupContract.launch(CreateFriendGroupActivity.getIntent(this,null))
    }



    /**
     * The single backing list, shared with the adapter and changed by the observers, the click
     * handlers and onMessageEvent.
     */
    private val friendGroupList = mutableListOf<BeanFriendGroup>()


    /**
     * Delivered on the main thread, so it can change the list and notify the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventUpdateFriendGroupMember) {
        friendGroupList.forEachIndexed { index, item ->
            if (item.id == event.friendGroupId){
                item.memberNum = event.memberCount
                item.groupName = event.friendGroupName
                friendGroupAdapter.notifyItemChanged(index)
                // A non-local return that exits onMessageEvent after the first matching id; if no
                // id matches, nothing changes.
                return
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    // Remembers the last touch position so the long-press menu can be shown there.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Records rawX and rawY for every event, including moves, before normal dispatch; a null
        // event leaves the last point in place.
        ev?.let {
            point.x = it.rawX.toInt()
            point.y = it.rawY.toInt()
        }
        return super.dispatchTouchEvent(ev)
    }
}
