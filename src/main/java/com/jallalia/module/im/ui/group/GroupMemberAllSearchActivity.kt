/*
 * Searches one group's members locally by friend remark, remark and nickname. Each onStart loads
 * the cached member list, converts it to ContactEntity off the main thread into mDataOld, then
 * re-runs the current query. Each text change filters mDataOld into mDatas, the list the adapter
 * shows. Tapping a row opens the member's contact info unless the group protection check stops it.
 */
package com.jallalia.module.im.ui.group

import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.im.widgets.ContactAdapter
import com.jallalia.lib.api.constants.ContactActivityConstants
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.search.ContactSearchItemDelegate
import com.jallalia.module.im.ui.contact.NewContactInfoActivity
import kotlinx.android.synthetic.main.activity_group_member_all_search.*

/**
 * 类说明：群成员全量搜索，单纯搜索昵称，备注，本地显示相关
 */
class GroupMemberAllSearchActivity : BaseActivity() {

    private lateinit var mAdapter: ContactAdapter

    // Shown rows; the adapter holds this same list, so it is changed in place and then notified.
    private val mDatas = mutableListOf<ContactEntity>()
    // Every converted member of the group; searches always filter from this list.
    private val mDataOld = mutableListOf<ContactEntity>()
    private lateinit var mLoadView: LoadViewHelper
    private var group: IMBeanGroup? = null
    private lateinit var searchItemDelegate: ContactSearchItemDelegate
    // Last query, kept so it can be applied again once members finish loading.
    private var mKeyWord = ""

    override fun getContentViewId(): Int {
        return R.layout.activity_group_member_all_search
    }

    override fun initUI() {
        super.initUI()

        cusActionSearchBar.setEditHint(getString(R.string.im_search_group_member))
        cusActionSearchBar.setEditSearchListener {
            searchMember(it)
        }
        group = intent.getExtraData() as? IMBeanGroup
        // Without a group extra, the adapter, delegate and load view are not set up.
        group ?: return

        mAdapter = ContactAdapter(this, mDatas)
        searchItemDelegate = ContactSearchItemDelegate(mActivity, false)
        mAdapter.addItemViewDelegate(searchItemDelegate)
        xRecyclerView.adapter = mAdapter
        mLoadView = LoadViewHelper(xRecyclerView)
        mLoadView.setImageEmpty(
            R.drawable.defaultpage_nosearch,
            getString(R.string.no_search_result)
        )
        // Stays on the loading state until getMemberList gets a cached list and restores it.
        mLoadView.showLoading()

        mAdapter.setOnItemClickListener { _, _, pos ->
            //跳转个人信息
            val entity = mDatas[pos]
            // When checkGroupProtect returns true, the tap opens nothing.
            if (IMGroupManager.getInstance().checkGroupProtect(
                    group?.id,
                    entity.friendId,
                    mActivity
                )
            ) return@setOnItemClickListener

            NewContactInfoActivity.go(
                mActivity, ContactActivityConstants.TYPE_SEARCH,
                entity.friendId, entity.friendName, entity.icon, mActivity.getString(R.string.add_friend_way_group),
                group?.id, "fri_group", true
            )
        }
    }

    /**
     * 获取群成员，复用ContactEntity展示
     */
    private fun getMemberList() {
        mLaunch(mMain) {
            val listData =
                IMGroupManager.getInstance().getGroupMemberByCache(group?.id).await() ?: return@mLaunch
            mLoadView.restore()
            // Both lists are cleared first so repeated onStart calls do not add the members twice.
            mDatas.clear()
            mDataOld.clear()
            setGroupMember(listData)
        }
    }

    /**
     * 进行筛选，看包含昵称，备注的啥的都可以
     */
    private fun searchMember(value: String) {
        mKeyWord = value
        searchItemDelegate.setKeyWord(value)
        mDatas.clear()
        // An empty query shows no rows and restores the normal view rather than the no-result
        // page.
        if (value.isNotEmpty()) {
            mDatas.addAll(mDataOld.filter {
                // Matching ignores case; for example, the query "an" matches the nickname "Anna".
                it.friendRemark.contains(value, true) || it.remark.contains(value, true) || it.nickName.contains(value, true)
            })
        }
        if (mDatas.size == 0 && value.isNotEmpty()) {
            mLoadView.showEmpty()
        } else {
            mLoadView.restore()
        }
        mAdapter.notifyDataSetChanged()
    }

    private fun setGroupMember(obj: List<IMBeanGroupMember>) {
        mLaunch(mMain) {
            // Conversion runs on the mDefault dispatcher, and its result is awaited back on the
            // main dispatcher.
            val list = mLaunch(mDefault) {
                val listEntity = mutableListOf<ContactEntity>()
                obj.forEachIndexed { _, data ->
                    val person = ContactEntity(
                        data.id ?: 0,
                        data.userIcon ?: "",
                        data.nickname ?: "",
                        data.remark ?: "",
                        type = 2, check = false,
                        friendRemark = data.friendRemark ?: ""
                    )
                    listEntity.add(person)
                }
                listEntity
            }.await()
            // mDataOld fills only when this job finishes, so the current query is applied again
            // once it has.
            mDataOld.addAll(list)
            searchMember(mKeyWord)
        }
    }

    override fun initEventAndData() {
    }

    override fun onStart() {
        super.onStart()
        // Members are reloaded from the cache every time the screen becomes visible.
        getMemberList()
        cusActionSearchBar.showSoftInput()
    }

    override fun onStop() {
        super.onStop()
    }

    //隐藏键盘
    override fun onPause() {
        // The keyboard is hidden before the superclass pause runs.
        cusActionSearchBar.hideSoftInput()
        super.onPause()
    }
}
