/*
 * Lets the user create a new friend group or edit an existing one, depending on whether a group
 * was put in the launching intent. A view model holds the member ids and publishes LiveData states
 * for loading group info, creating the group and renaming it. The activity observes those states,
 * and when group info loads it asks the contact presenter for the matching contacts, which come
 * back through renderContactData to fill the list and the letter side bar. Member add and remove
 * go through routed selection screens whose long-array results are handed to the view model. The
 * action-bar button is enabled only while the trimmed name and the member id list are both
 * non-empty, and it either renames or creates.
 */
package com.jallalia.module.contacts.ui.friend_group

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.BeanFriendGroup
import com.jallalia.im.basic.event.EventUpdateFriendGroupMember
import com.jallalia.im.basic.event.EventUpdateFriendGroups
import com.jallalia.im.widgets.ContactAdapter
import com.jallalia.im.widgets.CusContactItem
import com.jallalia.im.widgets.presenter.ContactContract
import com.jallalia.im.widgets.presenter.ContactPresenter
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setExtraData
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.ClearEditText
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.contact.SideBar3
import com.jallalia.lib.widget.input_filter.NoSpaceInputFilter
import com.jallalia.module.contacts.R
import com.jallalia.module.contacts.viewmodel.FriendGroupDetailViewModel
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements ContactContract.View so the attached ContactPresenter can deliver filtered contacts
 * back through renderContactData.
 */
class CreateFriendGroupActivity : BaseActivity(), ContactContract.View {

    companion object {
        /**
         * Starts the screen directly; passing a null group opens it in create mode.
         */
        fun go(context: Context, friendGroup: BeanFriendGroup?) {
            val intent = Intent(context, CreateFriendGroupActivity::class.java)
            intent.setExtraData(friendGroup)
            context.startActivity(intent)
        }

        /**
         * Builds the same intent for callers that launch for a result; create success answers with
         * RESULT_OK.
         */
        fun getIntent(context: Context, friendGroup: BeanFriendGroup?): Intent {
            val intent = Intent(context, CreateFriendGroupActivity::class.java)
            intent.setExtraData(friendGroup)
            return intent
        }
    }

    /**
     * Scoped with viewModels(), so it outlives configuration changes; its memberIds is what the
     * add/remove screens, the button check and the posted events read.
     */
    private val friendGroupDetailViewModel: FriendGroupDetailViewModel by viewModels()

    private lateinit var mContactPresenter: ContactPresenter
    /**
     * Backing list shared by reference with contactAdapter; renderContactData refills it in place
     * and item clicks index into it, so it must stay in step with the adapter.
     */
    private val contacts: MutableList<ContactEntity> = mutableListOf()
    private lateinit var contactAdapter: ContactAdapter
    private lateinit var loadViewHelper: LoadViewHelper

    /**
     * Null means create mode, non-null means edit mode; set once from the intent extra in initUI
     * and read by every mode branch below.
     */
    private var friendGroupInfo: BeanFriendGroup? = null


    override fun getContentViewId(): Int = R.layout.activity_create_friend_group

