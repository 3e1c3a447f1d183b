/*
 * Shows a list of group members in a contact adapter, with a letter sidebar that scrolls the list
 * to the first entry for the touched letter. The caller starts it through go, which packs the
 * group id, a red id string and a flag into the intent, and initUI reads them back before building
 * the adapter and list. The sidebar listener and the load-view helper both work on the same
 * recycler view, mRvGroupMember.
 */
package com.jallalia.module.im.ui.chat

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

import com.jallalia.im.widgets.ContactAdapter
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.GroupItemDelagate

import kotlinx.android.synthetic.main.activity_group_red_enable_member.*

import org.jetbrains.anko.startActivity

@Route(path = "/im/group_red_enable_member")
class GroupRedEnableMemberActivity : BaseActivity() {
    private var mGroupId = 0L
    private lateinit var groupItemDelegate: GroupItemDelagate
    lateinit var mAdapter: ContactAdapter
    var mData: MutableList<ContactEntity> = ArrayList()
    private var mRedId = ""
    private var mType = false
    private lateinit var mLoadViewHelper: LoadViewHelper

    companion object {
        /**
         * Stores groupId, redId and isNew under the keys that initUI reads back through
         * getExtraId, getExtraValue and getExtraType.
         */
        fun go(activity: Context, groupId: Long, redId: String, isNew: Boolean = false) {
            activity.startActivity<GroupRedEnableMemberActivity>("extraId" to groupId, "extraValue" to redId, Pair("extraType", isNew))
        }
    }

    override fun getContentViewId(): Int = R.layout.activity_group_red_enable_member

    override fun initEventAndData() {
    }

    override fun initUI() {
        super.initUI()
        intent.extras
        // A missing extra, or one that is not a Long, makes this hard cast throw, while mType
        // below uses a safe cast that falls back to false.
        mGroupId = intent.getExtraId() as Long
        mRedId = intent.getExtraValue() as String
        mType = (intent.getExtraType() as? Boolean) ?: false

        // The adapter holds a reference to mData, so rows come from whatever that list contains
        // when the adapter is notified.
        mAdapter = ContactAdapter(mActivity, mData)
        groupItemDelegate = GroupItemDelagate(mActivity, false)
        mAdapter.addItemViewDelegate(groupItemDelegate)
        mRvGroupMember.adapter = mAdapter

        contact_sidebar.setOnTouchingLetterChangedListener { s ->
            val position = mAdapter.getPositionForSection(s?.get(0))
            if (position != -1) {
                (mRvGroupMember.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
            }
        }

        // Lets the sidebar show the touched letter in the contact_dialog view while the finger
        // moves.
        contact_sidebar.textView = contact_dialog
        mLoadViewHelper = LoadViewHelper(mRvGroupMember)
        // Puts the wrapped list back into its normal content state instead of a loading or error
        // view.
        mLoadViewHelper.restore()
    }

    override fun initViewClick() {
        super.initViewClick()
        cusActionBar.back.setOnClickListener { finish() }
    }
}
