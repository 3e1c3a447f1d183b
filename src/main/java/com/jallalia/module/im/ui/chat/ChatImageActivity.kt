/*
 * Shows chat images full screen in a swipeable pager, opened either from one message image with a
 * shared-element enter animation or from a plain list of URLs. The intent extras are read in
 * initUI, which fills datas and wires the pager, the swipe-down-to-close gesture and the menu
 * button. The presenter callbacks renderImageFirst and renderImageNext replace or extend the same
 * datas list that the adapter displays. An EventBus subscription, registered in initUI and removed
 * in onDestroy, closes the viewer when the shown message is recalled.
 */
package com.jallalia.module.im.ui.chat

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.IMBeanMessageImage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.event.EventWithdrawMerge
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraStatus
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.extend.setExtraUrl
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.im.utils.MessageImageManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.widget.MNGestureView
import com.jallalia.lib.widget.PhotoViewPager
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.ChatImageAdapter
import com.jallalia.module.im.model.ShareMessage
import com.jallalia.module.im.presenter.ChatImageHistoryContract
import com.jallalia.module.im.presenter.ChatImageHistoryPresenter
import com.jallalia.utlis.ToastUtil
import com.kogitune.activity_transition.ActivityTransition
import com.kogitune.activity_transition.ActivityTransitionLauncher
import com.kogitune.activity_transition.ExitActivityTransition
import com.luck.picture.lib.photoview.PhotoView
import com.tencent.mars.xlog.Mloger

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Deprecated("使用 {@link ChatImageAndVideoActivity#s}")
@RequiresPresenter(ChatImageHistoryPresenter::class)
class ChatImageActivity : BaseMVPActivity<ChatImageHistoryPresenter>(), ChatImageHistoryContract.View {
    /**
     * Kept with dbId and chatId as conversation context; dbId is compared against each message in
     * renderImageFirst to choose the starting page.
     */
    private var type: IMConversationType? = null
    private var chatId: Long? = 0
    private var dbId: Long? = 0
    override fun getContentViewId(): Int {
        return R.layout.activity_chat_image
    }

