/*
 * Shows one file inside an embedded TbsReaderView, with an action bar whose title is the file name
 * and an optional menu. go() packs the sender, file, time, menu flag, destroy flag and server id
 * into intent extras, and initEventAndData reads them back before building the view. The
 * floating-window state is keyed by idPath(). Opening this screen removes any floating window with
 * that key, and onDestroy adds it back while mIsAddedToFloating is set. A sticky withdraw event
 * that matches serverId shows a dialog that closes the screen.
 */
package com.jallalia.lib.file.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.checkOverlayPermission
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.show
import com.jallalia.lib.file.R
import com.jallalia.lib.file.bean.EventWithdrawFile
import com.jallalia.lib.file.bean.FileBean
import com.jallalia.lib.file.type.FileTypeManage
import com.jallalia.lib.file.utlis.FileFloatFactory
import com.jallalia.lib.floatingwindow.FloatWindowManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.JsonUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.utlis.FileUtils
import com.tencent.smtt.sdk.TbsReaderView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 查看文件
 */
class OpenFileActivity : BaseActivity(), TbsReaderView.ReaderCallback {
    /**
     * When true, the forward, float and collect menu actions are refused through isDestroy(),
     * which also shows a toast.
     */
    private var isDestroy = false
    private var mTbsReaderView: TbsReaderView? = null
    private lateinit var file: FileBean
    private var senderId: Long = 0
    private var status: Boolean = false
    /**
     * True while this file counts as having a floating window; it picks the menu label and decides
     * whether onDestroy re-adds the window.
     */
    private var mIsAddedToFloating: Boolean = false
    private var serverId: Long = 0L
    private var messageTime: Long = 0L

    companion object {
        /**
         * A null senderId is sent as 0L; isShowMenu becomes the menu flag and isDestroy the flag
         * that blocks actions.
         */
        fun go(context: Context, senderId: Long? = 0, dbId: Long? = 0, file: FileBean, outTime: Long? = 0,
               isShowMenu: Boolean,isDestroy: Boolean = false, serverId: Long = 0){
            AnkoInternals.internalStartActivity(context, OpenFileActivity::class.java, arrayOf<Pair<String, Any?>>(
                "extraId" to (senderId ?: 0L),
                "extraData" to file,
                "time" to outTime,
                "extraStatus" to isShowMenu,
                "extraType" to isDestroy,
                "extraValue" to serverId
            ))
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_open_file
    }

    override fun initEventAndData() {
        EventBusUtils.register(this)
        // These casts throw if an extra is missing or has another type, so the activity relies on
        // being started through go(), which always passes non-null Long and Boolean values.
        serverId = intent.getExtraValue() as Long
        isDestroy = intent.getExtraType() as Boolean

        file = intent.getExtraData() as FileBean
        senderId = intent.getExtraId() as Long
        status = intent.getExtraStatus() as Boolean
        // Read directly under the "time" key that go() writes, defaulting to 0.
        messageTime = intent.getLongExtra("time", 0L)

        val cusActionBar = findViewById<CusActionBar>(R.id.cusActionBar)
        cusActionBar.setBackVisibility(true)
        cusActionBar.back.setOnClickListener {
            finish()
        }
        cusActionBar.title.ellipsize = TextUtils.TruncateAt.MIDDLE
        cusActionBar.setTitleText(file.fileName)
        if (status) { // 显示菜单
            cusActionBar.setMoreVisibility(true)
            cusActionBar.setMoreImg(R.drawable.nav_icon_more)
            cusActionBar.more.setOnClickListener {
                showMenuDialog()
            }
        }
        // The reader view must be in the layout before displayFile() asks it to open the file.
        mTbsReaderView = TbsReaderView(this, this)

        findViewById<RelativeLayout>(R.id.rl_tbsView).addView(mTbsReaderView, RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT))
        displayFile()
        // A non-null result means a floating window with this key existed, so the flag is set to
        // let the menu offer cancelling and to let onDestroy restore it.
        FloatWindowManager.removeWindow(idPath(), false)?.let {
            mIsAddedToFloating = true
        }
        LogUtil.d("===========================mIsAddedToFloating = $mIsAddedToFloating ${AroProviderUtils.getInstance().imCache==null}")
    }


