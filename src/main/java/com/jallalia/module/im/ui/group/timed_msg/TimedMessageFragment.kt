/*
 * Shows one tab of a group's timed messages, either waiting or sent, chosen by the position passed
 * in its arguments. The group id comes from the host TimedMessageActivity, and the fragment passes
 * it with that position to TimedMessageViewModel for refresh, load-more and delete. Results come
 * back through one ViewState LiveData, which drives the refresh layout, the empty and error pages,
 * the progress dialog and callbacks to the activity. The activity in turn calls the public methods
 * to refresh, delete the selected items, leave selection mode or drop a message.
 */
package com.jallalia.module.im.ui.group.timed_msg

import android.annotation.SuppressLint
import android.os.Bundle

import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.observe
import com.jallalia.lib.im.bean.BeanTimedMessage
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.timed.TimedMessageAdapter
import com.jallalia.module.im.viewmodel.TimedMessageViewModel
import com.jallalia.utlis.ToastUtil
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragment_timed_message.*

@SuppressLint("NotifyDataSetChanged")
class TimedMessageFragment : BaseFragment(), OnRefreshLoadMoreListener {

    companion object {

        /**
         * Argument key for the tab position; 0 picks the "waiting" empty text in initEventAndData,
         * and any other value picks the "sent" text.
         */
        const val F_POS = "f_pos"

        fun newInstance(position: Int): TimedMessageFragment {
            return TimedMessageFragment().apply {
                arguments = Bundle().apply {
                    putInt(F_POS, position)
                }
            }
        }
    }


    // Read from the arguments in initUI and sent with every view-model request so the right list
    // is fetched.
    private var mPos: Int = 0
    private lateinit var mLoadViewHelper: LoadViewHelper
    private val mTimedMessageViewModel by viewModels<TimedMessageViewModel>()
    // Built in initUI over the list returned by getTimedMessages(), so notifyDataSetChanged after
    // each state redraws from the view model's data.
    private lateinit var mAdapter: TimedMessageAdapter
    // The flags are tested in this order and only the first true one is handled, so a state with
    // several flags set acts on the earliest.
    private val mStateObserver = Observer<TimedMessageViewModel.ViewState> { viewState ->
        if (viewState.isAddFailToChat) {
            // A state with isAddFailToChat closes the whole host activity, not just this tab.
            requireActivity().finish()
        } else if (viewState.isDeleteFail) {
            // Dismiss the progress dialog shortly after the failure is reported
            fl_container.postDelayed({
                ProgressDialog.getInstance().dismiss()
            }, 100)
            ToastUtil.showShort(viewState.deleteFailMsg)
        } else if (viewState.isDeleteSuccess) {
            ProgressDialog.getInstance().dismiss()
            mLoadViewHelper.restore()
            smartRefreshLayout.finishLoadMore()
            smartRefreshLayout.finishRefresh()
            mAdapter.notifyDataSetChanged()
            val requireActivity = requireActivity()
            // Selection mode is cleared here, and then the activity is told to restore its own
            // delete controls.
            restoreSelect()
            if (requireActivity is TimedMessageActivity) {
                requireActivity.restoreTimedMessage()
            }
            // After a successful delete removes every item, the empty page replaces the list.
            if (mTimedMessageViewModel.getTimedMessages().isEmpty()) {
                mLoadViewHelper.showEmpty()
            }
        } else if (viewState.isTimedListChanged) {
            ProgressDialog.getInstance().dismiss()
            mLoadViewHelper.restore()
            smartRefreshLayout.finishLoadMore()
            smartRefreshLayout.finishRefresh()
            mAdapter.notifyDataSetChanged()
            // The reload may have dropped selected items, so the activity's selected count is
            // refreshed only while selecting.
            if (mAdapter.isSelectStatus) {
                val activity = requireActivity()
                if (activity is TimedMessageActivity) {
                    activity.notifySelectItemCount(mAdapter.getSelectMessage().size)
                }
            }
        } else if (viewState.isTimedListEmpty) {
            ProgressDialog.getInstance().dismiss()
            mLoadViewHelper.restore()
            smartRefreshLayout.finishLoadMore()
            smartRefreshLayout.finishRefresh()
            mAdapter.notifyDataSetChanged()
            mLoadViewHelper.showEmpty()
            if (mAdapter.isSelectStatus) {
                val activity = requireActivity()
                if (activity is TimedMessageActivity) {
                    // With no items left there is nothing to delete, so the activity leaves delete
                    // mode.
                    activity.cancelDelete()
                }
            }
        } else if (viewState.isTimedListNoMore) {
            mLoadViewHelper.restore()
            smartRefreshLayout.finishLoadMore()
            smartRefreshLayout.finishRefresh()
            mAdapter.notifyDataSetChanged()
            // Further load-more is disabled once the view model reports no more pages.
            smartRefreshLayout.setNoMoreData(true)
            if (mAdapter.isSelectStatus) {
                val activity = requireActivity()
                if (activity is TimedMessageActivity) {
                    activity.notifySelectItemCount(mAdapter.getSelectMessage().size)
                }
            }
        } else if (viewState.isTimedListFail) {
            mLoadViewHelper.restore()
            smartRefreshLayout.finishLoadMore()
            smartRefreshLayout.finishRefresh()
            // The network error page appears only when nothing is loaded; otherwise the existing
            // items stay and the failure shows nothing. Retry goes through the activity's
            // restorePage.
            if (mTimedMessageViewModel.getTimedMessages().isEmpty()) {
                mLoadViewHelper.showNetWorkError {
                    val activity = requireActivity()
                    if (activity is TimedMessageActivity) {
                        activity.restorePage()
                    }
                }
            }
        } else if (viewState.isLoading) {
            // Shows the dialog that the later list or delete states dismiss.
            ProgressDialog.getInstance().show(requireContext())
        } else if (viewState.isDeleteFail) {
            ProgressDialog.getInstance().dismiss()
            ToastUtil.showShort(viewState.deleteFailMsg)
        }

    }

