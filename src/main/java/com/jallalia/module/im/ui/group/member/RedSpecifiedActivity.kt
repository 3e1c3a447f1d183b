/*
 * Lets the user pick exactly one group member as the recipient and hands the choice back to the
 * launching fragment as a result. goForResult packs the group id and a member value into the
 * intent, and initUI reads them back and restyles the inherited selection screen for single
 * picking. Tapping a row passes that one contact to confirmSelect, which sets the result and
 * closes the screen. initEventAndData fills the list through the inherited presenter, fetching the
 * group's members from the server first when the local cache has none.
 */
package com.jallalia.module.im.ui.group.member

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.im.widgets.CusContactItem
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.search.ContactSearchItemDelegate
import com.jallalia.module.im.ui.group.member.base.SelectGroupMemberActivity
import com.jallalia.utlis.extend.color
import com.jallalia.utlis.extend.dpx
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

/**
 * @description: 指定领取人
 **/
class RedSpecifiedActivity : SelectGroupMemberActivity() {
    companion object {
        const val REQUEST_RED_SPECIFIED = 1000
        /**
         * The result comes back to the fragment's onActivityResult with request code 1000; if the
         * fragment is not attached to an activity nothing is started.
         */
        fun goForResult(fragment: Fragment, groupId: Long, memberId: String?) {
            fragment.activity?.let {
                Intent(it, RedSpecifiedActivity::class.java).apply {
                    setExtraId(this, groupId)
                    setExtraValue(this, memberId)
                    fragment.startActivityForResult(this, REQUEST_RED_SPECIFIED)
                }
            }
        }
    }

    override var isPopStyle: Boolean = false


    var mGroupId: Long = 0
    private var mOwnerId: Long = 0
    private var mMembers: String? = null

    /**
     * Styling and the tap handler are set up only when the id extra is a Long; otherwise just the
     * base setup runs.
     */
    override fun initUI() {
        super.initUI()
        (getExtraId(intent) as? Long)?.let {
            mGroupId = it
            // Stays null when the value extra is missing or not a String.
            mMembers = getExtraValue(intent) as? String
            findViewById<CusActionBar>(R.id.cusActionBar).run {
                setViewBarVisible(true)
                setMoreVisibility(false)
                setTitleText("指定领取人")
                setBackText("")
                setBackDrawable(R.drawable.icon_dialog_close)
            }

            findViewById<LinearLayout>(R.id.ll_content).setBackgroundColor(color(R.color.gray_f2f2f4))
            findViewById<CusActionBar>(R.id.cusActionBar).run {
                setBackgroundColor(color(R.color.white))
            }
            findViewById<EditText>(R.id.et_search).setBackgroundResource(R.drawable.rect_gray_f2f2f4_4dp)
            findViewById<EditText>(R.id.et_search).run {
                // The cast requires the search field's parent to be a LinearLayout, or it throws
                // ClassCastException.
                layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                    this.height = dpx(40)
                    marginStart = dpx(16)
                    marginEnd = dpx(16)
                }
            }
            findViewById<LinearLayout>(R.id.ll_search_header).run {
                setBackgroundColor(color(R.color.white))
                layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                    this.height = dpx(50)
                }
                setPadding(0, 0, 0, dpx(10))
            }
            // The selected-members strip, tag label and select-all row are hidden because one tap
            // already finishes the screen.
            findViewById<RecyclerView>(R.id.rlv_select).gone()
            findViewById<TextView>(R.id.tv_manage_tag).gone()
            findViewById<CusContactItem>(R.id.cus_all).gone()
            mAdapter.setOnItemClickListener { _: View, _: RecyclerView.ViewHolder, position: Int ->
                if (position == -1)
                    return@setOnItemClickListener
                // The tap handler passes a one-element list here, so only one contact is ever
                // returned.
                val contactEntity = mDatas[position]
                confirmSelect(mutableListOf(contactEntity))
            }
        }


    }

    override fun getContactSearchItemDelegate(): ContactSearchItemDelegate {
        return ContactSearchItemDelegate(
            context = mActivity,
            backgroundColor = color(R.color.gray_f2f2f4),
        )
    }

    override fun confirmSelect(selectList: MutableList<ContactEntity>) {
        // When the selection is as large as mDataOld, the result carries no extras; with a single
        // tap this happens only if mDataOld has exactly one entry.
        if (selectList.size == mDataOld.size) {
            setResult(Activity.RESULT_OK, Intent())
            finish()
        } else {
            // Ids and names are joined in the same order, e.g. contacts 5 "Ann" and 9 "Bo" give
            // "5,9" and "Ann,Bo", so the caller can split both lists by index.
            val friendIds = selectList.map { it.friendId }.joinToString(separator = ",")
            val friendNames = selectList.joinToString(separator = ",") { it.friendName }
            setResult(Activity.RESULT_OK, Intent().apply {
                setExtraId(this, friendIds)
                setExtraValue(this, friendNames)
            })
            finish()
        }
    }

    override fun initEventAndData() {
        // The cache check runs under Dispatchers.IO; every branch ends in the same presenter call,
        // so the list is loaded whether or not the server fetch succeeds.
        mLaunchJob(Dispatchers.IO) {
            val members = IMGroupManager.getInstance().getGroupMemberByCache(mGroupId).await()
            if (!members.isNullOrEmpty()) {
                // getUserId must return non-null here, otherwise !! throws.
                mGroupMemberPresenter?.getGroupMembers(mGroupId, UserInfoUtils.getInstance().getUserId()!!)
            } else {
                // 缓存中没有成员时先拉取群成员，再刷新列表
                IMGroupManager.getInstance().getGroupMember(
                    mGroupId,
                    callBack = object : IMDataCallBack<List<IMBeanGroupMember>> {
                        override fun onError(errCode: Int, errMsg: String) {
                            // A failed fetch still loads whatever the presenter can provide.
                            mGroupMemberPresenter?.getGroupMembers(mGroupId, UserInfoUtils.getInstance().getUserId()!!)
                        }

                        override fun onSuccess(obj: List<IMBeanGroupMember>) {
                            mLaunchJob {
                                // A fresh job waits 300 ms after the fetch succeeds before asking
                                // the presenter for the members.
                                delay(300L)
                                mGroupMemberPresenter?.getGroupMembers(
                                    mGroupId,
                                    UserInfoUtils.getInstance().getUserId()!!
                                )
                            }
                        }
                    })
            }
        }
    }
}
