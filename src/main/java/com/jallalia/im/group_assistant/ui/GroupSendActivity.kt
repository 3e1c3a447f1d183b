/*
 * Composes one message (text, voice, contact card, image or video) and sends it as a group
 * broadcast to the friends passed in at launch. go() starts the screen with the receivers' names
 * and comma-separated ids, and initUI stores them in names and ids, which every message builder
 * copies into a BeanGSMessage as receiverNames and uantis. The card picker, media picker and video
 * recorder are opened with request codes, and onActivityResult turns what they return into message
 * objects. Each sender serializes its message to JSON, tags it with an IMElemType and passes it to
 * sendGS, which shows a progress dialog and reacts to the status codes reported by
 * GroupSendManager.
 */
package com.jallalia.im.group_assistant.ui

import com.luck.picture.lib.finalPath
import com.luck.picture.lib.getEditPath
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.MotionEvent
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.jallalia.im.basic.bean.MsgCard
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.bean.MsgVoice
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.group_assistant.R
import com.jallalia.im.group_assistant.bean.BeanGSMessage
import com.jallalia.im.group_assistant.bean.BeanCloseSelect
import com.jallalia.im.group_assistant.utils.GroupSendManager
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.showSendSucceseShort
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.getExtraUrl
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.ui.chat.BaseGroupSendActivity
import com.jallalia.module.im.ui.chat.VideoRecorderActivity
import com.jallalia.module.im.ui.chat.view.ChatBottomView
import com.jallalia.module.im.ui.friends.SelectFriendsActivity
import com.jallalia.module.im.utils.MsgImageUtil
import com.jallalia.module.im.widget.chat.ChatView
import com.jallalia.module.im.widget.chat.chatinput.WeChatInput
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.image.ImageInfo
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.imagepicker.AlbumPicker
import com.tencent.mars.xlog.Mloger

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/group_send/main")
class GroupSendActivity : BaseGroupSendActivity() {

    /**
     * Both views are assigned in initUI, so reading them before initUI has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var flt_chat: ChatBottomView
    lateinit var chatInput: WeChatInput
    /**
     * names and ids come from the launch extras; ids is split on commas for the receiver count, so
     * "a,b,c" gives 3 and an empty string still gives 1.
     */
    lateinit var names: String
    lateinit var ids: String