    override fun initUI() {
        super.initUI()
        // If the argument is missing, the position falls back to 0, the waiting tab.
        mPos = arguments?.getInt(F_POS) ?: 0
        // Hard cast: any host other than TimedMessageActivity throws a ClassCastException here,
        // while the other methods skip the work instead.
        val activity = requireActivity() as TimedMessageActivity
        mAdapter = TimedMessageAdapter(
            requireContext(),
            activity.getGroupId(),
            mTimedMessageViewModel.getTimedMessages(),
            mPos
        )
        rv_list.adapter = mAdapter
        smartRefreshLayout.setOnRefreshLoadMoreListener(this)
    }

    override fun getContentViewId(): Int = R.layout.fragment_timed_message

    override fun initEventAndData() {
        // Bound to this fragment's lifecycle, so states are delivered only while its view is
        // active.
        observe(this, mTimedMessageViewModel.mStateLiveData, mStateObserver)
        mLoadViewHelper = LoadViewHelper(fl_container)
        mLoadViewHelper.setImageEmpty(
            R.drawable.defaultpage_notimedlist,
            if (mPos == 0) {
                StringUtils.getString(R.string.im_no_wait_timed_msg)
            } else {
                StringUtils.getString(R.string.im_no_send_timed_msg)
            }
        )
    }

    // Reloads the list each time the fragment starts, including on return from another screen.
    override fun onStart() {
        super.onStart()
        val activity = requireActivity()
        if (activity is TimedMessageActivity) {
            mTimedMessageViewModel.refresh(activity.getGroupId(), mPos)
        }
    }


    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        val activity = requireActivity()
        if (activity is TimedMessageActivity) {
            mTimedMessageViewModel.loadMore(activity.getGroupId(), mPos)
        }
    }

    // Called by the activity and by pull-to-refresh; restarts from the first page.
    fun refresh() {
        val activity = requireActivity()
        if (activity is TimedMessageActivity) {
            mTimedMessageViewModel.refresh(activity.getGroupId(), mPos)
        }
    }

    fun restorePage() {
        val activity = requireActivity()
        if (activity is TimedMessageActivity) {
            mTimedMessageViewModel.refresh(activity.getGroupId(), mPos)
        }
    }

    // Turns off selection mode and empties the adapter's selection.
    fun restoreSelect() {
        mAdapter.isSelectStatus = false
        mAdapter.notifyDataSetChanged()
        mAdapter.clearSelect()
    }

    fun getTimedMessageSize(): Int = mTimedMessageViewModel.getTimedMessages().size

    fun getTimedMessage(): List<BeanTimedMessage> = mTimedMessageViewModel.getTimedMessages()

    // Sends the adapter's selected messages; the result comes back as isDeleteSuccess or
    // isDeleteFail.
    fun deleteTimedMessage() {
        val activity = requireActivity()
        if (activity is TimedMessageActivity) {
            mTimedMessageViewModel.delTimedMessage(
                activity.getGroupId(),
                mAdapter.getSelectMessage()
            )
        }
    }

    // If the view model removes and returns a message, it is also dropped from the selection so a
    // later delete or count leaves it out. The adapter is not notified here.
    fun removeMessage(msgId: Long) {
        mTimedMessageViewModel.removeMessage(msgId)?.let {
            mAdapter.getSelectMessage().remove(it)
        }
    }

}