    private var messageId: Long? = null
    /**
     * Single backing list shared with ChatImageAdapter, so every change here must be followed by
     * notifyDataSetChanged or a fresh setAdapter.
     */
    private val datas = mutableListOf<IMBeanMessageImage>()
    private var mCurPosition: Int = 0
    private var adapter: ChatImageAdapter? = null
    private var exitTransition: ExitActivityTransition? = null
    /**
     * The enter transition grows the image from the launcher's view into the pager over 200 ms
     * while the black background fades from transparent to opaque in step.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        exitTransition =
            ActivityTransition.with(intent).enterListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    val ofFloat = ObjectAnimator.ofFloat(findViewById<View>(R.id.rl_black_bg), "alpha", 0f, 1f)
                    ofFloat.duration = 200
                    ofFloat.start()
                }

                override fun onAnimationEnd(animation: Animator) {
                }
            }).to(findViewById<PhotoViewPager>(R.id.viewpage))
                .duration(200)
                .start(savedInstanceState)
        exitTransition?.exitListener(object : AnimatorListenerAdapter() {
        })
    }

    override fun initEventAndData() {
    }

    override fun initUI() {
        EventBusUtils.register(this)
        initImmersionBar()
        // The id extra holds chatId when launched through the single-URL starter and messageId
        // through the list starter, so recall matching compares against whichever was passed.
        messageId = getIntent().getExtraId() as? Long
        val stringArrayListExtra = getIntent().getStringArrayListExtra("image_list")
        val canOption = getIntent().getExtraStatus() as? Boolean
        // If the value extra is missing or not an Int, the pager opens at page 0.
        val position = getIntent().getExtraValue() as? Int ?: 0
        if (!stringArrayListExtra.isNullOrEmpty()) {
            // The menu shows only when the status extra is exactly true; the list starter always
            // passes false.
            if (canOption == true) {
                findViewById<ImageView>(R.id.bt_menu).visible()
            } else {
                findViewById<ImageView>(R.id.bt_menu).gone()
            }
            findViewById<PhotoViewPager>(R.id.viewpage).setTransitionName(TRANSIT_PIC)
            // Entries built from plain URLs carry a null bean, so the menu click does nothing for
            // them.
            stringArrayListExtra.forEach {
                datas.add(IMBeanMessageImage(it, null))
            }
            adapter = ChatImageAdapter(mActivity, datas)
            findViewById<PhotoViewPager>(R.id.viewpage).setAdapter(adapter)
            findViewById<PhotoViewPager>(R.id.viewpage).setCurrentItem(position)
            findViewById<PhotoViewPager>(R.id.viewpage).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    findViewById<PhotoViewPager>(R.id.viewpage).setTransitionName("img" + position)
                }

                override fun onPageSelected(position: Int) {
                    mCurPosition = position
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
            findViewById<MNGestureView>(R.id.mnGestureView).setOnGestureListener(object : MNGestureView.OnCanSwipeListener {
                override fun canSwipe(): Boolean {
                    // Swiping to close is allowed only while the current photo is unzoomed, so a
                    // zoomed image pans instead of dismissing the screen.
                    return (adapter?.primaryItem?.findViewById<View>(R.id.pic_photoview) as PhotoView).scale == 1f
                }
            })
            findViewById<MNGestureView>(R.id.mnGestureView).setOnSwipeListener(object : MNGestureView.OnSwipeListener {
                override fun downSwipe() {
                    onBackPressed()
                }

                override fun onSwiping(swipeLength: Float) {
                    // Background opacity fades with drag distance and is clamped to 0.3..1, e.g. a
                    // 250 px drag gives 0.5, a 400 px drag gives 0.2, which is raised to 0.3, and
                    // a negative length is capped at 1.
                    var alpha = 1 - swipeLength / 500
                    if (alpha < 0.3) {
                        alpha = 0.3f
                    }
                    if (alpha > 1) {
                        alpha = 1f
                    }
                    findViewById<View>(R.id.rl_black_bg).setAlpha(alpha)
                }

                override fun overSwipe() {
                    // An aborted swipe restores the fully opaque background.
                    findViewById<View>(R.id.rl_black_bg).setAlpha(1f)
                }
            })
            findViewById<ImageView>(R.id.bt_menu).setOnClickListener {
                // Uses mCurPosition, which is updated only in onPageSelected, so it stays 0 until
                // the user changes page even when the pager started at another position.
                datas.get(mCurPosition).bean?.let { it1 -> ChatImageHistoryActivity.go(mActivity, it1.chatId) }
            }
        } else {
            // An empty or missing image list ends the screen right away; the EventBus registration
            // made above is still undone in onDestroy.
            ToastUtil.showLong(getString(R.string.im_image_error))
            finish()
        }
    }

    /**
     * Closes with a fade rather than the stored exit transition.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.picture_anim_fade_in, R.anim.picture_anim_fade_out)
    }

    /**
     * Replaces all pages with the loaded messages and jumps to the one whose dbId matches; with no
     * match the pager stays at 0.
     */
    override fun renderImageFirst(list: List<IMBeanMessage>) {
        datas.clear()
        var posCur = 0
        list.forEachIndexed { index, imBeanMessage ->
            if (imBeanMessage.dbId == dbId) {
                posCur = index
            }
            // Share messages use the shared image field or an empty string, ImageNew messages
            // resolve their URL through MessageImageManager, and any other type uses the raw msg
            // text as the URL.
            datas.add(IMBeanMessageImage(if (imBeanMessage.contentType == IMElemType.Share) {
                ShareMessage(imBeanMessage.msg).share?.mi ?: ""
            } else if (imBeanMessage.contentType == IMElemType.ImageNew) {
                MessageImageManager.getMsgImageUrl(imBeanMessage.msg)
            } else {
                imBeanMessage.msg
            }, imBeanMessage))
        }
        adapter?.notifyDataSetChanged()
        findViewById<PhotoViewPager>(R.id.viewpage).setCurrentItem(posCur)
    }

