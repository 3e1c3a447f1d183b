/*
 * Shows one file attachment from a chat message and decides whether to open a local copy, download
 * it, or report it as gone. The expected content hash is the remote file name without its
 * extension, and it is compared with the MD5 of the given path or of a copy in the save directory.
 * initEventAndData picks the branch, judgingSize and download fetch the file, and download's
 * listener calls openFile when the transfer completes. openFile routes by file type to a media
 * viewer, APK handling, an audio player, or an "open with" screen with a menu. mIsAddedToFloating
 * is shared by the float-window code, the menu label and onDestroy.
 */
package com.jallalia.lib.file.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.checkOverlayPermission
import com.jallalia.lib.extend.extraData
import com.jallalia.lib.extend.extraId
import com.jallalia.lib.extend.extraStatus
import com.jallalia.lib.extend.extraTime
import com.jallalia.lib.extend.extraValue
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.file.R
import com.jallalia.lib.file.bean.EventWithdrawFile
import com.jallalia.lib.file.bean.FileBean
import com.jallalia.lib.file.bean.ImageFile
import com.jallalia.lib.file.extra.ellipsizeMiddleString
import com.jallalia.lib.file.extra.isNet
import com.jallalia.lib.file.type.ApkType
import com.jallalia.lib.file.type.AudioType
import com.jallalia.lib.file.type.FileTypeManage
import com.jallalia.lib.file.type.ImageType
import com.jallalia.lib.file.utlis.FileFloatFactory
import com.jallalia.lib.file.utlis.FileManageUtil
import com.jallalia.lib.file.utlis.FileOpenUtil
import com.jallalia.lib.floatingwindow.FloatWindowManager
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.imageload.rewrite.DomainRewriter
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.JsonUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.BigDecimalUtils
import com.jallalia.utlis.FileUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadSampleListener
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection
import com.qmuiteam.qmui.widget.QMUIProgressBar
import com.tencent.mars.xlog.Mloger

