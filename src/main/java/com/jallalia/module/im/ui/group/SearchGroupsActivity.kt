/*
 * Lets the user look up groups by a numeric id and join them from the result list. Text from the
 * search bar goes to searchGroups, which drops short or non-numeric input before asking mViewModel
 * to search; results come back through mStateObserver, which refills mDatas, the list the adapter
 * was built with. Each row's join button calls joinGroup, which sends the join request, fetches or
 * patches the local group record, marks the row as joined and opens the group chat after a short
 * delay. mDatas is only changed in place and is always followed by notifyDataSetChanged, so the
 * adapter stays in step with it.
 */
package com.jallalia.module.im.ui.group

import com.alibaba.android.arouter.facade.annotation.Route
import android.text.InputType
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.event.EventUpdateConversation
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.showTextWithKeyWord
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.IMUserInfo
import com.jallalia.lib.im.extend.basic_extend.groupName
import com.jallalia.lib.im.websocket.send.GroupManager
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusActionSearchBar
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.utils.GroupKnowledgeHelper
import com.jallalia.module.im.viewmodel.SearchGroupViewModel
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.color
import com.jallalia.utlis.extend.string
import kotlinx.coroutines.withContext
import org.jetbrains.anko.textColor

@Route(path = "/im/search_group")
class SearchGroupsActivity :BaseActivity(){

    private lateinit var cusActionSearchBar: CusActionSearchBar

    private lateinit var xRecyclerView: XRecyclerView
    private lateinit var mLoadView: LoadViewHelper

    /**
     * Handed to the adapter at construction and never reassigned; every refresh clears or refills
     * this same list and then notifies the adapter.
     */
    var mDatas: MutableList<IMBeanGroup> = ArrayList()

    private val mViewModel: SearchGroupViewModel by viewModels()

    override fun getContentViewId(): Int {
        return R.layout.activity_chat_search
    }

    override fun initUI() {

        cusActionSearchBar = findViewById(R.id.cusActionSearchBar)
        xRecyclerView = findViewById(R.id.xRecyclerView)

        cusActionSearchBar.setEditHint(getString(R.string.im_contact_search_group_hint))
        // Numeric input matches searchGroups, which parses the typed key with toLongOrNull.
        cusActionSearchBar.setInputType(InputType.TYPE_CLASS_NUMBER)

        // A search yields one complete result set, so paging gestures are turned off.
        xRecyclerView.setPullRefreshEnabled(false)
        xRecyclerView.setLoadingMoreEnabled(false)

        mLoadView = LoadViewHelper(xRecyclerView)
        mLoadView.setImageEmpty(
            R.drawable.defaultpage_nosearch, getString(R.string.no_search_result) + "\n" + string(R.string.im_super_group_search_empty))

        xRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        val adapter =
            object : CommonAdapter<IMBeanGroup>(mActivity, R.layout.item_group_apply, mDatas) {
                override fun convert(holder: ViewHolder, t: IMBeanGroup, position: Int) {
                    val ivAvatar = holder.getView<ImageView>(R.id.iv_avatar)
                    val ktvName = holder.getView<QDQQFaceView>(R.id.ktv_name)
                    val tvOfficial = holder.getView<TextView>(R.id.tv_official)
                    val tvAdd = holder.getView<TextView>(R.id.tv_add)
                    tvOfficial.visible()
                    AroProviderApi.IMApi?.loadGroupSuperIcon(tvOfficial, true)
                    // The name is limited to the screen width minus 154 dp, for example 1080 -
                    // 154*3 = 618 px on a density-3 screen.
                    ktvName.showTextWithKeyWord(
                        t.groupName,
                        "",
                        DensityUtil.getScreenWidth(mActivity) - DensityUtil.dp2px(mActivity, 154)
                    )
                    // A non-empty group icon is loaded directly; otherwise a group head is built
                    // from the usericon of each entry in nineps, or from an empty array when
                    // nineps is null.
                    if (t.groupicon != null && t.groupicon!!.isNotEmpty()) {
                        ImageLoader.loadAvatar(
                            t.groupicon!!, ivAvatar,
                            0,
                            R.drawable.default_group_head,
                            R.drawable.default_group_head
                        )
                    } else {
                        val urls = ArrayList<String>()
                        if (t.nineps != null) {
                            for (members in t.nineps!!) {
                                urls.add(members.usericon)
                            }
                        }
                        AroProviderApi.IMApi?.loadGroupHeadView(t.id, ivAvatar, urls.toTypedArray())
                    }
                    // The button has three states: killStatus 1 shows joined, a full group shows
                    // the max label, and anything else is joinable. The capacity check uses
                    // superMaxNumber for super groups and maxNumber otherwise, with a null
                    // peoplenum counted as 0. For example, peoplenum 500 with isSuper false and
                    // maxNumber 500 gives 500 >= 500, so the button is disabled.
                    if (t.killStatus == 1) {
                        tvAdd.isEnabled = false
                        tvAdd.text = string(R.string.im_group_joined)
                        tvAdd.setBackgroundResource(0)
                        tvAdd.textColor = color(R.color.theme_sub_text_color)
                    } else if ((t.peoplenum ?: 0) >= if (t.isSuper) t.superMaxNumber else t.maxNumber) {
                        tvAdd.isEnabled = false
                        tvAdd.text = string(R.string.im_group_max)
                        tvAdd.setBackgroundResource(0)
                        tvAdd.textColor = color(R.color.theme_sub_text_color)
                    } else {
                        tvAdd.isEnabled = true
                        tvAdd.text = string(R.string.im_group_join)
                        tvAdd.setBackgroundResource(R.drawable.app_btn_bg)
                        tvAdd.textColor = color(R.color.white)
                    }
                    // For knowledge groups a GroupKnowledgeHelper is created whose add-group
                    // callback destroys it and clicks this button again. joinGroup is then run on
                    // the mMain context.
                    tvAdd.setOnDebouncedClickListener {
                        mLaunchJob {
                            if (t.isKnowledge){
                                val helper = GroupKnowledgeHelper()
                                helper.setOnAddGroupListener {
                                    helper.onDestroy()
                                    tvAdd.performClick()
                                }
                            }
                            withContext(mMain){
                                joinGroup(tvAdd,t)
                            }
                        }
                    }
                }
            }
        xRecyclerView.adapter = adapter
    }