    companion object {
        /**
         * Request codes; RESULT_TYPE_PICTURE evaluates to 273, so all three values differ.
         */
        const val RESULT_TYPE_CARD = 111
        const val RESULT_TYPE_PICTURE = 112 + 161
        const val RESULT_TYPE_VIDEO = 2222

        /**
         * initUI casts both extras back to String, so callers must pass strings here.
         */
        fun go(context: Activity, names: String, ids: String) {
            context.startActivity<GroupSendActivity>("extraData" to names, "extraValue" to ids)
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_group_send
    }

    override fun startEnter() {

    }

    override fun slidView() {

    }

    override fun initEventAndData() {

    }

    override fun isUmengStatistics(): Boolean {
        return true
    }

    override fun initUI() {
        // A missing or non-String extra makes these casts throw before any view is set up.
        names = intent.getExtraData() as String
        ids = intent.getExtraValue() as String
        findViewById<TextView>(R.id.tv_number).text = "${getString(R.string.im_group_send_number_friend, ids.split(",").size.toString())}"
        findViewById<TextView>(R.id.tv_friends).text = names
        flt_chat = findViewById(R.id.flt_chat)
        chatInput = findViewById(R.id.chatInput)

        // The cast throws unless this activity is a ChatView; the input reports its send actions
        // back through that interface.
        chatInput.setChatListener(this as ChatView)

        initChat()

        // Registering flt_chat as a lifecycle observer lets the bottom view follow this activity's
        // lifecycle events.
        lifecycle.addObserver(flt_chat)

        // A finger-down anywhere in the scroll area collapses the input panel; returning false
        // leaves the touch unconsumed, so scrolling still works.
        findViewById<NestedScrollView>(R.id.nestedScrollView).setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    setInputModeNone()
                }
            }
            false
        }

    }

    private fun initChat() {
        // Sets up the bottom view with id 0 and the GroupSend conversation type, since this screen
        // has no single conversation.
        flt_chat.setChatData(0, IMConversationType.GroupSend)
    }

    override fun initViewClick() {
        // Keyboard visibility and height reported by the action bar are forwarded so the input can
        // resize its panel.
        findViewById<CusActionBar>(R.id.cusActionBar).setOnKeyboardListener { keyboardShowing, height ->
            chatInput.onKeyboardPop(keyboardShowing, height)
        }

        flt_chat.initClickView()
    }

    /**
     * 消息输入框
     */
    private fun setInputModeNone() {
        flt_chat.setInputModeNone()
    }

    override fun sendCard() {
        // The chosen contact comes back in onActivityResult under RESULT_TYPE_CARD.
        startActivityForResult<SelectFriendsActivity>(RESULT_TYPE_CARD)
    }

    override fun sendText() {
        // The text is read and sent first, then the field is cleared.
        sendText(chatInput.text)
        chatInput.text = ""
    }

    override fun sendImage(isCarema: Boolean) {
        // At most one item is picked, with videos allowed; the result returns under
        // RESULT_TYPE_PICTURE and is handled on a background dispatcher.
        AlbumPicker.Builder(this)
            .maxNum(1)
            .pickVideo(true)
            .isOriginalControl(true)
            .enableCompress(true)
            .compressSavePath(SDCacheHelper.getInstance().imagePath)
            .enableEdit(true)
            .enablePreview(true)
            .filterFileSize(100)
            .requestCode(RESULT_TYPE_PICTURE)
            .pick()
    }

    /**
     * 发送短视频
     */
    override fun sendVideo() {
        Mloger.e("----------${"sendVideo()"}")
        startActivityForResult<VideoRecorderActivity>(RESULT_TYPE_VIDEO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The outer when matches resultCode, so the RESULT_TYPE_PICTURE and RESULT_TYPE_VIDEO arms
        // further down run when a returning screen sets those values as its result code, whatever
        // the requestCode.
        when (resultCode) {

            Activity.RESULT_OK -> when (requestCode) {

                RESULT_TYPE_CARD -> {
                    val any: Any?
                    any = data?.getExtraData()

                    // Only a ContactEntity extra is sent; any other value or a null intent is
                    // ignored without feedback.
                    if (any is ContactEntity) {
                        sendCard(any)
                    }
                }

                RESULT_TYPE_PICTURE -> {// 图片、视频选择结果回调
                    // Work runs on mDefault; sendGS switches to mMain itself before touching
                    // views.
                    mLaunchJob(mDefault) {
                        var selectList = PictureSelector.obtainMultipleResult(data)
                        Mloger.d("selectList = " + selectList.size)
                        selectList.forEach {
                            Mloger.i("是否压缩:" + it.isCompressed())
                            Mloger.i("压缩:" + it.getCompressPath())
                            Mloger.i("原图:" + it.getPath())
                            Mloger.i("是否裁剪:" + it.isCut())
                            Mloger.i("裁剪:" + it.getCutPath())
                            Mloger.i("是否开启原图:" + it.isOriginal())
                            Mloger.i("原图路径:" + it.getOriginalPath())
                            Mloger.i("图片编辑图片:" + it.getEditPath())
                            Mloger.i("Android Q 特有Path:" + it.getAndroidQToPath())
                        }
                        // The original-image flag is read from the result intent, defaulting to
                        // false, and stored in MsgImage as an int.
                        val isOriginal = data?.getBooleanExtra("isOriginal", false) ?: false
                        var msgImgs = arrayListOf<MsgImage>()
                        var msgVideos = arrayListOf<MsgVideo>()
                        for (media in selectList) {
                            // A null mime type becomes an empty string, which matches neither
                            // branch, so that item is skipped.
                            val pictureType = media.mimeType?.toLowerCase() ?: ""
                            Mloger.i(pictureType)
                            Mloger.d("视频内容   $media")
                            if (pictureType.startsWith("image")) { // 图片
                                val imageUrl = media.finalPath
                                val msgImg = MsgImage(imageUrl, media.width, media.height, media.size, isOriginal.toInt())
                                MsgImageUtil.changeOrientation(msgImg)
                                msgImgs.add(msgImg)
                            } else if (pictureType.startsWith("video")) {
                                // On Android Q and later the Q-specific path is used; on older
                                // versions the final path is used instead.
                                val videoUrl =
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        // Android Q 及以上使用特有路径
                                        media.androidQToPath
                                    } else {
                                        media.finalPath
                                    }
                                val duration = media.duration.toInt()
                                msgVideos.add(MsgVideo(videoUrl, duration, ""))
                            }
                        }
                        // Only the first item is sent, and images win over videos: one image plus
                        // one video sends only the image.
                        if (msgImgs.size > 0) {
                            sendImage(msgImgs[0])
                        } else if (msgVideos.size > 0) {
                            sendVideo(msgVideos[0])
                        }
                        msgImgs.clear()
                        msgVideos.clear()

                    }

                }

            }

            // Result code path for an ImageInfo result: the image is sent with the original flag
            // set to false.
            RESULT_TYPE_PICTURE -> {
                //选择图片
                val any: Any?
                any = data?.getExtraData()
                if (any is ImageInfo) {
                    sendImage(
                        MsgImage(
                            any.imgPath,
                            any.width,
                            any.height,
                            any.size,
                            false.toInt()
                        )
                    )
                }

            }

            RESULT_TYPE_VIDEO -> {
                // Both the data!! assertion and the casts throw if the intent is null, the url is
                // not a String or the duration is not an Int.
                sendVideo(
                    MsgVideo(
                        data?.getExtraUrl() as String,
                        data!!.getExtraValue() as Int,
                        ""
                    )
                )
            }
        }
    }

    /**
     * Text is wrapped in MsgText and serialized, and is sent with the TextNew element type.
     */
    override fun sendText(str: String) {
        Mloger.e("----------${"sendText()"}----str==$str")
        val msgTxt = MsgText(str)
        val msgTxtStr = JsonUtils.getJsonStr(msgTxt)
        val beanGSMessage = BeanGSMessage(
            textContent = msgTxtStr,
            messageType = IMElemType.TextNew.type,
            receiverNames = names,
            uantis = ids
        )
        sendGS(beanGSMessage)
    }

    override fun sendVoice(duration: Long, filePath: String, txt: String) {
        Mloger.e("----------${"sendVoice(duration: Long, filePath: String, txt: String)"}----duration==${duration}----filePath==$filePath----txt==$txt")
        // The voice message holds the file path, duration and transcribed text, and is sent as
        // VoiceNew.
        val msgVoice = MsgVoice(filePath, duration, txt = txt)
        val msgVoiceStr = JsonUtils.getJsonStr(msgVoice)

        val beanGSMessage = BeanGSMessage(
            textContent = msgVoiceStr,
            messageType = IMElemType.VoiceNew.type,
            receiverNames = names,
            uantis = ids
        )
        sendGS(beanGSMessage)
    }

    private fun sendCard(contact: ContactEntity) {
        Mloger.e("----------${"sendCard(contact: ContactEntity)"}----contact==$contact")
        // Copies the chosen contact's identity and display fields into the card payload sent as
        // the Card type.
        val msgCard = MsgCard(
            contact.friendId,
            contact.nickName,
            contact.icon,
            contact.account,
            contact.numberType,
            contact.concealAccount
        )
        val msgCardStr = JsonUtils.getJsonStr(msgCard)

        val beanGSMessage = BeanGSMessage(
            textContent = msgCardStr,
            messageType = IMElemType.Card.type,
            receiverNames = names,
            uantis = ids
        )
        sendGS(beanGSMessage)
    }

    private fun sendImage(msgImage: MsgImage) {
        Mloger.e("----------${"sendImage(msgImage: MsgImage)"}----msgImage==$msgImage")
        // The image's JSON, built from path, size and dimensions, is sent as ImageNew.
        val msgImgStr = JsonUtils.getJsonStr(msgImage)

        val beanGSMessage = BeanGSMessage(
            textContent = msgImgStr,
            messageType = IMElemType.ImageNew.type,
            receiverNames = names,
            uantis = ids
        )
        sendGS(beanGSMessage)
    }

    private fun sendVideo(msgVideo: MsgVideo) {
        Mloger.e("----------${"sendVideo()"}----msgVideo==$msgVideo")
        // The video's JSON is sent with the Video element type.
        val msgVideoStr = JsonUtils.getJsonStr(msgVideo)
        val beanGSMessage = BeanGSMessage(
            textContent = msgVideoStr,
            messageType = IMElemType.Video.type,
            receiverNames = names,
            uantis = ids
        )

        sendGS(beanGSMessage)
    }

    /**
     * Runs on the main dispatcher: it hides the keyboard, waits 500 ms, then shows a progress
     * dialog that outside touches cannot cancel, and uploads the message.
     */
    private fun sendGS(gsMessage: BeanGSMessage) {
        mLaunchJob(mMain) {
            chatInput.hideKeyboard()
            mDelay(500L)
            ProgressDialog.getInstance().setContent(getString(R.string.im_gs_dialog_create)).setOutCancel(false)
                .show(mActivity)

            GroupSendManager.getInstance().uploadMessage(gsMessage) {
                Mloger.d("发送结果--------------------$it")
                // The upload callback re-enters mMain so that dialog, toast and finish calls run
                // on the main thread.
                mLaunchJob(mMain) {

                    // Code 200 only changes the dialog text to the sending message and leaves it
                    // open, so the screen waits for a later 201 or an error result.
                    if (it.code == 200) {//内容已创建，进行发送
                        ProgressDialog.getInstance().refreshContent(getString(R.string.im_gs_dialog_sending))
                    } else if (it.code == 201) {
                        Mloger.d("已发送--------------------")
                        // On 201 the selection flow is told to close, the dialog is dismissed
                        // after 500 ms, a success toast is shown, any returned data is posted on
                        // the event bus, and the screen finishes.
                        EventBusUtils.post(BeanCloseSelect())//群发完毕，关闭select流程
                        mDelay(500L)
                        ProgressDialog.getInstance().dismiss()
                        ToastUtil.showSendSucceseShort(getString(R.string.base_sended))
                        if (it.data != null) {
                            EventBusUtils.post(it.data!!)
                        }
                        finish()
                    } else {
                        // Any other code dismisses the dialog and shows the server message,
                        // leaving the screen open so the user can send again.
                        mDelay(500L)
                        ProgressDialog.getInstance().dismiss()
                        ToastUtil.showLong(it.msg)
                    }
                }

            }
        }
    }

}
