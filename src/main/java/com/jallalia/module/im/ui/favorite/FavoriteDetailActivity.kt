/*
 * Shows one saved favorite item, passed in through the launching intent, as a detail screen. The
 * screen has a sender header, the time the item was saved, and a body that is text, an image or a
 * looping video, chosen by the item's element type. initUI reads the item into mData before
 * initEventAndData builds the views from it, so the later steps depend on that order.
 * Long-pressing the body text selects it; the selection helper reports show, select and dismiss
 * events, and each show builds a small copy popup placed by calculatePointY. Every touch is also
 * fed to a selection gesture object, and the video player is paused in onPause and released in
 * onDestroy.
 */
package com.jallalia.module.im.ui.favorite

import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.jzvd.Jzvd

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.jallalia.im.basic.bean.BeanFavorite
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.widgets.widgets.gsy.MoGSYVideoPlayer
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.visible
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageImageManager
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.imageload.rewrite.DomainRewriter
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.popup.EasyPopup
import com.jallalia.lib.widget.shadow.RoundShadowImage
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatImageAndVideoActivity
import com.jallalia.module.im.widget.linktext.AutoLinkTextView
import com.jallalia.module.im.widget.selecttexthelper.OnTextSelectListener
import com.jallalia.module.im.widget.selecttexthelper.SelectTextGesture
import com.jallalia.module.im.widget.selecttexthelper.SelectableTextHelper
import com.jallalia.utlis.ClipboardUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.tencent.mars.xlog.Mloger

/**
 * 收藏详情
 */
class
/**
 * Detail screen for one favorite; its content views are all declared in activity_favorite_detail
 * and looked up by id each time they are used.
 */
