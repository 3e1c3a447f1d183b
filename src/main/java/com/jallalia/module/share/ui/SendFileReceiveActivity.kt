/*
 * Accepts content that other apps share or open with this app, and turns it into chat messages or
 * an in-app document viewer. Startup in initEventAndData checks login, the screen lock and the IM
 * connection, then preData branches on the intent action. A single send builds one message through
 * a getXxxFromURI helper and a dealXxx builder, a multiple send builds a list, and a view request
 * opens a document. Built messages go to ForwardingUtils, which shows a recent-chat picker and
 * reports back through a listener that returns to the main screen and closes this one. Every close
 * goes through the overridden finish, which waits one second first.
 */
package com.jallalia.module.share.ui

import android.content.ContentResolver
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.app.AppLifeCycleManager
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.visible
import com.jallalia.lib.file.type.DocType
import com.jallalia.lib.file.type.FileTypeManage
import com.jallalia.lib.file.type.PdfType
import com.jallalia.lib.file.type.PptType
import com.jallalia.lib.file.type.TxtType
import com.jallalia.lib.file.type.XlsType
import com.jallalia.lib.file.ui.OpenFileActivity
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.IMManager
import com.jallalia.lib.im.loginBy
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusProDiaView
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.model.FileMessage
import com.jallalia.module.im.model.ImageMessageNew
import com.jallalia.module.im.model.TextMessageNew
import com.jallalia.module.im.model.VideoMessage
import com.jallalia.module.im.utils.ForwardingUtils
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils
import com.jallalia.module.share.R
import com.jallalia.module.share.utils.Uri2PathUtil
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import java.io.File

/**
 * 接收其他软件传来的图片、视频、文本、pdf和office文件
 */
class SendFileReceiveActivity : BaseActivity() {
    val TEXT = 0
    val IMAGE = 1
    val VIDEO = 2
    val FILE = 3

    override fun getContentViewId(): Int = R.layout.activity_share

    override fun initUI() {
        initImmersionBar()
        // Shows the progress view at once; nothing in this class hides it again before the screen
        // closes.
        findViewById<CusProDiaView>(R.id.cusProDiaView).visible()
    }

    /**
     * Order matters: the screen-lock check runs before anything is read from the intent. preData
     * runs only once IM is connected, either already or after loginBy succeeds, and a failed login
     * just closes the screen. When logged out, preData(false) returns null at once, so the login
     * screen receives a null argument.
     */
    override fun initEventAndData() {
        if (UserInfoUtils.getInstance().isLogin()) {
            if (ScreenPwdUtils.isNeedShowScreenPwdActivity(mActivity, intent)) {
                finish()
                return
            }
            if (!IMManager.getInstance().isConnect()){
                // Passes the stored user id to AppLifeCycleManager before the IM login; the !!
                // throws if a logged-in user has no id.
                AppLifeCycleManager.onAccountLogin(UserInfoUtils.getInstance().getUserId()!!)
                IMManager.getInstance().loginBy(
                    UserInfoUtils.getInstance().getTokenId().toString(),
                    { preData(true) },
                    { _, _ -> finish() },
                    "SendFileReceiveActivity"
                )
            }else{
                preData(true)
            }
        } else {
            val json = preData(false)
            AroUtils.goLoginActivity(json)
            finish()
        }
    }

