/*
 * A group-member picker panel for mentioning people in a chat input box. It watches an attached
 * EditText. When the text has an @ that starts the text or follows a character that is not a
 * letter or digit, it filters the members by the text after the last @ and shows itself sized to
 * fit above the input. Members arrive through GroupMemberPresenter's renderGroupMember callback
 * after refreshGroupData. They are kept whole in mDataOld and shown in mDatas, which the adapter
 * holds. Picking an entry trims the @ query from the input and passes the member to the click
 * listener, or null for @all.
 */
package com.jallalia.module.im.widget.chat

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.widgets.ContactAdapter
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.ValidateUtils
import com.jallalia.lib.widget.contact.ZSideBar
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.GroupItemDelagate
import com.jallalia.module.im.presenter.GroupMemberContract
import com.jallalia.module.im.presenter.GroupMemberPresenter
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.utlis.DensityUtil

class AtPopupView(val activity: Context, attrs: AttributeSet) : LinearLayout(activity, attrs),
    GroupMemberContract.View {
    private var atHeight = 0
    private var onDismissListener: ((isDismiss: Boolean) -> Unit)? = null

    private var onClickListener: ((member: ContactEntity?) -> Unit)? = null
    private var mWidth: Int = 0
    private lateinit var mAdapter: ContactAdapter

    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place; assigning
     * a new list would leave the adapter showing the old one.
     */
    var mDatas: MutableList<ContactEntity> = mutableListOf()
    /**
     * Full member list from the last renderGroupMember; searches filter from this and never change
     * it.
     */
    var mDataOld: MutableList<ContactEntity> = mutableListOf()

    private var fltView: LinearLayout? = null
    private var mEditText: EditText? = null

    //是否是点击item
    private var isClickItem = false
    /**
     * Mention-mode flag, recomputed on each text change that contains @ and cleared when the text
     * is empty or has no @.
     */
    var isTextChanged = false

    //群成员列表presenter
    private lateinit var groupMemberPresenter: GroupMemberPresenter
    //群信息
    private lateinit var mGroup: IMBeanGroup


    /**
     * The layout must be inflated before initUI and initClick look up its views; dismissPopupView
     * hides the panel from the start.
     */
    init {

        LayoutInflater.from(context).inflate(R.layout.dialog_chat_at, this)
        dismissPopupView()
        initLinearLayout()
        initUI()
        initClick()
    }


    fun setGroupId(group: IMBeanGroup) {
        this.mGroup = group
    }

    private fun initLinearLayout() {
        this.orientation = LinearLayout.VERTICAL
        this.setBackgroundResource(R.drawable.rect_white_10dp)
        elevation = 10f
        mWidth = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 20)
    }

    private fun initClick() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismissPopupView()
        }
        // The isClickItem flag is set around the edit so the text watcher restores the full list
        // instead of starting a new search.
        findViewById<TextView>(R.id.tv_at_all).setOnClickListener {
            isClickItem = true
            val msg = mEditText?.text.toString()
            if (!TextUtils.isEmpty(msg)
                && msg[msg.length - 1] == '@'
            ) { //判断最后一个字符串是否是@？
                mEditText?.text?.delete(msg.length - 1, msg.length) //是的话 就删除@
            }
            onClickListener?.invoke(null)
            isClickItem = false
        }
    }

    private fun initUI() {
        findViewById<RecyclerView>(R.id.rv_member).apply {
            setLayoutManager(LinearLayoutManager(activity))
            mAdapter = ContactAdapter(activity, mDatas)
            mAdapter.addItemViewDelegate(
                GroupItemDelagate(
                    activity,
                    false
                )
            )
            mAdapter.setOnItemClickListener { view, holder, position ->
                if (position == -1) return@setOnItemClickListener
                val data = mDatas[position]
                isClickItem = true
                val msg = mEditText?.text.toString()
                if (!TextUtils.isEmpty(msg)
                    && msg[msg.length - 1] == '@'
                ) { //判断最后一个字符串是否是@？
                    mEditText?.text?.delete(msg.length - 1, msg.length) //是的话 就删除@
                } else if (!TextUtils.isEmpty(msg)) {
                    val indexOf = msg.lastIndexOf("@")
                    if (indexOf >= 0) { // 找到@  则 删除@右侧文字
                        val substring = msg.substring(startIndex = indexOf + 1)
                        if (data.remark.contains(substring)) { //删除@及其右边的文字
                            mEditText?.text?.delete(indexOf, msg.length)
                        }
                    }
                }
                onClickListener?.invoke(data)
                isClickItem = false
            }

            adapter = mAdapter
        }
        findViewById<ZSideBar>(R.id.contact_zsidebar)?.setupWithRecycler(findViewById<RecyclerView>(R.id.rv_member))
        findViewById<ZSideBar>(R.id.contact_zsidebar)?.setTextView(findViewById<TextView>(R.id.contact_dialog))
        groupMemberPresenter = GroupMemberPresenter()
        // The host context must be a ChatActivity, or this cast throws; the presenter shares that
        // activity presenter's subscription container.
        groupMemberPresenter?.mCompositeSubscription =
            (activity as ChatActivity).presenter.mCompositeSubscription
        groupMemberPresenter?.attachView(this)

    }

    fun showPopupView(

    ) {
        // Returns early when already visible, so the dismiss listener gets false only once per
        // change from hidden to shown.
        if (visibility == View.VISIBLE) {
            return
        }
        visibility = View.VISIBLE
        refreshPopupHeight()
        onDismissListener?.invoke(false)

    }


    fun dismissPopupView() {
        if (visibility == View.GONE) {
            return
        }
        visibility = View.GONE
        onDismissListener?.invoke(true)

    }

    fun isShowIng(): Boolean {
        return visibility == View.VISIBLE
    }

    fun refreshPopupHeight() {
        if (isShowIng().not()) return
        val location = IntArray(2) //EditText 在屏幕中的位置
        mEditText?.getLocationOnScreen(location) // 0 左  1 上
        val editX = location[0]
        val editY = location[1]
        //获取状态栏高度
        val statusBarHeight = DensityUtil.getStatusBarHeight(activity)
        //弹出框高度
        var popupViewHeight = editY - statusBarHeight - DensityUtil.dp2px(activity, 60)
        val item_height = DensityUtil.dp2px(activity, 70) * mDatas.size + DensityUtil.dp2px(
            activity, 60
        ) + atHeight
        LogUtil.e("坐标-------------$editX-------------$popupViewHeight-----$item_height")
        if (popupViewHeight > item_height) popupViewHeight = item_height

        layoutParams.height = popupViewHeight
        // The width is always the screen width less 20dp, computed once at construction.
        layoutParams.width = mWidth
        requestLayout()
    }

    fun refreshGroupData(group: IMBeanGroup) {
        mGroup = group
        // Only requests the members; the lists are filled later in renderGroupMember. Throws if
        // the current user id is null.
        groupMemberPresenter.getGroupMember(
            mGroup.id,
            UserInfoUtils.instance.userId!!, 3001
        )
        val isOwner = group.owner == UserInfoUtils.instance.userId
        // mangerIds is a comma-separated id string; a null string counts as not a manager.
        val isManager = group.mangerIds?.split(",")?.contains(UserInfoUtils.instance.userId.toString()) ?: false
        findViewById<TextView>(R.id.tv_at_all).visibility =
            if (isOwner || isManager) View.VISIBLE else View.GONE
        // The extra 60dp in the height estimate applies whenever the @all entry is shown.
        atHeight = if (isOwner || isManager) {
            DensityUtil.dp2px(context, 60)
        } else {
            0
        }
    }

    /**
     * An empty key keeps the whole list; otherwise members whose remark contains the key are kept.
     * An empty result hides the panel.
     */
    private fun searchAtFriends(
        key: String
    ) {
        mMain.mLaunch {
            var list = mDataOld
            if (TextUtils.isEmpty(key).not()) {
                list = ArrayList<ContactEntity>().apply {
                    mDataOld.forEach {
                        if (it.remark.contains(key)) {
                            add(it)
                        }
                    }
                }
            }
            if (list.isEmpty()) {
                dismissPopupView()
            } else {
                // List equality compares elements, so an unchanged result skips the adapter
                // refresh and resize.
                if (mDatas != list) {
                    mDatas.clear()
                    mDatas.addAll(list)
                    findViewById<RecyclerView>(R.id.rv_member).adapter?.notifyDataSetChanged()
                    refreshPopupHeight()
                }
                showPopupView()
            }

        }


    }

    /**
     * Used after an item click edits the text, so the next search starts from all members; the
     * height is not recomputed here.
     */
    private fun showAllGroupMember() {
        mDatas.clear()
        mDatas.addAll(mDataOld)
        findViewById<RecyclerView>(R.id.rv_member).adapter?.notifyDataSetChanged()
    }

    fun setOnDismissListener(
        mListener: ((isDismiss: Boolean) -> Unit)
    ) {
        this.onDismissListener = mListener
    }

    fun setOnClickItemListener(listener: ((member: ContactEntity?) -> Unit)) {
        this.onClickListener = listener
    }

    /**
     * Both lists are refilled from msg, so later searches filter the new members.
     */
    override fun renderGroupMember(msg: MutableList<ContactEntity>) {
        mDatas.clear()
        mDataOld.clear()
        mDataOld.addAll(msg)
        mDatas.addAll(msg)
        findViewById<RecyclerView>(R.id.rv_member).adapter?.notifyDataSetChanged()
        refreshPopupHeight()
    }

    override fun renderGroupFail() {
    }

    override fun renderNoActiveFail() {
    }


    /**
     * Stores the box used for positioning and trimming. Each call adds another watcher to the
     * given EditText.
     */
    fun addEditChangeListener(et: EditText?) {
        this.mEditText = et

        et?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(msg: CharSequence, p1: Int, p2: Int, p3: Int) {
                // This text change came from trimming after an item click, not from typing.
                if(isClickItem){ // 点击item
                    showAllGroupMember()
                    return
                }
                if (TextUtils.isEmpty(msg)) {
                } else {
                    if (msg.contains("@")) {
                        // @ 前面是字母或数字时不弹出成员列表
                        val indexOf = msg.lastIndexOf("@")
                        // Example: in "a@b" the @ follows 'a', so mention mode goes off; in "hi
                        // @b" it follows a space, so mention mode stays on and "b" is searched.
                        if (indexOf == 0) {
                            isTextChanged = true
                        } else {
                            if (indexOf > 0) {
                                val any = ValidateUtils.isNumOrLetter(msg.subSequence(indexOf - 1, indexOf).toString())
                                isTextChanged = !any
                            }
                        }
                    }
                }
                if (isTextChanged) {
                    val indexOf = msg.lastIndexOf("@")
                    if (indexOf >= 0) {
                        // The query is everything after the last @; a bare trailing @ gives an
                        // empty query, which shows every member.
                        val substring = msg.subSequence(startIndex = indexOf + 1, endIndex = msg.length).toString()
                        LogUtil.e("$substring---$indexOf")
                        searchAtFriends(substring)
                    }
                }
                // Deleting the text or its last @ leaves mention mode and closes the panel.
                if (TextUtils.isEmpty(msg) || msg.contains("@").not()) {
                    isTextChanged = false
                    dismissPopupView()
                }
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        })

    }
}