import java.io.File
import java.math.RoundingMode
import java.text.DecimalFormat

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class DownloadActivity : BaseActivity() {
    /**
     * True while this file counts as a floating window: set when initEventAndData removes an
     * existing one, flipped by showOrRemoveFW, and read by the menu label and by onDestroy.
     */
    private var mIsAddedToFloating: Boolean = false

    /**
     * Save directory with a trailing slash, read on first use; cacheFilePath appends a bare file
     * name to it.
     */
    private val mwPath : String by lazy {
        SDCacheHelper.getInstance().saveFilePath + "/"
    }

    private var senderId : Long = 0L

    /**
     * Nothing in this class assigns it, so the onDestroy check depends only on mIsAddedToFloating.
     */
    private var mIsUnknownFile :Boolean= true

    private var messageTime : Long = 0L

    private var serverId : Long = 0L

    /**
     * Nonzero marks a message under timed clearing: isDestroy then blocks forward, collect and
     * float actions, and AudioPlayActivity receives it as a boolean.
     */
    private var destroy:Int = 0

    private var mDbId : Long = 0L

    private var hasCoollect : Boolean =false

    /**
     * The active download, kept so onDestroy can pause it when the screen closes.
     */
    var task :BaseDownloadTask? = null

    companion object {
        /**
         * serverId, destroy and hasColllect have defaults and are always put, because
         * initEventAndData reads them with hard casts. Outside an activity the intent needs
         * FLAG_ACTIVITY_NEW_TASK, since Android requires a new task when starting an activity from
         * a non-activity context.
         */
        fun go(
            context: Context,
            senderId: Long?,
            dbId: Long?,
            file: FileBean,
            outTime : Long,
            hasColllect : Boolean = false,
            destroy: Int = 0,
            serverId: Long = 0L
        ) {

            if (context is AppCompatActivity) {
                context.startActivity<DownloadActivity>("extraId" to senderId, "dbId" to dbId, "extraData" to file,"time" to outTime,"extraStatus" to hasColllect,
                    "extraTime" to destroy,"extraValue" to serverId)
            } else {
                context.startActivity(Intent(context, DownloadActivity::class.java).apply {
                    extraId = senderId
                    extraData = file
                    putExtra("dbId", dbId)
                    putExtra("time", outTime)
                    extraStatus = hasColllect
                    extraTime = destroy
                    extraValue = serverId
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                })
            }
        }
    }


    override fun getContentViewId(): Int = R.layout.activity_download_file

    private lateinit var mFileBean: FileBean




    /**
     * Sets up FileDownloader with 15-second connect and read timeouts on every creation; this must
     * happen before download calls FileDownloader.getImpl.
     */
    override fun initUI() {
        EventBusUtils.register(this)
        FileDownloader.setupOnApplicationOnCreate(BaseApp.instance())
            .connectionCreator(FileDownloadUrlConnection.Creator(FileDownloadUrlConnection.Configuration()
                .connectTimeout(15000) // set connection timeout.
                .readTimeout(15000) // set read timeout.
            ))
            .commit()
        super.initUI()

        val cusActionBar = findViewById<CusActionBar>(R.id.cusActionBar)
        cusActionBar.setBackVisibility(true)
        // The action bar back arrow only finishes the screen; any running task is paused in
        // onDestroy.
        cusActionBar.back.setOnClickListener { finish() }
    }



    /**
     * Reads the launch extras, shows name and size, then picks one of three paths: open a matching
     * local copy, download, or close with a "deleted" toast.
     */
    override fun initEventAndData() {

        // These four use `as`, so a missing extra throws here, while senderId tolerates absence
        // through `as?` and falls back to 0.
        serverId= intent.extraValue as Long
        destroy=  intent.extraTime as Int
        hasCoollect = intent.extraStatus as Boolean
        mFileBean = intent.extraData as FileBean
        senderId = (intent.extraId as? Long) ?: 0L
        mDbId = intent.getLongExtra("dbId", 0)

        messageTime = intent.getLongExtra("time", 0)
        LogUtil.e("messagetime==" + messageTime)
        LogUtil.e("${this.javaClass.simpleName}====filepath == >" + mFileBean)
        findViewById<ImageView>(R.id.iv_type).apply {
            FileTypeManage.getInstance().loadingBigFile(mFileBean.fileName, this)
        }
        findViewById<TextView>(R.id.tv_name).apply {
            text = mFileBean.fileName
        }

        // The name view has zero width until it is laid out, so ellipsizing waits for the first
        // global layout and then removes the listener so it runs only once.
        findViewById<TextView>(R.id.tv_name).viewTreeObserver.addOnGlobalLayoutListener(object : android.view.ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {

                val width = findViewById<TextView>(R.id.tv_name).width.toFloat()

                findViewById<TextView>(R.id.tv_name).ellipsizeMiddleString(
                    mFileBean.fileName,
                    width
                )

                findViewById<TextView>(R.id.tv_name).viewTreeObserver.removeOnGlobalLayoutListener(
                    this
                )
            }
        })

        findViewById<TextView>(R.id.tv_size).text = getString(
            R.string.file_file_size_with, FileManageUtil.getInstance()
                .getFileSize(mFileBean.originaSize)
        )

        //判断打开状态，如果文件名是md5状态，直接打开，如果不是md5状态，计算文件md5和url对比，判断文件是否需要重新下载

            var localFileName: String = ""
            // No local path: a network URL means the target becomes the save directory plus the
            // file name; otherwise nothing can be fetched. For a URL ending in "ab12.pdf" the
            // expected hash is "ab12", and a cached file whose MD5 is "AB12" matches after
            // lowercasing.
            if (mFileBean.filePath.isNullOrEmpty()) {
                if (isNet(mFileBean?.netFilePath)) {
                    mFileBean?.filePath = cacheFilePath(mFileBean?.fileName)
                } else {
                    ToastUtil.showShort(getString(R.string.file_file_has_delete))
                    finish()
                    return
                }

                //该状态需要先校验下载到本地的文件是不是一致
                localFileName =
                    FileUtils.getFileNameNoExtension(mFileBean?.netFilePath)
                // The existence check comes first so no MD5 is computed for a missing file.
                if (FileUtils.isFileExists(mFileBean?.filePath) && localFileName.toLowerCase() == FileUtils.getFileMD5ToString(
                        mFileBean?.filePath
                    ).toLowerCase()
                ) {
                    openFile()
                } else {
                    judgingSize()
                }
            } else if (isNet(mFileBean?.netFilePath)) {
                //该状态需要先校验下载到本地的文件是不是一致
                val netMd5 = FileUtils.getFileNameNoExtension(mFileBean?.netFilePath)
                // Like the one above, this comparison ignores case. The given path is
                // checked first, then the cache copy.
                if (netMd5.equals(FileUtils.getFileMD5ToString(mFileBean?.filePath), ignoreCase = true)) {
                    openFile()
                } else {
                    //优先打开设备本地的文件，本地不存在再去本地的缓存里去检查
                    mFileBean?.filePath = cacheFilePath(mFileBean?.fileName)
                    // filePath now stays pointed at the save-directory copy, so judgingSize
                    // downloads there and idPath uses this path.
                    if (netMd5.equals(FileUtils.getFileMD5ToString(mFileBean?.filePath), ignoreCase = true)) {
                        openFile()
                    } else {

                        // Neither copy matches, so the file is fetched again into the
                        // save-directory path.
                        judgingSize()
                    }
                }
            } else {

                // Here the netFilePath file name without extension is compared to the local MD5. If
                // neither the given path nor the cache copy matches, there is nothing to download,
                // so the screen closes.
                val filePathNameNoExtension = FileUtils.getFileNameNoExtension(mFileBean?.netFilePath)
                // Unlike the two branches above, this comparison is case-sensitive.
                if (filePathNameNoExtension == FileUtils.getFileMD5ToString(mFileBean?.filePath)) {
                    openFile()
                } else {
                    //优先打开设备本地的文件，本地不存在再去本地的缓存里去检查
                    mFileBean?.filePath = cacheFilePath(mFileBean?.fileName)
                    if (filePathNameNoExtension == FileUtils.getFileMD5ToString(mFileBean?.filePath)) {
                        openFile()
                    } else {

                        // The return skips the float-window lookup, because the screen is closing.
                        ToastUtil.showShort(getString(R.string.file_file_has_delete))
                        finish()
                        return
                    }
                }
            }



        // A non-null result means a floating window for this file existed and was taken down while
        // the screen is open; the flag lets onDestroy put it back.
        FloatWindowManager.removeWindow(idPath(), false)?.let {
            mIsAddedToFloating = true
        }
        LogUtil.d("===========================$mIsAddedToFloating idPath = ${idPath()}")
    }

    /**
     * File(...).name keeps only the last path segment, so "docs/a.pdf" becomes mwPath + "a.pdf"; a
     * null name becomes the text "null".
     */
    private fun cacheFilePath(fileName: String?): String {
        return mwPath + File(fileName.toString()).name
    }

    /**
     * Closes the progress dialog after 200 ms on the main thread, then allows a download only if
     * the message is under 7 days old, measured in 86400000 ms (one day) units, and has a remote
     * URL.
     */
    private fun judgingSize() {

        mMain.mLaunch {
            mDelay(200)
            ProgressDialog.getInstance().dismiss()
        }

        // Only messages younger than 7 days can still be downloaded
        if(TimeUtils.getTimeSpan(TimeUtils.getServerMillis(), messageTime, 86400000) < 7 && mFileBean.netFilePath!=null){
            LogUtil.e("------------originaSize == ${mFileBean.originaSize}")
            // 1024*1024 = 1048576 bytes: a 500000-byte file downloads at once, while a
            // 3000000-byte file waits for the download button.
            if(mFileBean!!.originaSize<1024*1024){
                download(mFileBean?.filePath!!)
                return
            }else{
                initDown(mFileBean?.filePath!!)
                return
            }
        }


        // Reached when the message is 7 or more days old or has no remote URL; the dialog closes
        // the screen.
        showFileOutTimeDialog()
    }

    /**
     * Also called from the download listener once a transfer completes, so the same routing runs
     * for both existing and freshly downloaded files.
     */
    fun openFile() {
        mMain.mLaunch {
            mDelay(200)
            ProgressDialog.getInstance().dismiss()
        }
        val fileType = FileTypeManage.getInstance().getFileType(mFileBean.fileName)
        when (fileType) {
            is ImageType -> {
                // An ImageFile is built only when hasCoollect is set; otherwise the viewer gets
                // null. The screen then closes.
                AroUtils.goMediaActivity(mFileBean?.netFilePath,null,
                    0,
                    false,
                    if(hasCoollect)ImageFile(senderId, mFileBean.fileName,mFileBean.netFilePath,mFileBean.filePath,mFileBean.originaSize,messageTime) else{null},hasCoollect)
                finish()
            }
            is ApkType -> {
                // APK handling receives btn_open_other and this activity, then the screen closes.
                FileOpenUtil.openAPK(mFileBean.filePath, findViewById<Button>(R.id.btn_open_other), mActivity)
                finish()
            }
            is AudioType -> {

                // The destroy flag is passed as a boolean: any nonzero value means true.
                AudioPlayActivity.go(mActivity,
                    senderId,
                    mFileBean,
                    messageTime,
                    true,
                    destroy != 0,
                    serverId
                )
                finish()
            }
            else -> {
                // For other types the screen stays open: the "open with" button and its label are
                // shown together, because the label copies the button's visibility, and the action
                // bar gets a menu.
                findViewById<Button>(R.id.btn_open_other).apply {
                    visibility = View.VISIBLE
                    this@DownloadActivity.findViewById<TextView>(R.id.tv_open_other).visibility = visibility
                    setOnClickListener { openOther() }
                }
                findViewById<CusActionBar>(R.id.cusActionBar).apply {
                    setMoreVisibility(true)
                    setMoreImg(R.drawable.nav_icon_more)
                    more.setOnClickListener { showMenuDialog() }
                }

            }

        }
    }

    /**
     * The dialog cannot be dismissed by touching outside, so its confirm button, which finishes
     * the screen, is the only way out.
     */
    private fun showFileOutTimeDialog() {
        ConfirmDialog().setTitle(getString(R.string.file_has_expired_or_clear))
            .setConfirm(getString(R.string.file_confirm)).setConfirmListener({ finish() })
            .setOutCancel(false).show(this)
    }

    /**
     * 弹出菜单
     */
    private fun showMenuDialog() {
        // Items are matched by their displayed text, and the float item's label is fixed when the
        // dialog is built from mIsAddedToFloating. Forward sends type 0 stamped with the current
        // server time; collection sends type 1 with the original messageTime.
        CenterListDialog(true)
            .setTitle(getString(R.string.file_select_item))
            .setContent(
                *arrayOf(
                    getString(R.string.file_forward_friend) to 0,
                    getString(if (mIsAddedToFloating) R.string.file_cancel_float_window else R.string.file_float_window) to 0,
                    getString(R.string.file_collection) to 0,
                    getString(R.string.file_use_other_app_open) to 0
                )
            )
            .setItemListener { item ->
                when (item) {
                    getString(R.string.file_forward_friend) -> {
                        // isDestroy shows its own toast, so the return only has to stop the
                        // action.
                        if (isDestroy()) return@setItemListener
                         AroProviderUtils.getInstance().getIMCache()
                             ?.sendFileMessage(
                                 this,
                                 senderId,
                                 mFileBean.fileName,
                                 mFileBean.netFilePath,
                                 mFileBean.filePath,
                                 mFileBean.originaSize,
                                 0,
                                 TimeUtils.getServerMillis()
                             )


                    }
                    getString(R.string.file_cancel_float_window),
                    getString(R.string.file_float_window) -> {
                        if (isDestroy()) return@setItemListener
                        // After the overlay permission check, showOrRemoveFW toggles the window;
                        // onActivityResult also calls it when the user returns from the settings
                        // screen.
                        checkOverlayPermission { showOrRemoveFW() }
                    }
                    getString(R.string.file_collection) -> {
                        if (isDestroy()) return@setItemListener
                        AroProviderUtils.getInstance().getIMCache()
                            ?.sendFileMessage(
                                this,
                                senderId,
                                mFileBean.fileName,
                                mFileBean.netFilePath,
                                mFileBean.filePath,
                                mFileBean.originaSize,
                                1,
                                messageTime
                            )

                    }
                    getString(R.string.file_use_other_app_open) -> openOther()
                }
            }.show(mActivity)

    }

    /**
     * Has a side effect: a nonzero destroy shows a toast before returning true.
     */
    private fun isDestroy(): Boolean {
        if (destroy != 0) ToastUtil.showShort(getString(R.string.file_timerclear_cause_unsurport))
        return destroy != 0
    }

    private fun removeFromFloating() {
        FloatWindowManager.removeWindow(idPath())
        ToastUtil.showShort(getString(R.string.file_has_delete_float_window))
    }

    private fun refreshFloatTitle(tvFloat: TextView?) {
        if (mIsAddedToFloating) {
            tvFloat?.text = getString(R.string.file_cancel_float_window)
        } else {
            tvFloat?.text = getString(R.string.file_float_window)
        }
    }

    /**
     * Builds a float from the JSON form of mFileBean. A non-null addWindow result counts as
     * success and closes this screen; finish() only requests closing, so the caller still flips
     * the flag before onDestroy runs.
     */
    private fun showOrAddFloat(): Boolean {
        val bf = FileFloatFactory.createFileFloat(
            JsonUtils.toJsonData(mFileBean),
            messageTime
        )
        LogUtil.d("showOrAddFloat idPath = ${bf.idPath}")
        LogUtil.d("showOrAddFloat idPath = ${this.idPath()}")
        var result = false
        FloatWindowManager.addWindow(bf)?.let {
            finish()
            result = true
        }
        return result

    }

    /**
     * Runs for any request code after the permission screen returns, and repeats the float toggle
     * the menu started.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 弹窗权限设置回调
        super.onActivityResult(requestCode, resultCode, data)
        showOrRemoveFW()
    }

    /**
     * Removal always flips the flag. Adding flips it only when showOrAddFloat reports success, so
     * a failed add leaves the menu label unchanged.
     */
    fun showOrRemoveFW() {
        if (mIsAddedToFloating) {
            removeFromFloating()
            mIsAddedToFloating = !mIsAddedToFloating
        } else if (showOrAddFloat()) {
            mIsAddedToFloating = !mIsAddedToFloating
        }
    }

    /**
     * Key for float windows: netFilePath followed directly by filePath with no separator. It uses
     * filePath after initEventAndData may have switched it to the save-directory path.
     */
    private fun idPath(): String {
        return mFileBean.netFilePath + mFileBean.filePath
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
        task?.pause()
        // Puts back the floating window removed in initEventAndData, or the one just added, using
        // the same idPath key.
        if (mIsAddedToFloating && mIsUnknownFile) {
            FloatWindowManager.addWindowByIdPath(idPath())
        }
    }


    private fun openOther() {
        // Shows a long toast when openForType reports that no app could open the file.
        if (!FileTypeManage.getInstance().openForType(mFileBean.filePath,mActivity)) {
            ToastUtil.showLong(getString(R.string.file_surport_app_no_found))
        }
    }


    /**
     * Shows and enables the download button; a click disables it first so repeated taps cannot
     * start extra downloads. paused reuses it with "continue" text.
     */
    private fun initDown(path: String){
        findViewById<Button>(R.id.btn_download).apply {
            isEnabled = true
            visibility = View.VISIBLE
            setOnClickListener {
                findViewById<Button>(R.id.btn_download).isEnabled = false
                download(path)
            }
        }
    }

    /**
     * After an error or warning, the status icon switches to "continue" and tapping the download
     * row starts download again with the same path.
     */
    fun reStartDownload(path: String){
        val ivStatus = findViewById<ImageView>(R.id.iv_status)
        ivStatus?.setImageResource(R.drawable.download_icon_continue)
        findViewById<RelativeLayout>(R.id.rl_download).setOnClickListener {
            download(path)
        }
    }

    /**
     * The remote URL goes through DomainRewriter before use. The task always re-downloads instead
     * of reusing a finished file, retries up to 3 times, and reports progress at most every 150
     * ms.
     */
    private fun download(path: String) {
        Mloger.d("File download:"+mFileBean?.netFilePath)
        val newPath = DomainRewriter.replaceOssDomain(mFileBean!!.netFilePath)
        Mloger.d("File download old:"+mFileBean?.netFilePath+" newPath:"+newPath)
        val fileDownloaderImpl = FileDownloader.getImpl()

        task = fileDownloaderImpl.create(newPath)
        task?.setForceReDownload(true)
        task?.setAutoRetryTimes(3)
        task?.setPath(path)?.setCallbackProgressMinInterval(150)
            ?.setListener(object : FileDownloadSampleListener() {

                override fun progress(
                    task: BaseDownloadTask?,
                    soFarBytes: Int,
                    totalBytes: Int
                ) {
                    // The fraction uses originaSize rather than totalBytes: 512000 bytes of a
                    // 1024000-byte file gives 0.5, shown as progress 50 out of the max of 100 set
                    // in started.
                    val percent =
                        if (soFarBytes == 0) 0f else
                            BigDecimalUtils.divide(soFarBytes * 1.0, mFileBean!!.originaSize * 1.0)
                                .toFloat()
                    DecimalFormat("#0").setRoundingMode(RoundingMode.FLOOR)
                    // Progress callbacks may arrive off the main thread, so the bar is updated on
                    // the UI thread.
                    runOnUiThread {
                        val progress= (percent*100).toInt()
                        findViewById<QMUIProgressBar>(R.id.qmui_pb).setProgress(progress,false)
                        LogUtil.e("progress===========>"+progress+"  ======>max == "+findViewById<QMUIProgressBar>(R.id.qmui_pb).maxValue+"=======>pro=="+findViewById<QMUIProgressBar>(R.id.qmui_pb).progress);
                    }

                }

                // Hides both download controls, then openFile routes the now-complete file by
                // type.
                override fun completed(task: BaseDownloadTask?) {
                    findViewById<RelativeLayout>(R.id.rl_download).gone()
                    findViewById<Button>(R.id.btn_download).gone()
                    openFile()
                }

                // While running, tapping the download row pauses the task by id, with 0 as the
                // fallback when the task is null.
                override fun started(task: BaseDownloadTask?) {
                    findViewById<Button>(R.id.btn_download).gone()
                    findViewById<RelativeLayout>(R.id.rl_download).visible()
                    val ivStatus = findViewById<ImageView>(R.id.iv_status)
                    ivStatus?.setImageResource(R.drawable.download_icon_suspend)
                    findViewById<QMUIProgressBar>(R.id.qmui_pb).setMaxValue(100)
                    findViewById<RelativeLayout>(R.id.rl_download).setOnClickListener {
                        fileDownloaderImpl.pause(task?.id ?:0)
                    }
                }

                // Hides the progress row and brings back the button, relabelled "continue",
                // through initDown.
                override fun paused(
                    task: BaseDownloadTask?,
                    soFarBytes: Int,
                    totalBytes: Int
                ) {
                    findViewById<RelativeLayout>(R.id.rl_download).gone()

                    findViewById<Button>(R.id.btn_download).setText(getString(R.string.file_continue_download))

                    initDown(path)
                }

                // Deletes the partial file at path and offers a restart through the download row.
                override fun error(task: BaseDownloadTask?, e: Throwable?) {
                    reStartDownload(path)
                    FileUtils.deleteFile(path)
                    ToastUtil.showShort(getString(R.string.file_network_error))
                }

                // Handled the same way as error: restart offered, file deleted, network toast.
                override fun warn(task: BaseDownloadTask?) {
                    reStartDownload(path)
                    FileUtils.deleteFile(path)
                    ToastUtil.showShort(getString(R.string.file_network_error))
                }

            })?.start()

    }

    /**
     * Sticky delivery means a recall posted before this screen registered still arrives. A
     * serverId of 0 never matches, and the event is removed afterwards so it is not delivered
     * again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventWithdrawFile) {

        if (serverId != 0L && serverId == event.messageId) {
            ConfirmDialog().setTitle(getString(R.string.file_msg_has_recalled))
                .setConfirm(getString(R.string.txt_ok)).setConfirmListener({ finish() })
                .setOutCancel(false).show(mActivity)
        }

        EventBusUtils.removeSticky(event)
    }

}