    override fun initViewClick() {
        cusActionSearchBar.setEditSearchListener {
            searchGroups(it)
        }
        // Posting waits until the search bar is laid out, so the edit field can take focus before
        // the keyboard is requested.
        cusActionSearchBar.post {
            //自动弹出键盘
            KeyBoardUtils.showSoftInput(cusActionSearchBar.edit)
        }
    }

    override fun initEventAndData() {
        observe(mViewModel.mStateLiveData, mStateObserver)
    }

    /**
     * Empty text clears the list. Otherwise spaces are removed first, so "123 456 789" becomes
     * "123456789", which has length 9 and is searched as 123456789. The length test counts
     * characters, so "12345678a9" passes it but fails toLongOrNull and ends in showEmptyResult.
     */
    private fun searchGroups(value: String) {
        if (TextUtils.isEmpty(value)) {
            mDatas.clear()
            xRecyclerView.adapter?.notifyDataSetChanged()
        } else {
            val key = value.replace(" ", "")
            // Only ids with at least 9 digits are searched
            if (key.length < 9) {
                // Leaves the empty or loading page so a half-typed id does not show "no result".
                mLoadView.restore()
                if (mDatas.size > 0) {
                    mDatas.clear()
                    xRecyclerView.adapter?.notifyDataSetChanged()
                }
                return
            }
            // This works because showEmptyResult returns Unit, so a non-numeric key returns early
            // after showing the empty page.
            mViewModel.searchGroup(key.toLongOrNull() ?: return showEmptyResult())
        }
    }

    /**
     * Clears stale rows before showing the empty page, so old results never sit behind it.
     */
    private fun showEmptyResult() {
        mDatas.clear()
        xRecyclerView.adapter?.notifyDataSetChanged()
        mLoadView.showEmpty()
    }

    /**
     * The keyboard is shown again each time the screen returns to the foreground, and hidden in
     * finish before the activity closes.
     */
    override fun onStart() {
        super.onStart()
        cusActionSearchBar.showSoftInput()
    }

    override fun finish() {
        cusActionSearchBar.hideSoftInput()
        super.finish()
    }