FavoriteDetailActivity : BaseActivity(){
    // The favorite being shown. It stays null when the extra is missing or is not a BeanFavorite.
    private var mData: BeanFavorite? = null
    // Created in initEventAndData and fed every touch by dispatchTouchEvent; while it is still
    // null, touches skip it.
    private var mSelectTextGesture: SelectTextGesture? = null
    // The copy popup last built. onPerformShow replaces it only when no popup is showing, and the
    // copy button or onPerformDismiss closes it.
    var mPop: EasyPopup? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_favorite_detail
    }

    override fun initUI() {
        val intentExtra = intent.getExtraData<Any>()
        // The as? cast turns a missing or wrongly typed extra into null, and the return then also
        // skips the status-bar margin below.
        mData = intentExtra as? BeanFavorite ?: return

        val cusActionBar = findViewById<CusActionBar>(R.id.cusActionBar)
        // Adds a top margin equal to the status bar height so the action bar is not drawn under
        // the status bar.
        BarUtils.addMarginTopEqualStatusBarHeight(cusActionBar)
    }


    override fun initEventAndData() {
        // Created before the selection listener is registered, so dispatchTouchEvent forwards
        // touches to it from this point on.
        mSelectTextGesture = SelectTextGesture(this)

        // Highlight colour for the selected range, which onTextSelected applies through
        // setSelection.
        findViewById<AutoLinkTextView>(R.id.tv_content).mSelectTextBackgroundColor = ContextCompat.getColor(this, R.color.green_00d394_40)
        SelectableTextHelper.setTextSelectable(findViewById(R.id.tv_content), findViewById(R.id.tv_content), false, false,
                object : OnTextSelectListener {
                    // Latest selected text, shared by the callbacks: onTextSelected sets it, the
                    // copy button reads it, and a non-drag dismiss clears it.
                    var selectText = ""
                    override fun onPerformShow(point: Point, isLongClick: Boolean) {
                        // Repeated show events while a popup is on screen return here, so popups
                        // never stack.
                        if (mPop != null && mPop?.isShowing == true) {
                            return
                        }

                        val dp13 = DensityUtil.dp2px(this@FavoriteDetailActivity, 13)
                        val dp10 = DensityUtil.dp2px(this@FavoriteDetailActivity, 10)
                        val dp8 = DensityUtil.dp2px(this@FavoriteDetailActivity, 8)
                        val dp6 = DensityUtil.dp2px(this@FavoriteDetailActivity, 6)

                        // The card sits inside an outer frame so that its margins leave space
                        // around it inside the popup window.
                        val frameLayout = FrameLayout(this@FavoriteDetailActivity)
                        val linearLayout = QMUILinearLayout(this@FavoriteDetailActivity)
                        linearLayout.radius = dp10
                        linearLayout.shadowAlpha = 1.0f
                        linearLayout.shadowColor = ContextCompat.getColor(this@FavoriteDetailActivity, R.color.black)
                        linearLayout.shadowElevation = dp6
                        linearLayout.setBackgroundColor(ContextCompat.getColor(this@FavoriteDetailActivity, R.color.white))
                        linearLayout.orientation = LinearLayout.HORIZONTAL

                        val tvCopy = TextView(this@FavoriteDetailActivity)
                        tvCopy.layoutParams = LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                        tvCopy.isClickable = true
                        tvCopy.background = ContextCompat.getDrawable(this@FavoriteDetailActivity, R.drawable.ripple_white)
                        tvCopy.setPadding(dp13, dp8, dp13, dp8)
                        tvCopy.gravity = Gravity.CENTER
                        tvCopy.textSize = 14f
                        tvCopy.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                        tvCopy.setTextColor(ContextCompat.getColor(this@FavoriteDetailActivity, R.color.theme_text_color))

                        val drawable = ContextCompat.getDrawable(this@FavoriteDetailActivity, R.drawable.longpress_icon_copy)
                        // setCompoundDrawables draws the icon with whatever bounds it already has,
                        // so the bounds are set to the intrinsic size first; the !! throws if the
                        // drawable resource cannot be loaded.
                        drawable!!.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                        tvCopy.setCompoundDrawables(drawable, null, null, null)
                        tvCopy.setText(R.string.widget_copy)
                        // Copy action: show a toast, put selectText on the clipboard, close the
                        // popup and hide the selection handles.
                        tvCopy.setOnClickListener {
                            val success = getString(R.string.widget_copy_success)
                            ToastUtil.showShort(success)
                            ClipboardUtils.copyText(selectText)
                            if (mPop != null) {
                                mPop?.dismiss()
                            }
                            SelectableTextHelper.hideShowingTextSelector()
                        }
                        // MarginLayoutParams are used so that the dp13/dp6 margins apply when the
                        // card is added to the FrameLayout.
                        val p = ViewGroup.MarginLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                        p.setMargins(dp13, dp6, dp13, dp6)
                        linearLayout.layoutParams = p
                        linearLayout.addView(tvCopy)
                        frameLayout.addView(linearLayout)

                        // A new popup is built on every show. Focus and outside dismissal are
                        // turned off, so it closes only through the copy button or
                        // onPerformDismiss.
                        mPop = EasyPopup(this@FavoriteDetailActivity)
                                .setContentView(frameLayout, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                                .setFocusAndOutsideEnable(false)
                                .setBackgroundDimEnable(false)
                                .setDimValue(0.1f)
                                .setFocusable(false)
                                .createPopup()

                        Mloger.d("point.x=${point.x},point.y=${point.y}")
                        // calculatePointY changes the passed Point in place and returns that same
                        // object.
                        val showPoint = calculatePointY(point)
                        // With TOP|START gravity the returned x and y are offsets from the
                        // window's top-left; the root frameLayout is passed as the parent view for
                        // the popup.
                        mPop?.showAtLocation(findViewById<FrameLayout>(R.id.frameLayout), Gravity.TOP or Gravity.START, showPoint.x, showPoint.y)
                    }

                    override fun onTextSelected(content: CharSequence?, start: Int, end: Int) {
                        // Keeps the text for copying and highlights the chosen start..end range in
                        // the content view.
                        selectText = "$content"
                        findViewById<AutoLinkTextView>(R.id.tv_content).setSelection(start, end)
                    }

                    override fun onPerformDismiss(isDrag: Boolean) {
                        mPop?.dismiss()
                        // A drag dismiss keeps the highlight and selectText so the popup can come
                        // back after the drag. Any other dismiss clears the highlight with -1,-1
                        // and empties the stored text.
                        if (!isDrag) {
                            findViewById<AutoLinkTextView>(R.id.tv_content).setSelection(-1, -1)
                            selectText = ""
                        }
                    }
                })

        // nickname and avatar are assigned only in the else branch; a sender id of 0 shows no
        // header at all.
        val nickname: String?
        val avatar: String?
        if(mData?.senderId == 0L){
            findViewById<TextView>(R.id.tv_name).visibility = View.GONE
            findViewById<RoundShadowImage>(R.id.shadowWrapper).visibility = View.GONE
        } else {
            // For the official notification account, the name and icon come from
            // SystemNotificationAccount instead of the favorite's own fields.
            if (mData != null && SystemNotificationAccount.getOfficalId() == mData?.senderId) {
                nickname = SystemNotificationAccount.officalName()
            } else {
                nickname = mData?.username
            }
            findViewById<TextView>(R.id.tv_name).text = nickname
            // Avatar fallback order: the contact cache icon for senderId, then the favorite's
            // userIcon, then "". For example, an uncached sender uses userIcon.
            val userIconCache = mData?.senderId?.let {
                AroProviderUtils.getInstance().iMCache?.getContactInfo(it)?.icon
            }  ?: mData?.userIcon ?: ""
            avatar = if (mData != null && SystemNotificationAccount.getOfficalId() == mData!!.senderId) {
                SystemNotificationAccount.getOfficalIcon()
            } else {
                userIconCache
            }
            ImageLoader.loadAvatar(avatar, findViewById<RoundShadowImage>(R.id.shadowWrapper).getImg())
        }

        // collectTime is in seconds and is multiplied by 1000 for milliseconds; a missing time
        // becomes 0.
        findViewById<TextView>(R.id.tv_time).text = getString( R.string.im_collect_in,  TimeUtils.getNewChatTime((mData?.collectTime?:0L) * 1000, true))
        // All three body views are hidden first so that only the matching branch shows one; an
        // unhandled type leaves the body empty.
        findViewById<AutoLinkTextView>(R.id.tv_content).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_content).visibility = View.GONE
        findViewById<MoGSYVideoPlayer>(R.id.jCVideoPlayer).visibility = View.GONE
        // The !! throws if mData or its type is null.
        when (IMElemType.convert(mData?.type!!)) {
            IMElemType.Text -> {
                findViewById<AutoLinkTextView>(R.id.tv_content).visibility = View.VISIBLE
                findViewById<AutoLinkTextView>(R.id.tv_content).setText(mData?.content)
            }
            // For TextNew, content is MsgText JSON. If the content is empty or cannot be parsed,
            // bean is null and null is passed to setText.
            IMElemType.TextNew ->{
                findViewById<AutoLinkTextView>(R.id.tv_content).visibility = View.VISIBLE
                val content = mData?.content
                val bean = if (!TextUtils.isEmpty(content)) {
                    try {
                        JsonUtils.getDefaultGson().fromJson(content, MsgText::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                }
                findViewById<AutoLinkTextView>(R.id.tv_content).setText(bean?.content)
            }
            // For ImageNew, content is MsgImage JSON holding the url. For Image, the content
            // string itself is used as the url.
            IMElemType.ImageNew -> {
                val content = mData?.content
                val bean: MsgImage? = if (!TextUtils.isEmpty(content)) {
                    try {
                        JsonUtils.getDefaultGson().fromJson(content, MsgImage::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                }
                findViewById<ImageView>(R.id.iv_content).visibility = View.VISIBLE
                ImageLoader.with().url(bean?.url).into(findViewById<ImageView>(R.id.iv_content))
            }
            IMElemType.Image -> {    // 圖片
                findViewById<ImageView>(R.id.iv_content).visibility = View.VISIBLE
                ImageLoader.with().url(mData?.content).into(findViewById<ImageView>(R.id.iv_content))
            }
            // For Video, content is MsgVideo JSON. A null result returns from initEventAndData
            // with the player still hidden; an empty videoPath shows a toast and also returns.
            IMElemType.Video -> {
                val content = mData?.content
                val data: MsgVideo? = if (!TextUtils.isEmpty(content)) {
                    try {
                        JsonUtils.getDefaultGson().fromJson(content, MsgVideo::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                }
                if(data == null){
                    return
                }
                if (TextUtils.isEmpty(data.videoPath)) {
                    val notExist = getString(R.string.im_video_address_not_exist)
                    ToastUtil.showLong(notExist)
                    return
                }
                val player = findViewById<MoGSYVideoPlayer>(R.id.jCVideoPlayer)
                if (player != null) {
                    player.visible()

                    // Rewrites the video URL's host through DomainRewriter before playback; both
                    // the old and new paths are logged.
                    val path = DomainRewriter.replaceOssDomain(data.videoPath)
                    Mloger.d("video down oldPath:${data.videoPath} newPath:${path}")
                    // The second argument to setUp is GSYVideoPlayer's cache-while-playing flag.
                    findViewById<MoGSYVideoPlayer>(R.id.jCVideoPlayer)?.setUp(path, true, "")
                    // A blank thumbnail stands in until the snapshot bitmap loads and
                    // onResourceReady replaces it.
                    val thumbImageView = ImageView(mActivity)
                    thumbImageView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                    findViewById<MoGSYVideoPlayer>(R.id.jCVideoPlayer)?.setThumbImageView(thumbImageView)
                    // The player is not released when audio focus is lost, skips the full-screen
                    // animation, and loops.
                    player.setReleaseWhenLossAudio(false)
                    player.setShowFullAnimation(false)
                    player.setLooping(true)
                }

                // Once playback is prepared, full-screen scaling is set in the global GSYVideoType
                // and volume goes to full. A tap on a blank area opens the full viewer unless an
                // RTC call is active.
                findViewById<MoGSYVideoPlayer>(R.id.jCVideoPlayer)?.setVideoAllCallBack(object : GSYSampleCallBack() {
                    override fun onPrepared(url: String?, vararg objects: Any) {
                        super.onPrepared(url, *objects)
                        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_FULL)
                        GSYVideoManager.instance().curPlayerManager?.setVolume(1.0f, 1.0f)
                    }

                    override fun onClickBlank(url: String?, vararg objects: Any) {
                        super.onClickBlank(url, *objects)
                        if (AroProviderApi.getCallApi()?.isRtcCallIng() == true) {
                            return
                        }
                        // Hands the snapshot, the original videoPath, the duration and the player
                        // view to the full viewer.
                        ChatImageAndVideoActivity.startActivity(mActivity, 0L, null, 0L, data.snapshot, data.videoPath, data.duration, findViewById<MoGSYVideoPlayer>(R.id.jCVideoPlayer), false, true)
                    }
                })
                //加载前面的图
                val maxWidth = DensityUtil.getScreenWidth(mActivity) - DensityUtil.dp2px(mActivity, 30)
                // Size caps for the player. For example, on a 1080px-wide screen at density 3,
                // maxWidth = 1080 - 90 = 990 and maxHeight = 1080 * 5 / 4 = 1350.
                val maxHeight = DensityUtil.getScreenWidth(mActivity) * 5 / 4 //最大显示高度是屏幕宽度的5/4

                // SIZE_ORIGINAL makes the image loader deliver the snapshot at its real size, so
                // its aspect ratio can size the player.
                ImageLoader.with(mActivity).asBitmap().url(data.snapshot).into(object : SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        val thumbImageView = ImageView(mActivity)
                        thumbImageView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                        thumbImageView.setImageBitmap(resource)
                        findViewById<MoGSYVideoPlayer>(R.id.jCVideoPlayer)?.setThumbImageView(thumbImageView)

                        var miniHeight: Int
                        var miniWidth: Int
                        // The smaller scale factor wins. For a 1920x1080 snapshot, 990/1920 ≈ 0.52
                        // is at most 1350/1080 = 1.25, giving 990x556. For 720x1280, 1.375 >
                        // 1.055, giving 759x1350. Integer division truncates.
                        if (maxWidth.toFloat() / resource.width <= maxHeight.toFloat() / resource.height) {  //宽度缩放的系数不大于高度缩放的系数，按宽度缩放
                            miniWidth = maxWidth
                            miniHeight = miniWidth * resource.height / resource.width
                        } else  {
                            miniHeight = maxHeight
                            miniWidth = miniHeight * resource.width / resource.height
                        }
                        // Applies the computed size to the player; the layout params must be set
                        // back for the change to take effect.
                        val layoutParams = findViewById<MoGSYVideoPlayer>(R.id.jCVideoPlayer).layoutParams
                        layoutParams.height = miniHeight
                        layoutParams.width = miniWidth
                        findViewById<MoGSYVideoPlayer>(R.id.jCVideoPlayer).layoutParams = layoutParams
                    }
                })
                // Playback starts right away and does not wait for the snapshot to load.
                findViewById<MoGSYVideoPlayer>(R.id.jCVideoPlayer)?.startPlayLogic()
            }
            else -> {
            }
        }
    }


    /**
     * 计算复制气泡的显示位置
     * @param point 点击坐标
     */
    fun calculatePointY(point: Point): Point {
        // Cursor size is read from an integer resource as dp and converted to pixels; it is added
        // to the gap above the touch.
        val mTextSize = SizeUtils.dp2px(resources.getInteger(com.jallalia.lib.widget.R.integer.select_text_cursor_size).toFloat())

        val windowHeight = ScreenUtils.getScreenHeight()
        val windowWidth = ScreenUtils.getScreenWidth()
        val dp50 = SizeUtils.dp2px(50f)
        val dp80 = SizeUtils.dp2px(80f)
        val dp20 = SizeUtils.dp2px(20f)
        // Branches are checked in order. Preferred case: enough room above, so the popup goes dp50
        // plus the cursor size above the touch, at x = dp20. For example, at density 3 with a 60px
        // cursor, y=600 becomes 390.
        if (point.y - dp50 - mTextSize > 0) {
            point.y = point.y - dp50 - mTextSize
            point.x = dp20
        }
        else if (point.y + dp50 < windowHeight) {
            // The touch is too near the top for the first case but more than dp50 above the
            // bottom, so the popup keeps the touch's y.
            point.y = point.y
            point.x = dp20
        }
        else if (point.x > 0) {
            point.y = point.x + mTextSize
            point.x = dp20
        }
        else if (point.y < windowHeight) {
            point.y = point.y - dp50 - mTextSize
            point.x = dp20
        } else {
            //居中放置
            point.x = (windowWidth - dp80) / 2
            // Centering is reached only when y is at or below the window height and x is not
            // positive.
            point.y = (windowHeight - dp50) / 2
        }
        // Returns the same Point object the caller passed in, now holding the popup position.
        return point
    }

    // Bounds of the linearlayout view in global window coordinates, as reported by
    // getGlobalVisibleRect.
    fun getLinearLayout(): Rect {
        val rect = Rect()
        findViewById<LinearLayout>(R.id.linearlayout).getGlobalVisibleRect(rect)
        return rect
    }

    override fun initViewClick() {
        // Image tap: a url from MessageImageManager and the MsgImage width and height from the
        // content are both needed to open the full-screen viewer.
        findViewById<ImageView>(R.id.iv_content).setOnClickListener { view ->
            val message = MessageImageManager.getMsgImageUrl(IMElemType.convert(mData?.type!!)!!, mData?.content!!)
            val content = mData?.content!!
            val showImage = if (!TextUtils.isEmpty(content)) {
                try {
                    JsonUtils.getDefaultGson().fromJson(content, MsgImage::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }

            // If either value is missing, logs the problem, shows an error toast and does not open
            // the viewer.
            if(showImage == null || message == null){
                Log.e("FavoriteDetailActivity", "message or url is null")
                ToastUtil.showLong(getString(R.string.im_image_error))
                return@setOnClickListener
            }

            // Passes the image's h and w along with the url and the tapped view.
            ChatImageAndVideoActivity.startActivityFromFavoriteDetailActivity(mActivity, 0L, null, 0L, message, null, 0, view, false, showImage.h, showImage.w, true)
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses the video only when isRtcCallIng(false) returns false; if no call API is present,
        // the check is null and the video is not paused.
        if (AroProviderApi.getCallApi()?.isRtcCallIng(false) == false) {
            findViewById<MoGSYVideoPlayer>(R.id.jCVideoPlayer)?.onVideoPause()
        }
    }

    override fun onBackPressed() {
        // Jzvd.backPress gets the back key first; when it returns true, the key is consumed and
        // the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Each touch reaches the selection gesture before normal dispatch; the gesture's result
        // does not change the value returned.
        mSelectTextGesture?.let {
            it.dispatch(ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDestroy() {
        // Releases all GSYVideoPlayer instances before the activity is destroyed.
        GSYVideoManager.releaseAllVideos()
        super.onDestroy()
    }
}