    override fun initUI() {
        // Paired with the unregister in onDestroy; onMessageEvent receives nothing without it.
        EventBusUtils.register(this)

        loadViewHelper = LoadViewHelper(findViewById<NestedScrollView>(R.id.nsv_content))

        mContactPresenter = ContactPresenter().also {
            it.attachView(this)
            it.onCreated()
        }

        // The safe cast yields null when the extra is missing or of another type, which falls back
        // to create mode.
        friendGroupInfo = intent.getExtraData() as? BeanFriendGroup
        if (friendGroupInfo == null) {
            findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(StringUtils.getString(R.string.im_create_friend_group))
            findViewById<CusActionBar>(R.id.cusActionBar).setMoreText(StringUtils.getString(R.string.txt_complete))
        } else {
            findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(StringUtils.getString(R.string.im_set_friend_group))
            findViewById<CusActionBar>(R.id.cusActionBar).setMoreText(StringUtils.getString(R.string.widget_save))
        }
        findViewById<CusActionBar>(R.id.cusActionBar).setMoreVisibility(true)
        findViewById<CusActionBar>(R.id.cusActionBar).setMoreThemeBtn()
        // Starts disabled; the text watcher and the group-info success observer re-evaluate it.
        findViewById<CusActionBar>(R.id.cusActionBar).more.isEnabled = false

        val editText = findViewById<ClearEditText>(R.id.et_friend_group_name)
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Rechecked on every edit, so a name typed before any member exists still leaves
                // the button disabled.
                var input = s?.toString()?.trim() ?: ""
                findViewById<CusActionBar>(R.id.cusActionBar).more.isEnabled = isCompleteEnable(input)
            }
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })

        // Caps the name at 15 characters and rejects spaces; assigning filters replaces any the
        // view already had.
        val inputFilters: MutableList<InputFilter> = mutableListOf()
        inputFilters.add(InputFilter.LengthFilter(15))
        inputFilters.add(NoSpaceInputFilter())
        editText.filters = inputFilters.toTypedArray()
        // Deferred with post so it runs after the view is laid out and any initial focus has been
        // assigned.
        editText.post {
            editText.clearFocus()
        }

        initRvMember()
    }

    private fun initRvMember() {
        contactAdapter =
            ContactAdapter(mActivity, contacts).also {
                it.addItemViewDelegate(
                    AroProviderUtils.getInstance().iMCache?.getItemViewDelegate(this)
                )
            }
        val rvMember = findViewById<RecyclerView>(R.id.rv_group_member)
        rvMember.adapter = contactAdapter

        // 绑定sidebar和contactAdapter，使两者联动
        findViewById<SideBar3>(R.id.contact_zsidebar).setOnTouchingLetterChangedListener {
            // Uses only the first character of the touched letter; -1 means the adapter has no
            // section for it.
            val position: Int? = contactAdapter.getPositionForSection(it?.get(0))
            position?.let {
                if (it != -1){
                    // The list sits inside the NestedScrollView below ll_top, so the target offset
                    // is the child's y inside the list plus the top block's height, e.g. child at
                    // 300px and top block 200px scrolls to 500px.
                    val scrollY = (findViewById<RecyclerView>(R.id.rv_group_member).getChildAt(it).y + findViewById<LinearLayout>(R.id.ll_top).height).toFloat()
                    findViewById<NestedScrollView>(R.id.nsv_content).smoothScrollTo(0, scrollY.toInt())
                }
            }
        }

        findViewById<SideBar3>(R.id.contact_zsidebar).setTextView(findViewById<TextView>(R.id.contact_dialog))
    }

    override fun initEventAndData() {
        friendGroupDetailViewModel.friendGroupInfoViewState.observe(this) { state ->
            if (state is FriendGroupDetailViewModel.GetInfoSuccessViewState) {
                // Clears any network-error view left by an earlier failed load.
                loadViewHelper.restore()

                val input = findViewById<ClearEditText>(R.id.et_friend_group_name).text.toString().trim()
                // Member ids may have changed with this load, so the button state is recomputed
                // from the current text.
                findViewById<CusActionBar>(R.id.cusActionBar).more.isEnabled = isCompleteEnable(input)

                // Remove-member entry is shown only when the group has members.
                if (state.ids.isNotEmpty()) {
                    findViewById<CusContactItem>(R.id.item_friend_group_remove_member).visible()
                } else {
                    findViewById<CusContactItem>(R.id.item_friend_group_remove_member).gone()
                }
                // Passes the member ids as the filter; the result arrives asynchronously in
                // renderContactData.
                mContactPresenter.getContactListFilter(
                    null, null, false, false, false, state.ids
                )

                // Announces the current member count for this group; posted only in edit mode and
                // only when the group name is non-null.
                friendGroupInfo?.let { fgi ->
                    fgi.groupName?.let { name ->
                        EventBusUtils.post(
                            EventUpdateFriendGroupMember(
                                fgi.id, name, state.ids.size
                            )
                        )
                    }
                }

            } else if (state is FriendGroupDetailViewModel.GetInfoFailViewState) {
                // Retry requests the info again; in create mode friendGroupInfo is null, so retry
                // does nothing.
                loadViewHelper.showNetWorkError {
                    friendGroupInfo?.let {
                        friendGroupDetailViewModel.getFriendGroupInfo(it.id)
                    }
                }
            }
        }

        friendGroupDetailViewModel.createGroupViewState.observe(this) { state ->
            if (state is FriendGroupDetailViewModel.CreateGroupSuccessViewState) {
                // Reports success to a caller that used getIntent, then closes.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

        friendGroupDetailViewModel.updateFriendGroupNameViewState.observe(this) { state ->
            if (state is FriendGroupDetailViewModel.UpdateFriendGroupNameSuccess) {
                // Posts the new name with the current member count before finishing; in create
                // mode nothing happens here.
                friendGroupInfo?.let { info ->
                    EventBusUtils.post(
                        EventUpdateFriendGroupMember(
                            info.id, state.newName, friendGroupDetailViewModel.memberIds.size
                        )
                    )
                    finish()
                }
            }
        }

        // Edit mode only: prefilling the name fires the text watcher, then the group's members are
        // requested.
        friendGroupInfo?.let { info ->
            findViewById<ClearEditText>(R.id.et_friend_group_name).setText(info.groupName ?: "")
            friendGroupInfo?.let { friendGroupDetailViewModel.getFriendGroupInfo(it.id) }
        }
    }

    override fun initViewClick() {
        super.initViewClick()
        // 新增分组成员
        findViewById<CusContactItem>(R.id.item_friend_group_add_member).setOnDebouncedClickListener {
            // 使用页面路由，跳转到选择联系人页面
            AroProviderUtils.getInstance().iMCache
                ?.getFriendGroupAddMemberForResult(
                    this, friendGroupInfo?.id, friendGroupDetailViewModel.memberIds.toLongArray()
                )?.let {
                    // Launched only when the router returns an intent; the group id (null in
                    // create mode) and the current member ids go with it.
                    addMemberContract.launch(it)
                }
        }

        // 移出分组成员
        findViewById<CusContactItem>(R.id.item_friend_group_remove_member).setOnDebouncedClickListener {
            // 使用页面路由，跳转到选择联系人页面
            AroProviderUtils.getInstance().iMCache
                ?.getFriendGroupRemoveMemberForResult(
                    this,
                    friendGroupInfo?.id,
                    friendGroupDetailViewModel.memberIds.toLongArray()
                )?.let {
                    // Mirrors the add flow, reusing the same arguments but receiving its result in
                    // removeMemberContract.
                    removeMemberContract.launch(it)
                }
        }

        // Action bar
        findViewById<CusActionBar>(R.id.cusActionBar).more.setOnClickListener {
            // Trimmed the same way as in the enable check, so the name sent matches what was
            // validated.
            val input =
                findViewById<ClearEditText>(R.id.et_friend_group_name).text.toString().trim()
            if (friendGroupInfo != null) {
                // Edit mode renames the existing group; create mode makes a new one with this
                // name.
                friendGroupDetailViewModel.updateGroupName(friendGroupInfo!!.id, input)
            } else {
                friendGroupDetailViewModel.createFriendGroup(input)
            }
        }

        // contact item 点击事件
        contactAdapter.setOnItemClickListener { view, _, position ->
            if (view == null) return@setOnItemClickListener
            // Ignores repeated taps on the same view within the debounce window.
            if (DebouncingUtils.isValid(view)) {
                // position is an adapter position and indexes contacts, the list the adapter
                // displays.
                contacts[position].let {
                    AroUtils.goContactActivity(
                        3,
                        it.friendId,
                        it.getFriendName(),
                        it.icon,
                        BaseApp.instance().getString(R.string.im_add_from_contact),
                        "fri_search"
                    )
                }
            }
        }
    }

    /**
     * Registered as a property initializer so registration happens while the activity is
     * constructed, before it is started, as the Activity Result API requires.
     */
    private val addMemberContract =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            // Takes no action unless the picker returned OK with a long array under this key.
            result.data?.getLongArrayExtra("key_friend_group_select_result")
                ?.let {
                    friendGroupDetailViewModel.addMember(it)
                }
        }

    private val removeMemberContract =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            // Same key as the add flow; the returned ids are removed from the view model's
            // members.
            result.data?.getLongArrayExtra("key_friend_group_select_result")
                ?.let {
                    friendGroupDetailViewModel.removeMember(it)
                }
        }

    /**
     * Replaces the whole list on each delivery; count is not used here.
     */
    override fun renderContactData(datas: MutableList<ContactEntity>, count: Int) {
        contacts.clear()
        contacts.addAll(datas)
        contactAdapter.notifyDataSetChanged()

        // 设置sidebar上的字母
        // 遍历datas，如果是标签，将其sortLetters添加到集合中
        var letters: MutableList<String> = mutableListOf()
        datas.forEach {
            // Only header (tag) rows add a letter, so the side bar lists letters in the order
            // their sections appear.
            if (it.isTag) {
                letters.add(it.sortLetters)
            }
        }
        findViewById<SideBar3>(R.id.contact_zsidebar).setLetter(letters)

        // 空数据展示背景色
        if (contacts.isEmpty()) {
            // An empty list shows the theme background; a filled one gets a white background.
            findViewById<RecyclerView>(R.id.rv_group_member).setBackgroundColor(
                ContextCompat.getColor(
                    this, R.color.theme_bg_color
                )
            )
        } else {
            findViewById<RecyclerView>(R.id.rv_group_member).setBackgroundColor(Color.WHITE)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter after the base teardown; the EventBus subscription ends on the
        // next line.
        mContactPresenter.onDestroy()
        EventBusUtils.unregister(this)
    }

    /**
     * MAIN delivery keeps the view-model calls below on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventUpdateFriendGroups) {
        friendGroupInfo?.let {
            // Events about users who are not members of this group are ignored.
            friendGroupDetailViewModel.memberIds.find {
                it == event.userId
            } ?: return
            // event.list holds the groups that apply to event.userId; if none has this group's id,
            // the user is removed locally, e.g. user 42 with groups [7, 9] while editing group 5
            // is removed.
            val current = event.list.find { it.id == friendGroupInfo!!.id }
            if (current == null) {
                // 好友已不在分组内
                friendGroupDetailViewModel.removeMember(longArrayOf(event.userId))
            }
        }
    }

    /**
     * Both conditions are required: a non-empty name and at least one member id.
     */
    private fun isCompleteEnable(input: String?) = !input.isNullOrEmpty() && !friendGroupDetailViewModel.memberIds.isNullOrEmpty()
}
