/*
 * Fetches the users who have read one group message, renames them with the group's cached friend
 * names, and only then opens a screen that lists them. The companion's go fills the shared static
 * mUsers list on the main coroutine context before starting the activity, so the data is in place
 * when initEventAndData hands that list to the adapter. refreshUserList sets the title count and
 * switches between the empty view and the list, and onDestroy clears the list once the activity is
 * finishing.
 */
package com.jallalia.module.im.ui.group

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.bean.BeanGroupMsgReadUser
import com.jallalia.lib.im.http.GroupMsgReadStatusApi
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.GroupMsgReadUserAdapter
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.string
import com.tencent.mars.xlog.Mloger
import org.jetbrains.anko.internals.AnkoInternals

class GroupMsgReadUsersActivity : BaseActivity() {
    private var mGroupId = 0L
    private var mMsgId = 0L

    protected lateinit var mLoadViewHelper: LoadViewHelper
    private var mAdapter: GroupMsgReadUserAdapter? = null

    companion object {
        /**
         * Holds the readers of one message at a time; go refills it before each launch.
         */
        internal val mUsers = mutableListOf<BeanGroupMsgReadUser>()

        fun go(groupId: Long, msgId: Long) {
            GroupMsgReadStatusApi.groupMsgReadUsers(groupId, msgId)
                    .setOnFail { code, errMsg, errObj ->
                        Mloger.d("[loadUsers]error [code]$code [errMsg]$errMsg [errObj]$errObj")
                        // Error code 201 gets a fixed localized tip, and every other failure shows
                        // the server's message.
                        if (code == 201) {
                            ToastUtil.showShort(R.string.im_group_msg_read_user_expired_tip)
                        } else {
                            ToastUtil.showShort(errMsg)
                        }
                    }
                    .setOnSuss { data, msg ->
                        data?.apply {
                            mLaunch(mMain) {
                                val memberBeans = IMGroupManager.getInstance().getGroupMemberByCache(groupId).await()

                                // Clearing happens only after the cache await, so the list is
                                // untouched while waiting.
                                mUsers.clear()

                                if (memberBeans.isNullOrEmpty()) {
                                    mUsers.addAll(data)
                                } else {
                                    // If member ids repeat, the last entry wins.
                                    val idMap = memberBeans.associateBy { it.id }

                                    // A reader found among the members takes a non-empty
                                    // friendName as nickName, and readers missing from the cache
                                    // stay as they are. Example: reader 7 "Ann" with member 7
                                    // friendName "Boss" becomes "Boss", while friendName "" leaves
                                    // "Ann".
                                    val renamedUsers = data.map {
                                        var reMarkNickName = it.nickName
                                        idMap[it.userId]?.run {
                                            reMarkNickName = if (friendName.isEmpty()) reMarkNickName else friendName
                                            it.copy(nickName = reMarkNickName)
                                        } ?: it
                                    }

                                    mUsers.addAll(renamedUsers)
                                }

                                // Opens on top of whichever activity is current, passing the group
                                // id and message id as the "extraId" and "extraData" extras.
                                AnkoInternals.internalStartActivity(ActivityUtils.getTopActivity(), GroupMsgReadUsersActivity::class.java,
                                        arrayOf("extraId" to groupId,
                                        "extraData" to msgId))
                            }
                        }
                    }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_group_mgs_read_users
    }

    override fun initEventAndData() {
        // An extra that is not a Long falls back to 0.
        mGroupId = getExtraId(intent) as? Long ?: 0
        mMsgId = getExtraData(intent) as? Long ?: 0

        // The adapter receives the shared mUsers list itself, which notifyDataSetChanged later
        // relies on.
        mAdapter = GroupMsgReadUserAdapter(this, mGroupId, mUsers)
        findViewById<RecyclerView>(R.id.rv_users).apply {
            layoutManager = LinearLayoutManager(this@GroupMsgReadUsersActivity)
            adapter = mAdapter
            mLoadViewHelper = LoadViewHelper(this)
            mLoadViewHelper.setImageEmpty(R.drawable.ic_group_msg_all_unread, string(R.string.im_all_unread))
        }

        refreshUserList()
    }

    fun refreshUserList() {
        // Appends the reader count in full-width brackets, e.g. 3 readers gives the title followed
        // by （3）.
        findViewById<CusActionBar>(R.id.cusActionBar).titleText = "${string(R.string.im_group_read_members)}（${mUsers.size}）"

        // With no readers, the all-unread image and text set above replace the list.
        if (mUsers.isEmpty()) {
            mLoadViewHelper.showEmpty()
        } else {
            mLoadViewHelper.restore()
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        // Empties the shared list when the screen finishes so the next screen cannot show this
        // message's readers or keep them in memory.
        if (isFinishing) {
            mUsers.clear()
        }
        super.onDestroy()
    }
}