    /**
     * Reads the action and MIME type from the launching intent and dispatches on them; it returns
     * null only when isLogin is false and an empty string otherwise.
     */
    private fun preData(isLogin:Boolean):String?{
        if (!isLogin)return null
        Mloger.e("--------------------文件-------------${intent.action}-------------${intent.type}")
        val action = intent.action ?: ""
        val type = intent.type ?: ""
        when (action) {
            Intent.ACTION_SEND -> {
                // The key check means a text/plain share without EXTRA_TEXT is not sent as empty
                // text; it falls through to the generic file branch and is read from EXTRA_STREAM
                // instead.
                val keys = intent.extras?.keySet() ?: emptySet()
                var message: BaseMessage? = null
                if (type.startsWith("text/") && keys.contains(Intent.EXTRA_TEXT)) {
                    val text = intent.getStringExtra(Intent.EXTRA_TEXT)
                    message = dealText(text)
                } else if (type.startsWith("image/")) {
                    // A missing stream, or one rejected by isAppPrivateFileUri, returns at once
                    // without building a message; the same guard repeats for video and other
                    // files.
                    val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                        ?.takeUnless { isAppPrivateFileUri(it) } ?: return ""
                    val image = getImagePathFromURI(uri)
                    message = dealImage(image)
                } else if (type.startsWith("video/")) {
                    val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                        ?.takeUnless { isAppPrivateFileUri(it) } ?: return ""
                    val video = getVideoPathFromURI(uri)
                    message = dealVideo(video)
                } else {
                    val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                        ?.takeUnless { isAppPrivateFileUri(it) } ?: return ""
                    val file = getFilePathFromURI(uri)
                    message = dealFile(file)
                }

                // Message is null when no path resolved, the text was empty or a size limit was
                // exceeded; in that case the screen just closes.
                if (message == null) finish() else next(message)
            }
            Intent.ACTION_VIEW -> {
                // Only document types are opened directly; anything else is rejected
                val uri = intent.data?.takeUnless { isAppPrivateFileUri(it) }
                uri?.let {
                    // The path is resolved before classification because FileTypeManage classifies
                    // by path; whether the viewer opens or a toast shows, the screen closes
                    // afterwards.
                    val filePath = Uri2PathUtil.getFilePathByUri(mActivity, uri)
                    val fileBean = com.jallalia.lib.file.bean.FileBean(path = filePath)
                    val fileType = FileTypeManage.getInstance().getFileType(filePath)
                    if (fileType is TxtType
                            || fileType is DocType
                            || fileType is XlsType
                            || fileType is PptType
                            || fileType is PdfType) {
                        OpenFileActivity.go(mActivity, null, null, fileBean, null, false)
                    } else {
                        ToastUtil.showLong(R.string.share_file_not_support)
                    }
                }
                finish()
            }
            Intent.ACTION_SEND_MULTIPLE -> {
                // Private file URIs are dropped up front. Each remaining URI is classified by the
                // extension of its resolved path, not by the intent's MIME type.
                val uris = (intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM) ?: arrayListOf())
                    .filterNot { isAppPrivateFileUri(it) }
                val msgs = arrayListOf<IMBeanMessage>()
                uris.forEach { uri ->
                    val filePath = Uri2PathUtil.getFilePathByUri(mActivity, uri)
                    val fileType = FileUtils.getFileExtension(filePath)
                    when {
                        // Example: "photo.JPG" yields "JPG", which matches "jpg"
                        // case-insensitively and becomes an image message.
                        fileType.equals("png", true)||fileType.equals("bmp", true)
                                ||fileType.equals("webp", true)||fileType.equals("jpg", true)
                                ||fileType.equals("jpeg",true)-> {
                            val i = dealImage(filePath)
                            i?.getMessage()?.let { msgs.add(it) }
                        }
                        fileType.equals("3gpp", true)||fileType.equals("mpeg", true)
                                ||fileType.equals("webm", true)||fileType.equals("x-msvideo", true)
                                ||fileType.equals("quicktime",true)
                                ||fileType.equals("3gpp2", true)
                                ||fileType.equals("mp2ts", true)
                                ||fileType.equals("3gp",true)
                                ||fileType.equals("avi", true)
                                ||fileType.equals("mp4",true)-> {
                            // An empty path gives null, which dealVideo turns into no message, so
                            // an unreadable item is skipped and the rest of the batch continues.
                            val video = if (filePath.length>0) VideoBean(path = filePath, duration = getVideoDurationFromURI(uri)) else null
                            val i = dealVideo(video)
                            i?.getMessage()?.let { msgs.add(it) }
                        }
                        else -> {
                            // Same as for video: an empty path is skipped, and the size comes from
                            // File.length, which is 0 for a missing file.
                            val file = if (filePath.length>0) FileBean(path = filePath, size= File(filePath).length()) else null
                            val i = dealFile(file)
                            i?.getMessage()?.let { msgs.add(it) }
                        }
                    }
                }

                // If every item was skipped, nothing is forwarded and the screen closes.
                if (msgs.size>0){
                    ForwardingUtils.getInstance().recordMsgList(msgs)
                    ForwardingUtils.getInstance().goSelectSendRecentActivity(mActivity, false)
                    // Same flow as next: result code 0 returns to the main screen, clears this
                    // listener and calls finishForward after one second on the main thread; any
                    // result code closes this screen.
                    ForwardingUtils.getInstance().setOnSendResultListener { resultCode ->
                        if (resultCode == 0){
                            AroUtils.goMainActivity(0,this)
                            ForwardingUtils.getInstance().setOnSendResultListener(null)
                            mLaunch(mMain) {
                                mDelay(1000)
                                ForwardingUtils.getInstance().finishForward()
                            }
                        }
                        finish()
                    }
                }else{
                    finish()
                }
            }
        }
        return ""
    }

    /**
     * Returns true for a file: URI whose canonical path is the app's data directory or lies under
     * it, and also for a file: URI with no path; content: and other schemes return false.
     * Canonical form resolves ".." and links, so "<dataDir>/a/../b" compares as "<dataDir>/b".
     * Appending the separator keeps a sibling such as "<dataDir>2" from matching by prefix.
     */
    private fun isAppPrivateFileUri(uri: Uri): Boolean {
        if (!ContentResolver.SCHEME_FILE.equals(uri.scheme, true)) return false
        val path = uri.path ?: return true
        val target = File(path).canonicalPath
        val dataDir = File(applicationInfo.dataDir).canonicalPath
        return target == dataDir || target.startsWith(dataDir + File.separator)
    }

    private fun getImagePathFromURI(contentUri: Uri): String? {
        return Uri2PathUtil.getFilePathByUri(mActivity, contentUri)
    }

    private fun getVideoPathFromURI(contentUri: Uri): VideoBean? {
        val filePath = Uri2PathUtil.getFilePathByUri(mActivity, contentUri)
        if (filePath.isNullOrEmpty()) {
            return null
        }
        val duration = getVideoDurationFromURI(contentUri)
        return VideoBean(path = filePath, duration = duration)
    }

    /**
     * Reads the duration metadata in milliseconds; a missing or empty value gives 0. The finally
     * block releases the retriever even when setDataSource throws.
     */
    private fun getVideoDurationFromURI(contentUri: Uri): Int {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(this@SendFileReceiveActivity, contentUri)
            val s = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            return if (s.isNullOrEmpty()) 0 else Integer.parseInt(s)
        } finally {
            retriever.release()
        }
    }

    /**
     * Returns null when no path resolves; the size is read from disk through File.length.
     */
    private fun getFilePathFromURI(contentUri: Uri): FileBean? {
        val filePath = Uri2PathUtil.getFilePathByUri(mActivity, contentUri)
        Mloger.e("filePath == $filePath")
        if (filePath.isNullOrEmpty()) {
            return null
        }
        val size = File(filePath).length()
        return FileBean(path = filePath, size = size)
    }

    private fun dealText(text: String?): TextMessageNew? {
        if (text.isNullOrEmpty()) return null
        return TextMessageNew(text)
    }

    private fun dealImage(path: String?): ImageMessageNew? {
        return if (path.isNullOrEmpty()) null else ImageMessageNew(path)
    }

    private fun dealVideo(videoBean: VideoBean?): VideoMessage? {
        if (videoBean == null) return null
        val size = File(videoBean.path).length()
        // 50 * 1024 * 1024 = 52,428,800 bytes, checked against the file on disk rather than any
        // size in the bean. A larger video shows a hint and produces no message.
        if (size > 50 * 1024 * 1024){
            ToastUtil.showLong(R.string.share_video_size_limit_hint)
            return null
        }
        return VideoMessage(videoBean.path, "", videoBean.duration)
    }

    private fun dealFile(fileBean: FileBean?): FileMessage? {
        if (fileBean == null) return null
        val size = File(fileBean.path).length()
        // 100 * 1024 * 1024 = 104,857,600 bytes. Files above this show a hint and produce no
        // message; otherwise the message takes the name from the path, the bean's size and the
        // current server time.
        if (size > 100 * 1024 * 1024){
            ToastUtil.showLong(R.string.share_file_size_limit_hint)
            return null
        }
        return FileMessage(
            FileUtils.getFileName(fileBean.path),
            "",
            fileBean.path,
            fileBean.size,
            TimeUtils.getServerMillis()
        )
    }

    /**
     * Stores the single message in ForwardingUtils before opening the picker, so the picker has
     * something to send. The listener then handles the result: code 0 goes to the main screen,
     * clears itself and calls finishForward a second later, and any code closes this screen.
     */
    private fun next(msg: BaseMessage) {
        ForwardingUtils.getInstance().recordMsg(msg.getMessage())
        ForwardingUtils.getInstance().goSelectSendRecentActivity(mActivity, false)
        ForwardingUtils.getInstance().setOnSendResultListener { resultCode ->
            if (resultCode == 0){
                AroUtils.goMainActivity(0,this)
                ForwardingUtils.getInstance().setOnSendResultListener(null)
                mLaunch(mMain) {
                    mDelay(1000)
                    ForwardingUtils.getInstance().finishForward()
                }
            }
            finish()
        }
    }

    /**
     * Every close, including those from listeners and failure paths, is delayed one second on the
     * main coroutine before the real finish runs; each call schedules its own super.finish.
     */
    override fun finish() {
        mLaunch(mMain) {
            mDelay(1000)
            super.finish()
        }
    }

    /**
     * Simple holders passed from the URI helpers to dealVideo and dealFile; the duration is in
     * milliseconds from getVideoDurationFromURI, and the size is in bytes.
     */
    class VideoBean(var path: String = "", var duration: Int = 0)
    class FileBean(var path: String = "", var size: Long = 0)
}