    /**
     * Appends a loaded page of messages; an empty page changes nothing.
     */
    override fun renderImageNext(list: List<IMBeanMessage>, asc: Boolean) {
        if (list.isEmpty()) return
        list.forEachIndexed { index, imBeanMessage ->
            val data = IMBeanMessageImage(if (imBeanMessage.contentType == IMElemType.Share) {
                ShareMessage(imBeanMessage.msg).share?.mi ?: ""
            } else if (imBeanMessage.contentType == IMElemType.ImageNew) {
                MessageImageManager.getMsgImageUrl(imBeanMessage.msg)
            } else {
                imBeanMessage.msg
            }, imBeanMessage)
            if (asc) {
                // Each item is inserted at index 0 in turn, so the batch ends up reversed, e.g. a
                // list of a and b becomes b, a, then the old items.
                datas.add(0, data)
            } else {
                datas.add(data)
            }
        }
        if (asc) {
            // The adapter is set again, and the pager moves to index list.size, where the item
            // that used to be first now sits, so prepending does not leave the view on a new
            // image.
            findViewById<PhotoViewPager>(R.id.viewpage).setAdapter(adapter)
            findViewById<PhotoViewPager>(R.id.viewpage).setCurrentItem(list.size)
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onStart() {
        super.onStart()
        // Refreshes pages when the screen becomes visible again.
        adapter?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventWithdrawMerge) {
        Mloger.d("图片消息被撤回消息")
        // Reacts only when the recalled message matches the id taken from the intent; events for
        // other messages are ignored.
        if(messageId != null && messageId== event.messageId) {
            // The dialog cannot be dismissed by tapping outside, so the user must confirm, which
            // then closes this viewer and any open MergeMsgActivity.
            val dialog = ConfirmDialog().setTitle(getString(R.string.msg_has_recalled)).setConfirm(getString(R.string.im_i_konw))
                .setConfirmListener {
                    AppManager.getInstance().finishFinishActivity(ChatImageActivity::class.java)
                    AppManager.getInstance().finishFinishActivity(MergeMsgActivity::class.java)
                }.setOutCancel(false)
            dialog.show(this)
        }
    }

    companion object {
        val IMG_SIZE = 20
        val TRANSIT_PIC = "picture"
        /**
         * The context must be an Activity because the shared-element launcher needs one; a null
         * url adds no image list, which makes initUI show the error and finish.
         */
        fun startActivity(
            context: Context, chatId: Long?, type: IMConversationType?, dbId: Long?, url: String?, view: View,
            isShowMenu: Boolean = true
        ) {
            val intent = Intent(context, ChatImageActivity::class.java)
            intent.setExtraUrl(url)
            url?.let { intent.putStringArrayListExtra("image_list", arrayListOf(it)) }
            intent.setExtraId(chatId)
            intent.setExtraType(type)
            // dbId goes into the same value extra that initUI reads as the start position, and
            // initUI falls back to 0 when that value is not an Int.
            intent.setExtraValue(dbId)
            intent.setExtraStatus(isShowMenu)
            ActivityTransitionLauncher.with(context as Activity).from(view).launch(intent)
        }
        /**
         * Opens without a shared-element animation, always hides the menu and starts at the given
         * position in urlList.
         */
        fun startActivity(
            context: Context, urlList: ArrayList<String>, position: Int,
            messageId: Long? =null
        ) {
            val intent = Intent(context, ChatImageActivity::class.java)
            intent.putStringArrayListExtra("image_list", urlList)
            intent.setExtraStatus(false)
            intent.setExtraValue(position)
            intent.setExtraId(messageId)
            context.startActivity(intent)
        }
    }
}
