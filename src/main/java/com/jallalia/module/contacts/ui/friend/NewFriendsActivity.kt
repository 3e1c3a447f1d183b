/*
 * Shows the stored friend applications as a list split into two age sections, each headed by a tag
 * row, and lets the user accept, open or delete an entry. onResume calls getNewFriendData, which
 * reads the applications, partitions them by a three-day span, inserts tag rows whose type is -1,
 * and hands the result to setFriendData. setFriendData replaces the shared mDatas list that the
 * adapter built in initUI reads, switches the empty view and marks applications read. Two item
 * delegates split the rows by type. The click, long-click and accept paths all act on mDatas, and
 * accepting, plus some errors, reloads the list.
 */
package com.jallalia.module.contacts.ui.friend

import android.view.View
import android.widget.Button

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.jallalia.im.basic.bean.IMBeanFriendApply
import com.jallalia.im.widgets.CusNoTagContactItem
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.lib.im.websocket.send.FriendsManager
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.SearchTextView
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.module.contacts.R
import com.jallalia.utlis.extend.string

import org.jetbrains.anko.startActivity

/**
 * 新朋友列表
 */
class NewFriendsActivity : BaseActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_new_friends
    }

    /**
     * Created in initUI and used by setFriendData and the delete dialog, so those paths need
     * initUI to have run first.
     */
    private lateinit var mAdapter: MultiItemTypeAdapter<IMBeanFriendApply>
    /**
     * Shared backing list of tag rows (type -1) and application rows in display order;
     * setFriendData replaces it wholesale and the delete dialog removes single rows from it.
     */
    private val mDatas = mutableListOf<IMBeanFriendApply>()
    private lateinit var mLoadViewHelper: LoadViewHelper
    /**
     * Built on the first long-press and reused afterwards; each showing installs a fresh convert
     * listener bound to the pressed index.
     */
    private var dialog: NiceDialog? = null

    override fun initViewClick() {
        findViewById<SearchTextView>(R.id.tv_search).setOnClickListener {
            startActivity<SearchFriendsActivity>()
        }
        findViewById<CusActionBar>(R.id.cusActionBar).getMore().setOnClickListener {
            AroUtils.goAddFriendActivity()
        }
    }

    override fun initEventAndData() {
    }

    override fun initUI() {
        findViewById<XRecyclerView>(R.id.xRecyclerView).layoutManager = LinearLayoutManager(mActivity)
        // With pull refresh off, the list is reloaded only by onResume and by the accept callbacks
        // in subSendFriendApply.
        findViewById<XRecyclerView>(R.id.xRecyclerView).setPullRefreshEnabled(false)
        mAdapter = MultiItemTypeAdapter(mActivity, mDatas)
        mAdapter.addItemViewDelegate(getTagDelegate())
        mAdapter.addItemViewDelegate(object : ItemViewDelegate<IMBeanFriendApply> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_new_friend
            }

            override fun isForViewType(item: IMBeanFriendApply?, position: Int): Boolean {
                // A null item also matches because null != -1, so every row that is not a tag row
                // uses this layout, and each row matches exactly one of the two delegates.
                return item?.type != -1
            }

            override fun convert(holder: ViewHolder, t: IMBeanFriendApply, position: Int) {
                val cusItem = holder.getView(R.id.cusItem) as CusNoTagContactItem
                cusItem.setIconUrl(t.usericon)
                // Shows the msg of the first greeting returned for this dbId, or the default
                // request text when the list is empty.
                val apply = IMManagerExt.getInstance().greetMsgManager.getLatelyGreetMsg(t.dbId)
                val msg = if (apply.isNotEmpty()) apply[0].msg else getString(R.string.im_request_to_be_friend)
                cusItem.setFileSingleLine()
                cusItem.setFieldAndValue(t.nickname,
                        msg)
                val btn_agree = cusItem.findViewById<Button>(R.id.tv_agree)
                // Status 1 gets an active accept button unless day3check() is true, which greys it
                // out with the expired text; status 3 and every other status get a disabled
                // button, each with its own label.
                when (t.status) {
                    1 -> {
                        btn_agree.text = getString(R.string.im_by)
                        btn_agree.isEnabled = true
                        btn_agree.setBackgroundResource(R.drawable.app_btn_bg)
                        btn_agree.setTextColor(ContextCompat.getColor(mActivity, R.color.white))
                        if (t.day3check()) {
                            btn_agree.text = getString(R.string.im_expired)
                            btn_agree.isEnabled = false
                            btn_agree.setBackgroundResource(0)
                            btn_agree.setTextColor(ContextCompat.getColor(mActivity, R.color.theme_sub_text_color))
                        }
                    }
                    3 -> {
                        btn_agree.text = string(R.string.im_apply_status_expired)
                        btn_agree.isEnabled = false
                        btn_agree.setBackgroundResource(0)
                        btn_agree.setTextColor(ContextCompat.getColor(mActivity, R.color.theme_sub_text_color))
                    }
                    else -> {
                        btn_agree.text = getString(R.string.im_added)
                        btn_agree.isEnabled = false
                        btn_agree.setBackgroundResource(0)
                        btn_agree.setTextColor(ContextCompat.getColor(mActivity, R.color.theme_sub_text_color))
                    }
                }
                // The listener is attached for every status but acts only on status 1, and it
                // returns early when ProhibitionUtils.getProhibition() is true.
                btn_agree.setOnClickListener {
                    if (t.status == 1) {
                        if (ProhibitionUtils.getProhibition()) {
                            return@setOnClickListener
                        }
                        subSendFriendApply(t.contactId, t.nickname, t.method)
                    }
                }
            }
        })
        mAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                // The position passed in is one past the mDatas index, so position 1 maps to
                // mDatas[0]; tag rows do nothing on click.
                val apply = mDatas[position - 1]
                if (apply.type == -1) {
                    return
                }
                // Status 1 opens the contact screen in mode 1 and passes the day3check flag. Other
                // statuses use mode 5 when way contains the invite-code text, and mode 3
                // otherwise.
                if (apply.status == 1) {
                    AroUtils.goContactActivity(1, apply.contactId, apply.nickname,
                            apply.usericon, apply.way, apply.method, apply.day3check(), whoShare = apply.whoShare)
                } else {
                    if (apply.way.contains(getString(R.string.im_invite_code))) {
                        AroUtils.goContactActivity(5, apply.contactId, apply.nickname,
                                apply.usericon, apply.way, "fri_invite")
                    } else {
                        AroUtils.goContactActivity(3, apply.contactId, apply.nickname,
                                apply.usericon, apply.way, "fri_cmd")
                    }
                }
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                // Returning false for tag rows leaves the long press unconsumed. Other rows open
                // the delete dialog with the converted mDatas index.
                if (mDatas[position - 1].type == -1) {
                    return false
                }
                showDialogView(position - 1)
                return true
            }
        })
        mLoadViewHelper = LoadViewHelper(findViewById<XRecyclerView>(R.id.xRecyclerView))
        mLoadViewHelper.setImageEmpty(R.drawable.defaultpage_noapply, getString(R.string.im_friend_request_empty))
        findViewById<XRecyclerView>(R.id.xRecyclerView).adapter = mAdapter
    }

    private fun showDialogView(position: Int) {
        dialog = dialog ?: NiceDialog.init().setLayoutId(R.layout.dialog_new_friends)
        dialog?.setConvertListener(object : ViewConvertListener() {
            override fun convertView(holder: com.jallalia.lib.widget.dialog.ViewHolder, dialog: BaseNiceDialog) {
                holder.setOnClickListener(R.id.tv_del) {
                    // The stored application is deleted by contactId before the local row is
                    // removed, so position must still point at the entry that was long-pressed.
                    IMManagerExt.getInstance().friendsManager.delFriendApply(mDatas[position].contactId)
                    mDatas.removeAt(position)
                    // Checks whether only tag rows remain. Example: [tag, a] minus a leaves [tag],
                    // which is one group keyed -1, so the empty view is shown.
                    val groupBy = mDatas.groupBy { it.type }
                    if (groupBy.size == 1 && groupBy.containsKey(-1)) {
                        mLoadViewHelper.showEmpty()
                    } else {
                        mLoadViewHelper.restore()
                    }
                    dialog.dismiss()
                    // The adapter is refreshed only after mDatas has been changed and the dialog
                    // has been dismissed.
                    mAdapter.notifyDataSetChanged()
                }
            }
        })?.show(mActivity)
    }

    fun subSendFriendApply(contactId: Long, nickname: String, requestType: String) {
        // The progress dialog opened here is dismissed in both callbacks before anything else
        // runs.
        ProgressDialog.getInstance().show(mActivity)
        val friendsManager = FriendsManager(contactId, nickname, 20,
                "", null, requestType)
        friendsManager.setIMDataCallBack(object : IMDataCallBack<Int> {
            override fun onSuccess(obj: Int) {
                ProgressDialog.getInstance().dismiss()
                getNewFriendData()
            }

            override fun onError(errCode: Int, errMsg: String) {
                ProgressDialog.getInstance().dismiss()
                ToastUtil.showShort(errMsg)
                // Every error shows errMsg, but only codes 540 and 541 also reload the list.
                if (errCode == 540
                        || errCode == 541) {
                    //刷新
                    getNewFriendData()
                }
            }
        })
        friendsManager.sendFriendsAgree()
    }

    override fun isUmengStatistics(): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()
        // Each time the screen resumes, the list is rebuilt from the stored applications.
        getNewFriendData()
    }

    fun getNewFriendData() {
        mLaunch(mMain) {
            // The list is built inside mLaunch(mDefault) and awaited, so setFriendData runs back
            // in the outer mLaunch(mMain) block.
            val data = mLaunch(mDefault) {
                val mutableList = IMManagerExt.getInstance().friendsManager.getFriendApply().toMutableList()
                // split by age: less than 3 days (span counted in whole days) and older
                val partition = mutableList.partition {
                    // 86400000 ms is one day, so the span is measured in days and spans under 3 go
                    // to the first section. createTime must be non-null here or the !!
                    // throws.
                    TimeUtils.getTimeSpanByNow(it.createTime!!, 86400000) < 3
                }
                // Example: applications with spans of 0, 2 and 5 days give [recent tag, 0-day,
                // 2-day, older tag, 5-day]. A section with no entries gets no tag, so no
                // applications give an empty list. Partition keeps the stored order within each
                // section.
                val data = mutableListOf<IMBeanFriendApply>()
                if (partition.first.isNotEmpty()) {
                    // Tag rows carry the section title in the slot that the tag delegate shows as
                    // nickname, and their type is -1, the last argument.
                    data.add(IMBeanFriendApply(0, 0, null, getString(R.string.im_in_3_days),
                            "", "", "", 0, 0, 0, -1))
                    data.addAll(partition.first)
                }
                if (partition.second.isNotEmpty()) {
                    data.add(IMBeanFriendApply(0, 0, null, getString(R.string.im_3_days_ago),
                            "", "", "", 0, 0, 0, -1))
                    data.addAll(partition.second)
                }
                data
            }.await()
            setFriendData(data)
        }
    }

    fun setFriendData(data: MutableList<IMBeanFriendApply>) {
        mDatas.clear()
        mDatas.addAll(data)
        // The empty view depends only on whether the whole list is empty.
        if (mDatas.isEmpty()) {
            mLoadViewHelper.showEmpty()
        } else {
            mLoadViewHelper.restore()
        }
        // After the refresh, applications are marked read every time data is set, even when the
        // list is empty.
        mAdapter.notifyDataSetChanged()
        //好友数据设置已读
        IMManagerExt.getInstance().friendsManager.setFriendApplyRead()
        //清除好友推送
        if (SystemNotificationAccount.clearApplyFriendMsg()) {
            // The push entry for the official account is reset only when clearApplyFriendMsg
            // returns true, and the safe call skips the reset when iPush is null.
            AroProviderUtils.getInstance().iPush?.reset(SystemNotificationAccount.getOfficalId())
        }
    }


    private fun getTagDelegate(): ItemViewDelegate<IMBeanFriendApply> {
        return object : ItemViewDelegate<IMBeanFriendApply> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_new_friends_tag
            }

            override fun isForViewType(item: IMBeanFriendApply?, position: Int): Boolean {
                // Requires a non-null item of type -1, which is the opposite of the application
                // delegate's check.
                return item != null && item.type == -1
            }

            override fun convert(holder: ViewHolder?, t: IMBeanFriendApply?, position: Int) {
                // Shows the section title stored in nickname; the safe calls leave the view
                // unchanged when holder is null.
                holder?.setText(R.id.tv_tag, t?.nickname)
            }
        }
    }
}
