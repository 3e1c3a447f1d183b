/*
 * Shows a group's members in one of several modes chosen by the type extra (removing members,
 * picking who may open under TYPE_RED, @-mentioning, poking, listing inactive members, disallowing
 * members), then either returns the choice through setResult or acts on it through the socket
 * APIs. initUI reads the intent extras and styles the action bar for the mode, and it must run
 * before initEventAndData, whose delegate flags read mType and mRedOwnerId. initEventAndData
 * builds the adapters and asks the presenter for members, which arrive in renderGroupMember.
 * mDataOld holds the full loaded list, mDatas the filtered list the adapter shows, and mDataSel
 * the chosen entries shown as avatars in a horizontal strip. Typing flows through afterTextChanged
 * into searchFriends, which rebuilds mDatas from mDataOld.
 */
package com.jallalia.module.im.ui.group

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.widgets.ContactAdapter
import com.jallalia.lib.api.constants.ContactActivityConstants
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.setExtraData
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraStatus
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.extend.setRightTheme
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.widget.contact.SideBar
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.search.ContactSearchItemDelegate
import com.jallalia.module.im.presenter.GroupMemberContract
import com.jallalia.module.im.presenter.GroupMemberPresenter
import com.jallalia.module.im.ui.contact.NewContactInfoActivity
import com.jallalia.utlis.DensityUtil
import kotlinx.android.synthetic.main.activity_member_new.*

/**
 * 群成员列表
 */
