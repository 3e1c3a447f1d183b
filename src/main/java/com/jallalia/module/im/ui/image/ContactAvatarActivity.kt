/*
 * Shows a contact's avatar full screen, opened with a shared-element transition from the view that
 * was tapped. It first loads the avatar URL passed in the intent, then asks the presenter for
 * fresh contact data. If the returned avatar differs, it posts the new URL on the event bus and
 * loads it once more without asking again. Swiping down or tapping closes the screen, and a long
 * press downloads the shown image to a file and opens a bottom sheet to scan a QR code, forward,
 * save or edit it. Edited images come back as bus events, either to forward or to upload and add
 * to favorites.
 */
package com.jallalia.module.im.ui.image

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jallalia.im.basic.bean.BeanFriendGroup
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanGreetMsg
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.bean.EventContactAvatar
import com.jallalia.lib.bean.EventFavoriteEdit
import com.jallalia.lib.bean.EventFinishEdit
import com.jallalia.lib.bean.EventForwardEdit
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraUrl
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraUrl
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mAsync
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.rxjava.RxTimer
import com.jallalia.lib.im.bean.BeanAlbumItem
import com.jallalia.lib.im.http.CollectSocketApi
import com.jallalia.lib.im.utils.MessageImageManager
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.imageload.ImgCons
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.MNGestureView
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.module.im.extend.getMessageSelf
import com.jallalia.module.im.listener.ImageEditCompleteCallback
import com.jallalia.module.im.model.ImageMessageNew
import com.jallalia.module.im.presenter.ContactInfoContract
import com.jallalia.module.im.presenter.ContactInfoPresenter
import com.jallalia.module.im.utils.CollectUtils
import com.jallalia.module.im.utils.ForwardingUtils
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.jallalia.utlis.image.ImageInfo
import com.jallalia.m.qrcode.utils.QrCodeUtils
import com.kogitune.activity_transition.ActivityTransition
import com.kogitune.activity_transition.ActivityTransitionLauncher
import com.kogitune.activity_transition.ExitActivityTransition

import java.io.File

import kotlinx.android.synthetic.main.activity_contact_avatar.*

import me.kareluo.imaging.IMGEditActivity

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@RequiresPresenter(ContactInfoPresenter::class)
class ContactAvatarActivity : BaseMVPActivity<ContactInfoPresenter>(), ContactInfoContract.View {

    /**
     * Built in onCreate from the launcher's intent extras; onBackPressed plays this exit animation
     * instead of the default back handling whenever it is non-null.
     */
    private var exitTransition: ExitActivityTransition? = null
    /**
     * Null when the id extra is missing or not a Long, and loadNewAvatar and renderContactInfo
     * dereference it with !!, so callers must always pass a contact id.
     */
    private var mId: Long? = null
    private var dialog: NiceDialog? = null
    private var rxTimer: RxTimer? = null
    /**
     * Counts rxTimer ticks and is read only by the timer callback in initEventAndData.
     */
    var time = 0
    /**
     * Set to imagePath only after a bitmap loads successfully, so a long press offers the last
     * image that actually displayed; showDialog does nothing while it is null or empty.
     */
    private var newPath: String? = null
    /**
     * Falls back to 0 when the extra is missing or is not a Long.
     */
    private var groupId: Long? = null