    fun showMenuDialog(){
        // The listener tells items apart by their label text, so every label must be distinct.
        CenterListDialog(true).setTitle(StringUtils.getString(R.string.file_select_item))
            .setContent(
                Pair(StringUtils.getString(R.string.file_forward_friend), 0),
                Pair(StringUtils.getString(if (mIsAddedToFloating) R.string.file_cancel_float_window else R.string.file_float_window), 0),
                Pair(StringUtils.getString(R.string.file_collection), 0),
                Pair(StringUtils.getString(R.string.file_use_other_app_open), 0)
            )
            .setItemListener{
                // The second label was chosen from mIsAddedToFloating when the dialog was built,
                // and both of its variants lead to the same toggle branch.
                when (it) {
                    StringUtils.getString(R.string.file_forward_friend) -> {
                        if (isDestroy()) return@setItemListener
                        // Forwarding sends type 0 stamped with the current server time, while
                        // collection sends type 1 with the original messageTime.
                        AroProviderUtils.getInstance().imCache?.sendFileMessage(this@OpenFileActivity,
                            senderId, file.fileName,
                            file.netFilePath, file.filePath, file.originaSize,
                            0, TimeUtils.getServerMillis())
                    }
                    StringUtils.getString(R.string.file_cancel_float_window),StringUtils.getString(R.string.file_float_window) -> {
                        if (isDestroy()) return@setItemListener
                        // The toggle runs only once checkOverlayPermission calls back;
                        // onActivityResult runs the toggle as well.
                        checkOverlayPermission{ showOrRemoveFW() }
                    }
                    StringUtils.getString(R.string.file_collection) -> {
                        if (isDestroy()) return@setItemListener
                        AroProviderUtils.getInstance().imCache?.sendFileMessage(this@OpenFileActivity,
                            senderId, file.fileName,
                            file.netFilePath, file.filePath, file.originaSize, 1, messageTime)
                    }
                    StringUtils.getString(R.string.file_use_other_app_open) -> {
                        openOther()
                    }
                }
            }.show(mActivity)
    }

    /**
     * Besides returning the flag, this shows the unsupported toast whenever the flag is true.
     */
    private fun isDestroy(): Boolean {
        if (isDestroy) ToastUtil.showShort(R.string.file_timerclear_cause_unsurport)
        return isDestroy
    }

    private fun removeFromFloating() {
        FloatWindowManager.removeWindow(idPath())
        ToastUtil.showShort(R.string.file_has_delete_float_window)
    }

    private fun refreshFloatTitle(tvFloat: TextView?){
        if (mIsAddedToFloating){
            tvFloat?.text  = StringUtils.getString(R.string.file_cancel_float_window)
        }else{
            tvFloat?.text  = StringUtils.getString(R.string.file_float_window)
        }
    }



    private fun showOrAddFloat(): Boolean{
        // On success the activity closes itself and returns true so that the caller flips
        // mIsAddedToFloating.
        return if (FloatWindowManager.addWindow(FileFloatFactory.createFileFloat(
                JsonUtils.toJsonData(file),messageTime)) != null){
            finish()
            true
        }else
            false
    }

    /**
     * Every result, whatever the request or result code, toggles the floating window.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        showOrRemoveFW()
    }

    /**
     * Removing always flips the flag, but adding flips it only on success. For example, with the
     * flag false and an add that returns null, the flag stays false.
     */
    fun showOrRemoveFW(){
        if (mIsAddedToFloating){
            removeFromFloating()
            mIsAddedToFloating = !mIsAddedToFloating
        }else
            if (showOrAddFloat())
            mIsAddedToFloating = !mIsAddedToFloating

    }
    fun openOther(){
        if (!FileTypeManage.getInstance().openForType(file.filePath,mActivity)){
            ToastUtil.showLong(R.string.file_surport_app_no_found)
        }
    }

    private fun displayFile() {
        val bundle = Bundle()
        // The reader receives the local path, with the external storage root as its temp
        // directory.
        bundle.putString("filePath", file.filePath)
        bundle.putString("tempPath", Environment.getExternalStorageDirectory().path)
        // preOpen checks whether the reader supports this extension; openFile runs only on an
        // explicit true, so a null view or an unsupported type leaves the view blank.
        val support = mTbsReaderView?.preOpen(FileUtils.getFileExtension(file.filePath), false)
        LogUtil.d("displayFile tbsReader = $mTbsReaderView support = $support")
        if (support == true) {
            mTbsReaderView?.openFile(bundle)
        }
    }

    override fun onCallBackAction(code: Int?, arg1: Any?, arg2: Any?) {
        LogUtil.d("========== $code, $arg1 $arg2")
    }

    override fun onDestroy() {
        // The reader is stopped and detached before the reference is cleared, and only then is the
        // floating window re-added when the flag is set.
        mTbsReaderView?.onStop()
        findViewById<RelativeLayout>(R.id.rl_tbsView)?.removeView(mTbsReaderView)
        mTbsReaderView = null
        if (mIsAddedToFloating)
            FloatWindowManager.addWindowByIdPath(idPath())
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    private fun idPath():String{
        // The key joins the network path and the local path with no separator, so "n1" and
        // "/p/a.pdf" give "n1/p/a.pdf".
        return  "${file.netFilePath}${file.filePath}"
    }

    /**
     * Sticky delivery lets a withdraw posted before this screen registered still reach it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventWithdrawFile) {
        // A serverId of 0 means go() was given no message id, so no event can match it.
        if (serverId !=0L && serverId == event.messageId){
            ConfirmDialog().setTitle(getString(R.string.file_msg_has_recalled)).setConfirm(getString(R.string.txt_ok)).setConfirmListener{
                finish()
            }.setOutCancel(false)
                .show(mActivity)
        }
        // The sticky event is removed whether or not it matched, so later screens do not receive
        // it again.
        EventBusUtils.removeSticky(event)
    }
}