    /**
     * The progress dialog shown here is dismissed on every path that runs one of the callback
     * methods: after 200 ms on error, and after 1000 ms on either outcome of the follow-up group
     * fetch.
     */
    private fun joinGroup(tv: TextView?, group: IMBeanGroup) {
        KeyBoardUtils.hideSoftInput(cusActionSearchBar.edit)
        ProgressDialog.getInstance().showPro(mActivity)
        val groupManager = GroupManager()
        groupManager.joinGroup(group.id, "account")
        groupManager.setIMDataCallBack(object : IMDataCallBack<Long> {
            override fun onError(errCode: Int, errMsg: String) {
                tv?.postDelayed({
                    ProgressDialog.getInstance().dismiss()
                }, 200)
                // Codes -100, 407, 401 and 402 open a bottom confirm dialog with the server
                // message. 401 gets the "application submitted" title and the others the "join
                // failed" title. Any other code only shows a toast.
                if (errCode == -100 || errCode == 407 || errCode == 401 || errCode == 402) {
                    val dialog = ConfirmDialog()
                        .setTitle(if(errCode == 401) string(R.string.im_join_group_success_application) else string(R.string.im_join_group_fail))
                        .setContent(errMsg)
                        .setConfirm(getString(R.string.im_i_got_it))
                        .setLayoutToBottom(true)
                    dialog.show(mActivity)
                } else {
                    ToastUtil.showShort(errMsg)
                }
            }

            override fun onSuccess(data: Long) {
                // After a successful join, fresh group info is fetched so the local record can be
                // updated before the chat opens.
                IMGroupManager.getInstance().getGroupInfo(group.id, object : IMDataCallBack<IMBeanGroup> {
                    // If the fetch fails, the search result object is patched and saved instead.
                    // The current user id is added to memberIds and peoplenum is raised by one
                    // only when user info is present. joinTime and killStatus 1 are set either
                    // way.
                    override fun onError(errCode: Int, errMsg: String) {
                        if (UserInfoUtils.getInstance().userInfo != null){
                            group.memberIds?.add(IMUserInfo.getInstance().userId)
                            group.peoplenum = (group.peoplenum ?: 0) + 1
                        }
                        group.joinTime = TimeUtils.getServerMillis()
                        group.killStatus = 1
                        IMGroupManager.getInstance().saveGroupByEmpty(group)
                        tv?.isEnabled = false
                        tv?.text = string(R.string.im_group_joined)
                        tv?.setBackgroundResource(0)
                        tv?.textColor = color(R.color.theme_sub_text_color)
                        // The 1000 ms delay keeps the joined state visible before the conversation
                        // list is told to refresh, the dialog is closed and the group chat opens.
                        // The fetch-success branch below does the same.
                        tv?.postDelayed({
                            EventBusUtils.post(EventUpdateConversation)
                            ProgressDialog.getInstance().dismiss()
                            AroUtils.goChatActivity(group.id, IMConversationType.Group )
                        }, 1000)
                    }

                    override fun onSuccess(obj: IMBeanGroup) {
                        // On a fresh fetch the local record gets a join time (the group record has no role field),
                        // and its owner flag comes from isManager.
                        IMGroupManager.getInstance().updateGroupInfo(obj.id,
                            joinTime = TimeUtils.getServerMillis(),
                            isManager = obj.isManager.toInt()
                        )
                        tv?.isEnabled = false
                        tv?.text = string(R.string.im_group_joined)
                        tv?.setBackgroundResource(0)
                        tv?.textColor = color(R.color.theme_sub_text_color)
                        tv?.postDelayed({
                            EventBusUtils.post(EventUpdateConversation)
                            ProgressDialog.getInstance().dismiss()
                            AroUtils.goChatActivity(group.id, IMConversationType.Group )
                        }, 1000)
                    }
                })
            }
        })
    }

    /**
     * A data state replaces the whole list with an unchecked cast of it.data, then either restores
     * the list view or shows the empty page. An error state only shows a toast and leaves the
     * current rows in place.
     */
    private val mStateObserver = Observer<SearchGroupViewModel.ViewState> {
        if (it.isGetData){
            mDatas.clear()
            mDatas.addAll(it.data as MutableList<IMBeanGroup>)
            // An empty but successful result still notifies the adapter first, so old rows are
            // removed before the empty page appears.
            if (mDatas.size > 0) {
                mLoadView.restore()
                xRecyclerView.adapter?.notifyDataSetChanged()
            } else {
               xRecyclerView.adapter?.notifyDataSetChanged()
               mLoadView.showEmpty()
            }
        }else if (it.isError){
            ToastUtil.showShort(it.errMsg)
        }
    }
}