    companion object {
        /**
         * The context is cast to Activity for the transition launcher, so a non-Activity context
         * throws ClassCastException here.
         */
        fun startActivity(context: Context, imgUrl: String?, contactId: Long,
                          groupId: Long? = null, view: View) {
            val intent = Intent(context, ContactAvatarActivity::class.java)
            intent.setExtraUrl(imgUrl)
            intent.setExtraId(contactId)
            intent.setExtraValue(groupId)
            ActivityTransitionLauncher.with(context as Activity?).from(view).launch(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The enter animation moves from the source view's bounds onto pic_photoview over 200 ms,
        // while the black background fades in over the same 200 ms so the two finish together.
        exitTransition = ActivityTransition.with(intent)
                .enterListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        val animator = ObjectAnimator
                                .ofFloat(findViewById<View>(R.id.rl_black_bg), "alpha", 0f, 1f)
                        animator.duration = 200L
                        animator.start()
                    }

                    override fun onAnimationEnd(animation: Animator) {

                    }
                })
                .to(findViewById(R.id.pic_photoview)).duration(200).start(savedInstanceState)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_contact_avatar

    }

    override fun initUI() {
        EventBusUtils.register(this)
        initImmersionBar()
        mId = intent.getExtraId() as? Long?
        groupId = intent.getExtraValue() as? Long ?: 0
        // The lambda reports whether the photo is at its unzoomed scale of 1, which MNGestureView
        // receives as its gesture check.
        mnGestureView.setOnGestureListener {
            pic_photoview.scale == 1f
        }
        mnGestureView.setOnSwipeListener(object : MNGestureView.OnSwipeListener {
            override fun downSwipe() {
                onBackPressed()
            }

            override fun overSwipe() {
                rl_black_bg.alpha = 1f
            }

            override fun onSwiping(deltaY: Float) {
                // The background fades as the drag grows, with a floor of 0.3 and a ceiling of 1:
                // deltaY 200 gives 0.6, deltaY 400 gives 0.2 which is raised to 0.3, and deltaY
                // -100 gives 1.2 which is capped to 1.
                var alpha = 1 - deltaY / 500
                alpha = if (alpha < 0.3f) 0.3f else alpha

                rl_black_bg.alpha = if (alpha > 1) 1f else alpha
            }
        })
        pic_photoview.setOnPhotoTapListener { _, _, _ -> onBackPressed() }
        // Returning true consumes the long press so it does not also reach other click handling.
        pic_photoview.setOnLongClickListener {
            showDialog()
            true
        }
    }

    override fun initEventAndData() {
        progressBar.visible()
        // The cast to non-null String throws if the URL extra is absent, so startActivity's imgUrl
        // must not be null.
        imagePath = intent.getExtraUrl() as String
        // Passing false makes the first load, whether it succeeds or fails, go on to request fresh
        // contact data.
        loadImage(false)

        // Hide the loading indicator once 60 ticks have passed
        rxTimer = RxTimer()
        // Fallback for the spinner: the check runs before the increment, so it passes on the
        // callback where time already equals 60, the 61st tick about a minute in, then stops the
        // timer.
        rxTimer?.interval(1000) {
            if (time >= 60) {
                rxTimer?.cancel()
                if (progressBar.visibility == View.VISIBLE) {
                    progressBar?.gone()
                }
            }
            time++
        }
    }


    override fun onDestroy() {
        EventBusUtils.unregister(this)
        // Cancelled here so the interval callback never touches progressBar after the activity is
        // destroyed.
        rxTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Starts as the intent URL and is replaced by renderContactInfo when the server reports a
     * different avatar.
     */
    var imagePath: String? = null
    /**
     * Passed to the image editor as an intent extra in the edit action.
     */
    internal var mImageEditCompleteCallback = ImageEditCompleteCallback()

    /**
     * isGone is false for the first load, which hands off to loadNewAvatar on both success and
     * failure; it is true for the reload from renderContactInfo, which ends the spinner and shows
     * a toast on failure. Since only renderContactInfo passes true and that path never calls
     * loadNewAvatar, the refresh cannot loop.
     */
    fun loadImage(isGone: Boolean) {
        ImageLoader.with(mActivity).asBitmap().url(imagePath).thumbnail(ImgCons.THUMBNAIL_DEFAULT).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {

                pic_photoview.setImageBitmap(resource)
                newPath = imagePath
                if (isGone) {
                    progressBar?.gone()
                } else {
                    loadNewAvatar()
                }
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                // On failure newPath is left as it was, so the long-press menu still uses the last
                // image that loaded.
                pic_photoview.setImageResource(R.drawable.default_head_angle)
                if (isGone) {
                    ToastUtil.showShort(getString(R.string.im_load_failed_try_later))
                    progressBar?.gone()
                } else {
                    loadNewAvatar()
                }
            }
        })
    }

    private fun loadNewAvatar() {
        // Results arrive in renderContactInfo or renderContactFail.
        presenter.getContactData(mId!!, groupId)
    }

    override fun onBackPressed() {
        if (exitTransition != null) {
            exitTransition?.exit(this)
        } else {
            super.onBackPressed()
        }
    }


    private fun showDialog() {
        if (newPath == null || newPath!!.isEmpty())
            return

        // The image is fetched as a local file because QR decoding, saving to the gallery and the
        // editor all work on a file.
        ImageLoader.with(mActivity).asFile().url(newPath).intoFile(object : SimpleTarget<File>() {
            override fun onLoadFailed(errorDrawable: Drawable?) {

            }
            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                // The dialog is created once and reused; the convert listener is replaced on every
                // long press so its handlers capture the newly downloaded file.
                if (dialog == null) {
                    dialog = NiceDialog.init()
                            .setLayoutId(R.layout.dialog_chat_image)
                }
                dialog?.setConvertListener(object : ViewConvertListener() {
                    override fun convertView(holder: ViewHolder?, dialog: BaseNiceDialog?) {
                        holder?.setLayoutParentRadius(R.id.qmui_ll, 16)
                        holder?.setVisibility(R.id.tv_favorite, View.GONE)

                        val tvScan = holder?.getView<TextView>(R.id.tv_scan)
                        tvScan?.gone()

                        // Offer the scan option only when a QR code is found in the image
                        var url = ""
                        mLaunchJob(mMain) {
                            url = mAsync(mDefault) {
                                QrCodeUtils.syncDecodeQRCode(resource.path)
                            }.await()
                            if (!TextUtils.isEmpty(url)) {
                                tvScan?.visible()
                            }
                        }


                        holder?.setOnClickListener(R.id.tv_scan) {
                            AroUtils.goScanResultActivity(url, mActivity)
                            dialog?.dismiss()
                        }

                        holder?.setOnClickListener(R.id.tv_cancel) {
                            dialog?.dismiss()
                        }
                        holder?.setOnClickListener(R.id.tv_forward) {

                            if (!TextUtils.isEmpty(imagePath)) {
                                // Forwarding builds an image message from the remote imagePath,
                                // not the downloaded file, with zero width, height and size.
                                ForwardingUtils.getInstance().recordMsg(ImageMessageNew(imagePath!!, 0, 0, 0L, 0).message?.getMessageSelf()!!)
                                ForwardingUtils.getInstance().goSelectSendRecentActivity(mActivity)
                            } else {
                                ToastUtil.showShort(getString(R.string.im_transfer_failed))
                            }

                            dialog?.dismiss()
                        }
                        holder?.setOnClickListener(R.id.tv_save) {
                            // Writes the downloaded file into the cache helper's save directory,
                            // then reports that same directory in the toast.
                            ImageUtils.saveImageToGallery(mActivity, resource, SDCacheHelper.getInstance().getSaveImagePath(), false)
                            ToastUtil.showShort(getString(R.string.im_save_in_directory, SDCacheHelper.getInstance().getSaveImagePath()))
                            dialog?.dismiss()
                        }
                        holder?.setOnClickListener(R.id.tv_edit) {
                            dialog?.dismiss()
                            // The dialog is dismissed before the check, so an empty imagePath just
                            // closes the menu.
                            if (TextUtils.isEmpty(imagePath)) return@setOnClickListener

                            val intent = Intent(holder.convertView.context, IMGEditActivity::class.java)
                            // The editor gets the downloaded file's URI plus the completion
                            // callback; overridePendingTransition(0, 0) then turns off the switch
                            // animation.
                            intent.putExtra("IMAGE_URI", Uri.fromFile(resource))
                            intent.putExtra("EXTRA_IMAGE_ON_COMPLETE_CALLBACK", mImageEditCompleteCallback)

                            holder.convertView.context.startActivity(intent)
                            AppUtils.scanForActivity(holder.convertView.context)?.overridePendingTransition(0, 0)
                        }
                    }
                })?.setShowBottom(true)?.show(mActivity)
            }
        })
    }


    /**
     * Sent when an edited image is to be forwarded; it follows the same record-then-pick-recipient
     * steps as the forward button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventForwardEdit) {
        ForwardingUtils.getInstance().recordMsg(ImageMessageNew(event.path).message)
        ForwardingUtils.getInstance().goSelectSendRecentActivity(mActivity)
    }


    /**
     * Sent when an edited image is to be favorited; the upload and the collect request follow.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventFavoriteEdit) {
        uploadImage(event.path)
    }


    fun uploadImage(path: String) {
        val imageInfo = ImageInfo(path);
        // The remote name comes from the file's MD5, so identical content always gets the same
        // img/<md5>.jpg name, even for non-JPEG files.
        val name = "img/" + FileUtils.getFileMD5ToString(path) + ".jpg"
        UpLoadClient.with().asAvatar()
                .name(name)
                .path(path)
                .suss {
                    // Width, height and size come from the local file, read before the upload
                    // starts.
                    addFavorite(it.url, path, imageInfo.width, imageInfo.height, imageInfo.size, false.toInt())
                }
                .fail {
                    LogUtil.e(it)
                    ToastUtil.showShort(Utils.getContext().getString(R.string.im_upload_fail))
                }
                .start()
    }


    /**
     * Sends the uploaded URL as an image message JSON to the collect API with zero ids. On success
     * it posts EventFinishEdit with the local path and stores the returned item only when it is
     * non-null; on failure it shows a toast and nothing else.
     */
    private fun addFavorite(url: String, path: String, w: Int, h: Int, s: Long, o: Int) {
        CollectSocketApi.collectAdd(
                0L,
                MessageImageManager.getMsgImageJson(url, w, h, s, o),
                IMElemType.ImageNew,
                0L)
                .setOnSuss { t, _ ->
                    ToastUtil.showShort(getString(R.string.im_collect_succ))
                    EventBusUtils.post(EventFinishEdit(path))
                    t?.let {
                        CollectUtils.insert(t)
                    }
                }.setOnFail { _, _, _ ->
                    ToastUtil.showShort(getString(R.string.im_collect_failed))
                }
    }


    override fun renderTaAlbum(allAlbumList: List<BeanAlbumItem>) {
        super.renderTaAlbum(allAlbumList)
    }

    /**
     * Only renderContactInfo affects this screen; the other contract callbacks either call super
     * or do nothing.
     */
    override fun renderDelFriendSuss() {
    }


    override fun renderFriendGroups(list: List<BeanFriendGroup>) {
        super.renderFriendGroups(list)
    }

    override fun renderContactFail(code: Int, msg: String) {
        super.renderContactFail(code, msg)
    }

    /**
     * Example: if the intent URL was a and the server returns b, imagePath becomes b, listeners
     * get EventContactAvatar(mId, b), and b is loaded with isGone true; if the server returns a
     * again, only the spinner is hidden.
     */
    override fun renderContactInfo(user: IMBeanFriend) {
        if (imagePath != user.getAvatar()) {
            imagePath = user.getAvatar()
            EventBusUtils.post(EventContactAvatar(mId!!, imagePath!!))

            loadImage(true)
        } else {
            progressBar?.gone()
        }
    }

    override fun renderAddBlackSuss() {
    }

    override fun renderRemoveBlackSuss() {
    }

    override fun renderAgreeFriendFail(code: Int, msg: String) {
    }

    override fun renderAgreeFriendSuss() {
    }

    override fun renderApplyFriendSuss() {
    }

    override fun renderStarFail() {
        super.renderStarFail()
    }

    override fun renderStarSuccess(isStar: Boolean, starId: Long) {
        super.renderStarSuccess(isStar, starId)
    }

    override fun renderAddBlackFail(msg: String) {
    }

    override fun renderDelFriendFail(msg: String) {
    }

    override fun renderGreetMsgs(datas: MutableList<IMBeanGreetMsg>) {
    }

}