@RequiresPresenter(GroupMemberPresenter::class)
class GroupMemberNewActivity : BaseMVPActivity<GroupMemberPresenter>(), GroupMemberContract.View,
    TextWatcher {

    // Group id from the id extra, used for loading, the socket calls and the IMGroupManager cache.
    // initEventAndData force-unwraps it, so a launch without a Long id throws there.
    private var mGroupId: Long? = null
    // Mode value compared against the companion constants. The safe cast yields null for a non-Int
    // extra, and null matches no branch anywhere.
    private var mType: Int? = 0
    // Owner id from the value extra. The goResult overloads that take a request code always pass
    // 0L. It is force-unwrapped when loading.
    private var mOwnerId: Long? = null
    // Only the goResult overload with isOwner sets this extra, so it is often null. Every check
    // uses == true, so null counts as not owner.
    private var mIsOwner: Boolean? = false
    // mSelectId, mSelEnd and mhideIds are never read here except to pass them unchanged to the
    // presenter.
    private var mSelectId: String? = null
    private var mSelEnd: String? = null
    private var mhideIds: String? = null
    // Set only in TYPE_RED mode, from the cached group owner. The delegate receives 0L when it
    // stays null.
    private var mRedOwnerId: Long? = null

    lateinit var mAdapter: ContactAdapter
    private lateinit var mAdapterSel: CommonAdapter<ContactEntity>
    private lateinit var mLoadView: LoadViewHelper
    private lateinit var groupItemDelagate: ContactSearchItemDelegate
    // Multi-select flag used by the AIT and inactive modes. Every place that turns it off also
    // clears mDataSel and the entities' check flags so the two stay in step.
    private var isMoreSelect = false

    // Shared by reference with ContactAdapter, so it is only ever cleared and refilled in place,
    // followed by a notify call.
    var mDatas: MutableList<ContactEntity> = ArrayList()
    // Full member list from the last render; the source for search filtering and for the "everyone
    // selected" size comparisons.
    var mDataOld: MutableList<ContactEntity> = ArrayList()
    // Selected entities in the order they were picked. It is shared with mAdapterSel, and removals
    // rely on these being the same objects as in mDatas.
    var mDataSel: MutableList<ContactEntity> = ArrayList()


    // Wraps layoutContent for the empty inactive-member page. It is separate from mLoadView, which
    // wraps the list itself for empty search results and network errors.
    private lateinit var mLoadViewHelper: LoadViewHelper
    override fun getContentViewId(): Int {
        return R.layout.activity_member_new
    }


    override fun initUI() {
        mGroupId = getExtraId(intent) as? Long
        mType = getExtraType(intent) as? Int
        mOwnerId = getExtraValue(intent) as? Long
        mIsOwner = getExtraStatus(intent) as? Boolean
        mSelectId = getExtraData(intent) as? String
        mSelEnd = intent.getStringExtra("selEnd")
        mhideIds = intent.getStringExtra("hideIds")
        // The owner lookup reads the local group cache; if it has no owner, mRedOwnerId stays
        // null.
        if (mType == TYPE_RED) {
            mGroupId?.let {
                mRedOwnerId = IMGroupManager.getInstance().getGroupOwner(it)?.friendId
            }
        }

        // The More button starts hidden; each mode branch below that needs it turns it back on.
        cusActionBar.setMoreVisibility(false)
        mLoadViewHelper = LoadViewHelper(layoutContent).apply {
            setImageEmpty(R.drawable.defaultpage_nomember1, getString(R.string.no_member))
        }
        // flt_all, the bulk-action bar, appears only when inactive-mode multi-select is switched
        // on. cus_all, the whole-group row, appears only in the modes that show it below.
        flt_all.setVisibility(View.GONE)
        cus_all.setVisibility(View.GONE)
        if (mType != TYPE_RED) {
            cusActionBar.setRightTheme()
        }

        // Removal mode hides the letter side bar and its popup letter view.
        if (mType == TYPE_DEL) {
            cusActionBar.setTitleText(getString(R.string.im_del_group_member))
            cusActionBar.setMoreVisibility(true)
            cusActionBar.setMoreText(getString(R.string.txt_remove))
            contact_dialog.gone()
            contact_zsidebar.gone()
            cusActionBar.getMore().setBackgroundResource(R.drawable.app_waning_btn_bg)

        } else if (mType == TYPE_DISALLOW_RED_MEMBER) {
            cusActionBar.setTitleText(getString(R.string.im_select_single_chat))
            cusActionBar.setMoreVisibility(true)
            cusActionBar.setMoreText(getString(R.string.im_complete))
            // Disabled until the first item click adds a selection.
            cusActionBar.getMore().isEnabled = false
            cusActionBar.setMoreColorDrawable(
                ContextCompat.getColorStateList(
                    getMActivity(),
                    R.color.selector_blue_enable
                )!!
            )

        } else if (mType == TYPE_AIT) {
            cusActionBar.setTitleText(getString(R.string.im_select_to_reminder))
            cusActionBar.setMoreVisibility(true)
            cusActionBar.setMoreText(getString(R.string.im_multi_select))
            // The @all row is offered only when the caller passed isOwner = true.
            if (mIsOwner == true) {
                cus_all.setVisibility(View.VISIBLE)
                cus_all.setField(getString(R.string.im_at_all_group_members))
                cus_all.setIcon(R.drawable.default_group_head)
            }
        } else if (mType == TYPE_RED) {
            cusActionBar.setTitleText(getString(R.string.im_who_can_open))
            cusActionBar.setMoreVisibility(true)
            cusActionBar.setBackgroundResource(R.color.red_fc)
            cusActionBar.setBackText(getString(R.string.red_back))
            cusActionBar.setBackColor(android.R.color.white)
            cusActionBar.setBackDrawable(R.drawable.nav_icon_back_white)
            cusActionBar.setTitleColor(android.R.color.white)
            cusActionBar.setMoreText(R.string.txt_ok)
            cusActionBar.setMoreColor(Color.WHITE)
            cus_all.setVisibility(View.VISIBLE)
            cus_all.setField(getString(R.string.im_all_in_group))
            cus_all.setIcon(R.drawable.default_group_head)
        } else if (mType == TYPE_POKE) {
            cusActionBar.setTitleText(getString(R.string.im_select_group_member))
            cusActionBar.setMoreVisibility(true)
            cusActionBar.setMoreText(R.string.txt_ok)
            cus_all.setVisibility(View.VISIBLE)
            cus_all.setField(getString(R.string.im_all_in_group))
            cus_all.setIcon(R.drawable.default_group_head)
        } else if (mType == TYPE_NOT_ACTIVE_DAY || mType == TYPE_NOT_ACTIVE_WEEK || mType == TYPE_NOT_ACTIVE_MONTH) {
            cusActionBar.setTitleText(getNotActiveTitle())
            cusActionBar.setMoreVisibility(true)
            cusActionBar.getMore().isEnabled = false
            cusActionBar.setMoreText(R.string.txt_more_select)
        }
        // The activity is its own TextWatcher; only afterTextChanged does work.
        et_search.addTextChangedListener(this)

        // This runs for every mode after the branches, so it replaces the back text and icon set
        // in the TYPE_RED branch.
        cusActionBar.setBackDrawable(0)
        cusActionBar.setBackText(getString(R.string.rtc_ui_cancel))

        initSelView()
    }

    /**
     * 初始化选中view
     */
    private fun initSelView() {
        rlv_select.setLayoutManager(
            LinearLayoutManager(
                getMActivity(),
                RecyclerView.HORIZONTAL,
                false
            )
        );
        // Backed by mDataSel itself, so adding or removing selections needs only a notify call;
        // each cell shows just the avatar.
        mAdapterSel = object : CommonAdapter<ContactEntity>(
            getMActivity(),
            R.layout.item_contact_min,
            mDataSel
        ) {
            override fun convert(
                holder: ViewHolder,
                t: ContactEntity,
                position: Int
            ) {
                var view = (holder.getView(R.id.iv_icon) as ImageView)
                ImageLoader.loadAvatar(t.icon, view)
            }

        }
        rlv_select.adapter = mAdapterSel
    }

    /**
     * 获取未激活标题
     */
    private fun getNotActiveTitle(): String {
        // The else branch covers TYPE_NOT_ACTIVE_MONTH; this is only called in the three inactive
        // modes.
        return when (mType) {
            TYPE_NOT_ACTIVE_DAY -> {
                getString(R.string.im_inactive_for_three_days)
            }

            TYPE_NOT_ACTIVE_WEEK -> {
                getString(R.string.im_inactive_for_a_week)

            }

            else -> {
                getString(R.string.im_not_active_a_month)
            }
        }
    }


    override fun initViewClick() {
        // One listener serves every mode in three steps: a toast or the mode's action depending on
        // whether anything is selected, then the inactive-mode toggle, then aitMoreEvent. The AIT
        // and inactive modes match no branch in the first step, so they get no toast.
        cusActionBar.getMore().setOnClickListener(View.OnClickListener {
            if (mDataSel.size == 0) {
                if (mType == TYPE_DEL) {
                    ToastUtil.showShort(getString(R.string.im_select_member_to_del))
                } else if (mType == TYPE_RED) {
                    ToastUtil.showShort(getString(R.string.im_select_member_can_receive))
                } else if (mType == TYPE_POKE) {
                    ToastUtil.showShort(getString(R.string.im_select_group_member))
                }
            } else {
                if (mType == TYPE_DEL) {
                    delGroupMember()
                } else if (mType == TYPE_RED || mType == TYPE_POKE) {
                    selectGroupMember()
                } else if (mType == TYPE_DISALLOW_RED_MEMBER) {
                    disallowMemberOpenRed()
                }
            }
            // In inactive modes the button toggles multi-select; leaving it drops every selection
            // and clears the check flag on each displayed entity.
            if (mType == TYPE_NOT_ACTIVE_DAY || mType == TYPE_NOT_ACTIVE_WEEK || mType == TYPE_NOT_ACTIVE_MONTH) {
                isMoreSelect = !isMoreSelect
                if (isMoreSelect) {
                    et_search.setBackgroundResource(0)
                } else {
                    et_search.setBackgroundResource(R.drawable.rect_theme_20dp)
                }
                if (!isMoreSelect) {
                    mDataSel.clear()
                    uncheck()
                    for (cont in mDatas) {
                        cont.check = false
                    }
                }
                tv_remove.isEnabled = mDataSel.isNotEmpty()

                // The label shows cancel while multi-select is on and the multi-select text while
                // it is off.
                cusActionBar.setMoreText(
                    getString(
                        if (isMoreSelect) R.string.rtc_ui_cancel else R.string.im_multi_select
                    )
                )
                flt_all.setVisibility(if (isMoreSelect) View.VISIBLE else View.GONE)
                groupItemDelagate.setVisible(isMoreSelect)
                mAdapter.notifyDataSetChanged()
            }
            // Called in every mode but acts only for TYPE_AIT, where it either enters multi-select
            // or confirms the picks.
            aitMoreEvent()
        })
        cusActionBar?.back?.setOnClickListener {
            // In AIT multi-select, back leaves multi-select instead of closing, undoing what
            // aitMoreEvent did on entry. More is re-enabled because in single-select mode it is
            // the toggle that enters multi-select again.
            if (mType == TYPE_AIT && isMoreSelect) {
                cusActionBar.setMoreText(getString(R.string.im_multi_select))
                cusActionBar.setBackText("")
                cusActionBar.setBackDrawable(R.drawable.nav_icon_back_black)
                isMoreSelect = false
                et_search.setBackgroundResource(R.drawable.rect_theme_20dp)
                groupItemDelagate.setVisible(isMoreSelect)
                mDataSel.clear()
                uncheck()
                for (con in mDatas) {
                    con.check = false
                }
                cusActionBar.getMore().isEnabled = true
                if (mIsOwner == true) {
                    cus_all.setVisibility(View.VISIBLE)
                }
                mAdapter.notifyDataSetChanged()
            } else {
                finish()
            }
        }
        // Selects every entity currently displayed, which means only the search matches while a
        // query is active. Clearing first keeps mDataSel free of duplicates.
        tv_all_select.setOnClickListener {
            mDataSel.clear()
            uncheck()
            for (item in mDatas) {
                item.check = true
                mDataSel.add(item)
            }
            tv_remove.isEnabled = true
            mAdapter.notifyDataSetChanged()
        }

        cus_all.setOnClickListener {
            // The whole-group choice returns RESULT_OK with no id extra. selectGroupMember returns
            // the same empty result in non-AIT modes when every member is picked.
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }

        // Removes the selected inactive members through the same confirmation flow as removal
        // mode.
        tv_remove.setOnClickListener {
            delGroupMember()
        }
    }

    fun refreshAtNum() {
        // For example, three selections give "完成(3)" and none give "完成".
        cusActionBar.setMoreText(if (mDataSel!!.size > 0) "完成(" + mDataSel!!.size + ")" else "完成")
    }

    // In AIT mode the first More press enters multi-select and hides the @all row. Later presses
    // return the picks through selectGroupMember, or do nothing while none are picked.
    private fun aitMoreEvent() {
        if (mType == TYPE_AIT) {
            if (!isMoreSelect) {
                cusActionBar.setMoreText(getString(R.string.im_complete))
                cusActionBar.setBackText(getString(R.string.rtc_ui_cancel))
                cusActionBar.setBackDrawable(0);
                // Disabled until the first pick; the item click handler re-enables it.
                cusActionBar.getMore().isEnabled = false
                isMoreSelect = true
                et_search.setBackgroundResource(0)
                groupItemDelagate.setVisible(isMoreSelect)
                cus_all.setVisibility(View.GONE)
                mAdapter.notifyDataSetChanged()
            } else {
                if (mDataSel.size == 0) {
                    return
                } else {
                    selectGroupMember()
                }
            }
        }
    }

    @Deprecated("", ReplaceWith("com.jallalia.module.im.ui.group.member.AddDisallowRedActivity"))
    private fun disallowMemberOpenRed() {
        // Only entries with enabled set are sent. isAll is true when their count equals the loaded
        // list size; for example, 20 loaded and 20 enabled picks send isAll = true.
        var mSelectUids = mDataSel.filter { it.enabled }
        var isAll = mSelectUids.size == mDataOld.size
        var members = mSelectUids.map { it.friendId }.toTypedArray()
        ProgressDialog.getInstance().show(this)
        RedSocketApi.disallowMemberOpenRed(mGroupId!!, members, isAll)
            .setOnFail { _, errMsg, _ ->
                ProgressDialog.getInstance().dismiss()
                ToastUtil.showShort(errMsg)
            }
            .setOnSuss { _, _ ->
                ProgressDialog.getInstance().dismiss()
                var intent = Intent();
                setResult(RESULT_OK, intent)
                finish()
            }
    }

    private fun selectGroupMember() {
        // In non-AIT modes, picking every loaded member returns an empty intent, the same as the
        // whole-group row. AIT mode always returns the explicit list.
        if (mType != TYPE_AIT && mDataSel.size == mDataOld.size) {
            setResult(RESULT_OK, Intent())
            finish()
        } else {
            // Ids and group names are comma-joined in pick order; for example, picks with ids 11
            // then 22 give "11,22".
            val userIds = mDataSel!!.map { it.friendId }.joinToString(",")
            val userNickNames = mDataSel!!.map { it.getGroupName() }.joinToString(",")
            val intent = Intent()
            setExtraId(intent, userIds)
            setExtraValue(intent, userNickNames)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    private fun delGroupMember() {
        // Up to three picks are listed by friend name joined with "、". Four or more list the first
        // three by remark followed by "...", so five picks give "A、B、C...".
        val showName =
            if (mDataSel.size < 4) mDataSel!!.joinToString("、") { it.getFriendName() } else mDataSel!!.take(
                3
            ).joinToString("、") { it.getRemark() } + "..."

        ConfirmCancelDialog().setTitle(getString(R.string.im_remove_some_from_the_group_warn_tip, showName))
                .setConfirmListener {
                    ProgressDialog.getInstance().showPro(getMActivity())
                    val userIds = mDataSel!!.map { it.friendId }
                    // The success value is passed on as the timestamp for the local cache update.
                    // When it is null, only the dialog is dismissed and the screen stays open.
                    GroupSocketApi.groupKill(mGroupId!!, userIds)
                        .setOnFail { _, value, _ ->
                            ProgressDialog.getInstance().dismiss()
                            ToastUtil.showShort(value)
                        }
                        .setOnSuss { lon, _ ->
                            if (lon != null) {
                                removeGroupMemberSuss(lon, userIds.joinToString(","))
                            } else
                                ProgressDialog.getInstance().dismiss()
                        }
                }
                .show(getMActivity())
    }

    // Updates the local group cache with the comma-joined removed ids and the server's value, then
    // drops the cached inactive-member data before closing.
    internal fun removeGroupMemberSuss(date: Long, ids: String) {
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showShort(getString(R.string.im_remove_success))
        IMGroupManager.getInstance().removeGroupMemberById(mGroupId, ids, date)
        IMGroupManager.getInstance().delNoActiveData(mGroupId)
        finish()


    }

    override fun initEventAndData() {
        xRecyclerView.setLayoutManager(LinearLayoutManager(getMActivity()))
        mAdapter = ContactAdapter(
            getMActivity(),
            mDatas
        )
        // The second flag is true for the DEL, RED, DISALLOW_RED_MEMBER and POKE modes.
        // isMoreSelect is always false here, so it adds nothing; the AIT and inactive modes switch
        // the delegate later through setVisible. The third flag is false only in removal mode.
        groupItemDelagate = ContactSearchItemDelegate(
            getMActivity(),
            mType == TYPE_DEL || mType == TYPE_RED || isMoreSelect || mType == TYPE_DISALLOW_RED_MEMBER || mType == TYPE_POKE,
            mType != TYPE_DEL,
            ownerId = mRedOwnerId ?: 0L
        )
        mAdapter.addItemViewDelegate(groupItemDelagate)
        xRecyclerView.setAdapter(mAdapter)

        contact_zsidebar.setOnTouchingLetterChangedListener(object :
            SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String?) {
                // Scrolls to the first row of the touched letter's section. A result of -1 means
                // the letter has no rows, so the list stays put.
                val position = mAdapter.getPositionForSection(s?.get(0))
                if (position != -1) {
                    (xRecyclerView.getLayoutManager() as LinearLayoutManager).scrollToPositionWithOffset(
                        position,
                        0
                    )
                }
            }
        })
        contact_zsidebar.setTextView(contact_dialog)

        //搜索
        mLoadView = LoadViewHelper(xRecyclerView).apply {

            setImageEmpty(R.drawable.defaultpage_nosearch, getString(R.string.no_search_result))
        }
        mAdapter.setOnItemClickListener { _, _, index ->
            LogUtil.d("setOnItemClickListener $index")
            // A -1 index comes with no row to act on, so the click is ignored.
            if (index == -1) {
                return@setOnItemClickListener
            }
            // The index refers to mDatas, the filtered list, so it matches the row the user sees.
            val entity = mDatas[index]
            when (mType) {
                // These modes toggle the clicked entity in and out of the selection. More is
                // enabled only while something is picked, and removal mode shows the count, such
                // as the remove text followed by "(2)".
                TYPE_DEL, TYPE_DISALLOW_RED_MEMBER, TYPE_RED, TYPE_POKE -> {
                    entity.check = !entity.check
                    if (entity.check) {
                        mDataSel.add(entity)
                    } else {
                        mDataSel.remove(entity)
                    }
                    cusActionBar.getMore().isEnabled = mDataSel.isNotEmpty()
                    if (mType == TYPE_DEL) {
                        cusActionBar.setMoreText(getString(R.string.im_remove) + "(" + mDataSel.size + ")")
                    }

                    setSelRecyWidth()

                    mAdapter.notifyDataSetChanged()
                }

                // Outside multi-select a tap opens the member's contact page; inside it, the tap
                // toggles the selection.
                TYPE_NOT_ACTIVE_DAY, TYPE_NOT_ACTIVE_WEEK, TYPE_NOT_ACTIVE_MONTH -> {
                    if (!isMoreSelect)
                        NewContactInfoActivity.go(
                            getMActivity(),
                            ContactActivityConstants.TYPE_SEARCH,
                            entity.friendId,
                            entity.getRemark(),
                            entity.icon,
                            getString(R.string.add_friend_way_group),
                            mGroupId,
                            "fri_group"
                        )
                    else {
                        entity.check = !entity.check
                        if (entity.check) {
                            mDataSel.add(entity)
                        } else {
                            mDataSel.remove(entity)
                        }
                        mAdapter.notifyDataSetChanged()
                        tv_remove.isEnabled = mDataSel.isNotEmpty()
                    }
                }

                TYPE_AIT -> {
                    if (isMoreSelect) {
                        // With ten already picked, a new pick shows the limit toast, but
                        // unchecking a picked member is still allowed. The counter and strip width
                        // refresh either way.
                        if (mDataSel!!.size >= 10 && !entity.check) {
                            ToastUtil.showShort(getString(R.string.im_at_limit_10_people))
                        } else {
                            entity.check = !entity.check
                            if (entity.check) {
                                mDataSel.add(entity)
                            } else {
                                mDataSel.remove(entity)
                            }
                            cusActionBar.getMore().isEnabled = mDataSel.isNotEmpty()
                            mAdapter.notifyDataSetChanged()
                        }
                        refreshAtNum()
                        setSelRecyWidth()

                    } else {
                        // A single tap outside multi-select returns just that member's id and
                        // group name.
                        val intent = Intent()
                        setExtraId(intent, entity.getFriendId().toString())
                        setExtraValue(intent, entity.getGroupName())
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                }

            }
        }
        // Every id argument except the three optional strings is force-unwrapped, so missing
        // extras throw here.
        presenter.getGroupMember(
            mGroupId!!,
            mOwnerId!!,
            mType!!,
            mSelectId,
            mSelEnd,
            mhideIds
        )
    }

    private fun setSelRecyWidth() {
        // Each avatar is 40dp, and the strip is capped at 60% of the screen width. On a
        // 1080px-wide, 3x-density screen the cap is 648px, so six picks (720px) fill the cap and
        // scroll to the newest.
        var selWidth = DensityUtil.dp2px(getMActivity(), mDataSel.size * 40)
        var maxLength = (DensityUtil.getScreenWidth(getMActivity()) * 0.6).toInt()
        if (selWidth > maxLength) {
            rlv_select.getLayoutParams().width = maxLength
            rlv_select.scrollToPosition(mDataSel.size - 1)
        } else {
            rlv_select.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        LogUtil.e(rlv_select.getWidth().toString())
        mAdapterSel!!.notifyDataSetChanged()
    }

    /**
     * 刷新选中项的宽度
     */
    private fun uncheck() {
        // Does not change any check flag; callers clear mDataSel and the flags first, then call
        // this to shrink the strip.
        setSelRecyWidth()
        rlv_select.adapter?.notifyDataSetChanged()
    }


    override fun renderGroupMember(msg: MutableList<ContactEntity>) {
        // Both lists are refilled in place so the adapter keeps the same backing list. mDataSel is
        // appended to, not cleared, with every entity that arrives already checked.
        mLoadView!!.restore()
        mDatas!!.clear()
        mDataOld!!.clear()
        mDataOld!!.addAll(msg)
        mDatas!!.addAll(msg)
        mDataSel!!.addAll(mDataOld.filter { it.check })
        // In inactive modes a non-empty list enables More and puts the count in the title, such as
        // "…（12人）". An empty list hides More and shows the empty page over the whole content area.
        if (mType == TYPE_NOT_ACTIVE_DAY || mType == TYPE_NOT_ACTIVE_WEEK || mType == TYPE_NOT_ACTIVE_MONTH) {
            if (mDatas.isNotEmpty()) {
                llt_top.setVisibility(View.GONE)
                cusActionBar.getMore().isEnabled = true
                cusActionBar.setTitleText(getNotActiveTitle() + "（" + mDatas.size + "人）")
            } else {
                llt_top.setVisibility(View.GONE)
                cusActionBar.setMoreVisibility(false)
                mLoadViewHelper.showEmpty()
            }
        }
        xRecyclerView.adapter?.notifyDataSetChanged()
    }

    //模糊搜索
    private fun searchFriends(newText: String) {
        // The keyword goes to the delegate before the rows are rebuilt.
        groupItemDelagate.setKeyWord(newText)
        // The whole-group row hides while a query is typed and returns when the field is cleared.
        // That applies to an owner in AIT single-select mode and always in TYPE_RED.
        if (mType == TYPE_AIT && mIsOwner == true && !isMoreSelect) {
            cus_all.setVisibility(if (newText.length > 0) View.GONE else View.VISIBLE)
        } else if (mType == TYPE_RED) {
            cus_all.setVisibility(if (newText.length > 0) View.GONE else View.VISIBLE)
        }
        mDatas!!.clear()
        for (con in mDataOld!!) {
            LogUtil.d(con.friendRemark + "," + con.remark + "," + con.nickName + ",")
            // Case-insensitive substring match on friend remark, remark or nickname; any one field
            // matching keeps the member.
            if (con.friendRemark.contains(newText, true)
                || con.remark.contains(newText, true)
                || con.nickName.contains(newText, true)
            ) {
                mDatas.add(con)
            }
        }
        // With no matches, llt_cen is hidden and the search empty page is shown.
        if (mDatas.size == 0) {
            llt_cen.setVisibility(View.GONE)
            mLoadView.showEmpty()
        } else {
            llt_cen.setVisibility(View.VISIBLE)
            mLoadView.restore()
        }
        xRecyclerView.adapter?.notifyDataSetChanged()
    }

    companion object {
        const val TYPE_DEL = 1
        const val TYPE_RED = 3
        const val TYPE_AIT = 3001
        const val TYPE_MANAGER_LIST = 8
        const val TYPE_POKE = 9
        const val TYPE_NOT_ACTIVE_DAY = 4
        const val TYPE_NOT_ACTIVE_WEEK = 5
        const val TYPE_NOT_ACTIVE_MONTH = 6
        const val TYPE_DISALLOW_RED_MEMBER = 7

        /**
         * Starts without expecting a result; no status or data extra is set, so mIsOwner reads as
         * null.
         */
        fun go(context: Context, groupId: Long?, owner: Long?, type: Int) {
            val intent = Intent(context, GroupMemberNewActivity::class.java)
            setExtraId(intent, groupId)
            setExtraValue(intent, owner)
            setExtraType(intent, type)
            context.startActivity(intent)
        }

        /**
         * The request code is the type itself, so the caller's result handler can tell the modes
         * apart.
         */
        fun goResult(
            context: Activity,
            groupId: Long?,
            owner: Long?,
            type: Int,
            selectId: String? = null,
            selEnd: String? = null,
            hideIds: String? = null
        ) {
            val intent = Intent(context, GroupMemberNewActivity::class.java)
            setExtraId(intent, groupId)
            setExtraValue(intent, owner)
            setExtraType(intent, type)
            setExtraData(intent, selectId)
            intent.putExtra("selEnd", selEnd)
            intent.putExtra("hideIds", hideIds)
            context.startActivityForResult(intent, type)
        }

        fun goResult(
            context: Activity,
            groupId: Long?,
            owner: Long?,
            type: Int,
            isOwner: Boolean? = false
        ) {
            val intent = Intent(context, GroupMemberNewActivity::class.java)
            setExtraId(intent, groupId)
            setExtraValue(intent, owner)
            setExtraType(intent, type)
            setExtraStatus(intent, isOwner)
            context.startActivityForResult(intent, type)
        }

        /**
         * Owner is fixed at 0L, and the result goes to the fragment under the caller's request
         * code.
         */
        fun goResult(
            context: Fragment, groupId: Long?, selectId: String?, type: Int, requestCode: Int
        ) {
            val intent = Intent(context.activity, GroupMemberNewActivity::class.java)
            setExtraId(intent, groupId)
            setExtraValue(intent, 0L)
            setExtraType(intent, type)
            setExtraData(intent, selectId)
            context.startActivityForResult(intent, requestCode)
        }

        /**
         * Same as the fragment overload, but the result goes to an activity.
         */
        fun goResult(
            context: Activity, groupId: Long?, selectId: String?, type: Int, requestCode: Int
        ) {
            val intent = Intent(context, GroupMemberNewActivity::class.java)
            setExtraId(intent, groupId)
            setExtraValue(intent, 0L)
            setExtraType(intent, type)
            setExtraData(intent, selectId)
            context.startActivityForResult(intent, requestCode)
        }
    }


    override fun renderGroupFail() {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        // Runs after every edit, with surrounding whitespace trimmed before filtering.
        searchFriends(s.toString().trim())
    }

    override fun renderNoActiveFail() {
        // The network error view appears only when no rows are showing, so it never covers rows
        // that are already displayed.
        if (mDatas.isEmpty()) {
            // Retry reloads with the same group, owner, type, selected id, selEnd and hideIds.
            mLoadView.showNetWorkError({ presenter.getGroupMember(mGroupId!!, mOwnerId!!, mType!!, mSelectId, mSelEnd, mhideIds) })
        }
    }
}
