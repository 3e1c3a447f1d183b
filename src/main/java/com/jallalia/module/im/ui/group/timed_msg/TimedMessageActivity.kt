/*
 * Shows the timed messages of one group on two pages, each a TimedMessageFragment in a ViewPager2
 * with a tab indicator. Pages are cached in a SparseArray keyed by position, and page 0 is the one
 * whose item count is capped and searched on incoming messages. The action bar's more button runs
 * a chain of limit, prohibition and permission checks before opening AddTimedMsgActivity.
 * Fragments switch the screen into a selection mode through selectTimedMessage,
 * notifySelectItemCount and cancelDelete, and EventBus group messages remove matching queued items
 * and refresh every cached page.
 */
package com.jallalia.module.im.ui.group.timed_msg

import android.content.Context
import android.graphics.Typeface
import android.util.SparseArray
import android.view.Gravity
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.magicIndicator.MagicIndicator
import com.jallalia.lib.framework.widget.magicIndicator.ScaleTransitionPagerTitleView
import com.jallalia.lib.framework.widget.magicIndicator.ViewPagerHelper
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.CommonNavigator
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.IPagerIndicator
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.IPagerTitleView
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.indicators.LinePagerIndicator
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.dpx
import kotlinx.android.synthetic.main.activity_timed_message.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class TimedMessageActivity : BaseActivity() {

    /**
     * Page title resources; their count sets the page count of both the pager adapter and the
     * indicator adapter.
     */
    private val mChannels = arrayOf(R.string.im_wait_send, R.string.im_sended)
    /**
     * Position-to-fragment cache shared by the adapter, the click handler and the event handler,
     * filled by createFragment or by fragments the system restored.
     */
    private val mFragmentArray = SparseArray<TimedMessageFragment>()
    private lateinit var mCommonNavigator: CommonNavigator
    /**
     * Stays 0 until initEventAndData reads the intent extra.
     */
    private var mGroupId: Long = 0

    override fun getContentViewId(): Int {
        return R.layout.activity_timed_message
    }

    companion object {
        /**
         * Adding is refused once page 0 holds this many items or more.
         */
        const val MAX_TIMED_MESSAGE_SIZE = 7
        fun go(context: Context, groupId: Long) {
            // The key "extraId" is the one read back through getExtraId in initEventAndData.
            context.startActivity<TimedMessageActivity>("extraId" to groupId)
        }
    }

    override fun initEventAndData() {
        // Registered here and unregistered in onDestroy, so onMessageEvent receives events only
        // during the activity's lifetime.
        EventBusUtils.register(this)
        // The extra is cast to Long, matching the Long that go puts in.
        mGroupId = intent.getExtraId() as Long
        initViewPager()
        initMagicIndicator()
        cusActionBar.more.setOnClickListener {
            // Rejects repeated taps within the debounce window.
            if (!DebouncingUtils.isValid(it)) return@setOnClickListener
            // Example: with 7 items on page 0 the toast shows the limit 7 and nothing opens.
            if ((mFragmentArray.get(0) as TimedMessageFragment).getTimedMessageSize() >= MAX_TIMED_MESSAGE_SIZE) {
                val maxStr = StringUtils.getString(R.string.im_wait_send_timed_max_length, MAX_TIMED_MESSAGE_SIZE)
                ToastUtil.showShort(maxStr)
                return@setOnClickListener
            }
            //判断禁判
            if (ProhibitionUtils.prohibition) {
                // Prohibited users get no toast; the screen simply closes.
                finish()
                return@setOnClickListener
            }
            val isGroupOwner = IMGroupManager.getInstance()
                    .isGroupOwner(mGroupId, UserInfoUtils.getInstance().userId)
            val isGroupManger = IMGroupManager.getInstance()
                    .isGroupManager(mGroupId, UserInfoUtils.getInstance().userId)
            val iMBeanGroupInfo = IMGroupManager.getInstance().getGroupInfoById(mGroupId)
            // Ends up true only in a super group, for the owner, or for a manager whose
            // managerAuthority.timerMsg converts to true; any missing value along that chain gives
            // false.
            var isTimedMsg = false
            if (iMBeanGroupInfo?.isSuper == true) {
                isTimedMsg = if (isGroupOwner) {
                    true
                } else isGroupManger && iMBeanGroupInfo
                        ?.managerAuthority?.timerMsg?.toBoolean() ?: false
            }
            val bean = IMGroupManager.getInstance().getGroupInfoById(mGroupId)
            // Counts as muted when either shutUp or status equals 1.
            val muteCnt = bean?.shutUp == 1 || bean?.status == 1
            // Owners always pass; managers pass only when the group is not muted; everyone else is
            // stopped. Example: a manager in a group with shutUp 1 sees the toast.
            if (!isGroupOwner && (!isGroupManger || muteCnt)) {
                ToastUtil.showShort(StringUtils.getString(R.string.im_mute_cnt_set_timed_msg))
                return@setOnClickListener
            }
            // A group that is not super gets a toast and the screen closes; a super group also
            // needs isTimedMsg before AddTimedMsgActivity opens.
            if (iMBeanGroupInfo?.isSuper == true) {
                if (!isTimedMsg) {
                    ToastUtil.showShort(StringUtils.getString(R.string.im_sg_close_manager_authority))
                    finish()
                    return@setOnClickListener
                }
                AddTimedMsgActivity.go(this, mGroupId)
            } else {
                ToastUtil.showShort(StringUtils.getString(R.string.im_sg_expired_unused))
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    private fun initViewPager() {
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return mChannels.size
            }

            override fun createFragment(position: Int): Fragment {
                // Returns the cached instance when one exists, so the adapter and mFragmentArray
                // always refer to the same fragment for a position.
                if (mFragmentArray.indexOfKey(position) < 0) {
                    val fragment = TimedMessageFragment.newInstance(position)
                    mFragmentArray.put(position, fragment)
                }
                return mFragmentArray.get(position)
            }
        }
        // Fragments restored by the system skip createFragment, so they are put in the cache here.
        for (position in mChannels.indices) {
            (supportFragmentManager.findFragmentByTag("f$position") as? TimedMessageFragment)?.let {
                mFragmentArray.put(position, it)
            }
        }
    }

    fun getGroupId(): Long {
        return mGroupId
    }

    fun restorePage() {
        // Every cached page is told to restore its view.
        for (index in 0 until mFragmentArray.size()) {
            val key = mFragmentArray.keyAt(index)
            val fragment = mFragmentArray.valueAt(index)
            fragment.restorePage()
        }
    }

    /**
     * Enters selection mode: the back button becomes a cancel text, tabs and the more button hide,
     * and swiping is disabled so the selection stays on the current page.
     */
    fun selectTimedMessage() {
        cusActionBar.setBackDrawable(0)
        cusActionBar.setBackText(StringUtils.getString(R.string.txt_cancel))
        cusActionBar.back.setOnClickListener {
            cancelDelete()
        }
        tv_delete.setOnClickListener {
            // Deletion acts only on the page currently shown.
            val fragment = mFragmentArray.get(viewPager.currentItem) as TimedMessageFragment
            fragment.deleteTimedMessage()

        }
        // The delete button stays disabled until notifySelectItemCount reports at least one item.
        tv_delete.isEnabled = false
        tv_delete.visible()
        val magicIndicator: MagicIndicator = magicIndicator
        magicIndicator.gone()
        cusActionBar.more.gone()
        viewPager.isUserInputEnabled = false
        cusActionBar.setTitleText(getString(R.string.im_select_how_item, "0"))
    }

    /**
     * Example: count 3 enables delete and puts "3" in the title; count 0 disables it again.
     */
    fun notifySelectItemCount(count: Int) {
        tv_delete.isEnabled = count > 0
        cusActionBar.setTitleText(getString(R.string.im_select_how_item, "$count"))
    }

    /**
     * Restores the action bar first, then clears the selection on the current page only.
     */
    fun cancelDelete() {
        restoreTimedMessage()
        val fragment = mFragmentArray.get(viewPager.currentItem) as TimedMessageFragment
        fragment.restoreSelect()
    }

    /**
     * Undoes selectTimedMessage and points the back button at onBackPressed again.
     */
    fun restoreTimedMessage() {
        viewPager.isUserInputEnabled = true
        cusActionBar.more.visible()
        tv_delete.gone()
        cusActionBar.setTitleText("")
        magicIndicator.visible()
        cusActionBar.setBackText("")
        cusActionBar.setBackDrawable(R.drawable.nav_icon_back_black)
        cusActionBar.back?.setOnClickListener {
            onBackPressed()
        }
    }

    private fun initMagicIndicator() {
        mCommonNavigator = CommonNavigator(mActivity)
        mCommonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mChannels.size
            }

            // Normal and selected colors and typefaces are identical, so the selected tab differs
            // only by the scale transition and the indicator; tapping a tab moves the pager.
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView: ScaleTransitionPagerTitleView = ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.text = StringUtils.getString(mChannels[index])
                simplePagerTitleView.ellipsize = null
                simplePagerTitleView.textSize = 20f
                simplePagerTitleView.gravity = Gravity.TOP
                simplePagerTitleView.normalColor = ContextCompat.getColor(this@TimedMessageActivity, R.color.black_0c101b)
                simplePagerTitleView.selectedColor = ContextCompat.getColor(this@TimedMessageActivity, R.color.black_0c101b)
                simplePagerTitleView.normalTypeface = Typeface.BOLD
                simplePagerTitleView.selectTypeface = Typeface.BOLD
                simplePagerTitleView.setOnClickListener {
                    viewPager.currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val linePagerIndicator = LinePagerIndicator(context)
                // fixed line width mode, uses lineWidth below
                linePagerIndicator.mode = 2
                // Equal width, height and corner radius of 6 dp make the indicator a small rounded
                // mark under the selected tab.
                linePagerIndicator.lineHeight = dpx(6f)
                linePagerIndicator.lineWidth = dpx(6f)
                linePagerIndicator.roundRadius = dpx(6f)
                linePagerIndicator.startInterpolator = AccelerateInterpolator()
                linePagerIndicator.endInterpolator = DecelerateInterpolator(2.0f)
                linePagerIndicator.setColors(ContextCompat.getColor(this@TimedMessageActivity, R.color.green_00d394))
                return linePagerIndicator
            }
        }
        magicIndicator.navigator = mCommonNavigator
        // Binding makes the indicator follow the pager's scroll and page changes.
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

    /**
     * Delivered on the main thread because it touches fragments and their views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: IMBeanMessage) {
        // Only group events for this group are handled; an event's serverId is matched against the
        // msgId of page-0 items.
        if (event.type == IMConversationType.Group && event.chatId == mGroupId) {
            val fragment = mFragmentArray.get(0) as TimedMessageFragment
            val find = fragment.getTimedMessage().find {
                it.message.msgId == event.serverId
            }
            if (null != find) {
                //删除队列里的消息，再刷新所有页面
                if (null != find.message.msgId) {
                    val firstFragment = mFragmentArray.get(0) as TimedMessageFragment
                    firstFragment.removeMessage(find.message.msgId!!)
                }
                // After a removal every cached page refreshes, so both pages reflect the change.
                for (index in 0 until mFragmentArray.size()) {
                    val key = mFragmentArray.keyAt(index)
                    val singleFragment = mFragmentArray.valueAt(index) as TimedMessageFragment
                    singleFragment.refresh()
                }
            }
        }
    }
}
