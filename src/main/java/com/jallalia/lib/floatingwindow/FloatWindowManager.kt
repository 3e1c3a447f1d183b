/*
 * Runs an app-wide overlay made of two views: a small floating widget, and a full-screen list
 * window that replaces it when the small widget is tapped and hands control back when the list is
 * collapsed. Item data lives in FloatingDataDelegate. This object reads that data to build
 * WindowManager layout params, adds and removes the two views, and passes add, remove and click
 * events on to registered listeners. A null mSmallWindow or mBigWindow means that view is not
 * attached, and the cached WindowManager and layout params are reused until the matching remove
 * call clears them. The small view is shown only when there is data, overlay permission, a
 * logged-in user and a foreground app.
 */
package com.jallalia.lib.floatingwindow

import android.app.ActivityManager
import android.content.Context
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.extend.canDrawOverlays
import com.jallalia.lib.extend.checkOverlayPermission
import com.jallalia.lib.extend.show
import com.jallalia.lib.floatingwindow.bean.BeanFloat
import com.jallalia.lib.floatingwindow.bean.BeanFloatLink
import com.jallalia.lib.floatingwindow.widget.FloatBigWidget
import com.jallalia.lib.floatingwindow.widget.FloatingWidget
import com.jallalia.lib.utlis.Foreground
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmDialog

object FloatWindowManager : IFloatingWindow, IFloatWindowListener {
    /**
     * initWindowManager replaces this only while it is null, and then with the caller's
     * applicationContext. Both widgets are always built from this field, not from the context
     * passed in.
     */
    private var mContext: Context? = BaseApp.instance() //全局 上下文
    private var mMainHandler: Handler
    private var mWindowManager: WindowManager? = null //系统window管理类
    private var mSmallWindow: FloatingWidget? = null
    private var mBigWindow: FloatBigWidget? = null
    /**
     * Cleared by removeSmallWindow, so the next createSmallWindow rebuilds it from the current
     * floatType and lastY.
     */
    internal var mSmallLayoutParams: WindowManager.LayoutParams? = null
    private var mBigLayoutParams: WindowManager.LayoutParams? = null
    private var mActivityManager: ActivityManager? = null //activity运行管理
    private var mFloatMaxHintDialog: ConfirmDialog? =
        null  // 浮窗数量上限提示对话框

    /**
     * A set, so a listener added twice is notified once per event. Entries are notified by onAdd,
     * onRemove and onFloatClick.
     */
    private val mFloatWindowListener: MutableSet<IFloatWindowListener> = mutableSetOf()

    fun addWindowListener(listener: IFloatWindowListener) {
        mFloatWindowListener.add(listener)
    }

    fun removeWindowListener(listener: IFloatWindowListener) {
        mFloatWindowListener.remove(listener)
    }

    init {
        mMainHandler = Handler(Looper.getMainLooper())
    }

    /**
     * Acts only when no small widget exists or the user is logged out. With dataInit it reloads
     * the delegate data first. The widget is attempted only when both allFloatData and
     * floatingData are non-empty, and createSmallWindow checks login again, so a logged-out call
     * can load data but shows nothing.
     */
    fun initFloat(context: Context? = BaseApp.instance(), dataInit : Boolean = false) {
        if (mSmallWindow == null || !UserInfoUtils.getInstance().isLogin()) {
            if (dataInit){
                FloatingDataDelegate.initData()
            }
            if (FloatingDataDelegate.allFloatData.isNotEmpty() && FloatingDataDelegate.floatingData.isNotEmpty()) {
                createSmallWindow(context ?: BaseApp.instance())
            }
        }
    }

    private fun addFloat(bf: BeanFloat) {
        // The item is not stored when the delegate is full. addWindow catches this exception and
        // turns it into onWindowOverflow.
        if (FloatingDataDelegate.isMaxSize()) {
            throw IllegalAccessException("浮窗已满，管理后可继续新增")
        }
        FloatingDataDelegate.addFloat(bf)
        refreshFloatingWindow()
    }

    /**
     * Creates the widget when none exists and there is data, and otherwise refreshes the existing
     * one. With no widget and no data it does nothing.
     */
    private fun refreshFloatingWindow() {
        if (mSmallWindow == null && FloatingDataDelegate.allFloatData.isNotEmpty()) {
            createSmallWindow()
        } else {
            mSmallWindow?.refresh()
        }
    }

    /**
     * Stores the items only, with no capacity check and no view update. addWindow follows it with
     * createSmallWindow, while addWindows does not.
     */
    private fun addFloat(floats: List<BeanFloat>) {
        FloatingDataDelegate.addFloat(floats = floats)
    }

    internal fun createSmallWindow(context: Context = BaseApp.instance()) {
        // Any failed condition returns silently, leaving mSmallWindow as it was.
        if (FloatingDataDelegate.allFloatData.isEmpty() || !canDrawOverlays(context) || !UserInfoUtils.getInstance().isLogin() || Foreground.init(
                BaseApp.instance()
            ).isBackground
        ) {
            return
        }
        val windowManager = initWindowManager(context)
        // Labelled so the LayoutParams block below can reach this Context for displayMetrics().
        mContext?.apply appContext@{
            if (mSmallWindow == null) {
                mSmallWindow = FloatingWidget(this)
                mSmallWindow?.initFloatState(FloatingDataDelegate.floatType)
                // Existing params are reused as they are. For a new set, floatType 0 puts x at the
                // left edge (0). Any other type puts the widget flush right: a 1080 px screen with
                // smallFloatWidth 150 gives x = 930.
                if (mSmallLayoutParams == null) {
                    mSmallLayoutParams = WindowManager.LayoutParams().apply {
                        type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY

                        // 窗口透明
                        format = PixelFormat.TRANSLUCENT
                        // 不获取焦点，允许窗口外的点击传递到下层
                        flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        gravity = Gravity.TOP or Gravity.LEFT // 浮窗的位置默认置于屏幕左上角
                        width = ViewGroup.LayoutParams.WRAP_CONTENT//设置悬浮球的宽高
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                        x =
                            if (FloatingDataDelegate.floatType == 0) 0 else this@appContext.displayMetrics().widthPixels - FloatingDataDelegate.smallFloatWidth()
                        y = FloatingDataDelegate.lastY
                        windowAnimations =
                            if (FloatingDataDelegate.floatType == 0) R.style.FloatWindow_Left else R.style.FloatWindow_Right
                    }
                }

                mSmallWindow?.setWindowManager(windowManager, mSmallLayoutParams!!)
                // Opens the list window before detaching the small widget, so one overlay is
                // always attached during the swap.
                mSmallWindow?.setOnFloatClickedListener {
                    createBigWindow(this)
                    removeSmallWindow(this)
                }
                // After a drag, saves the new position and side in the delegate. It also picks the
                // animation (direction 0 is left) that the next addView with these params will
                // use.
                mSmallWindow?.setOnFloatUpdateListener { x, y, direction ->
                    mSmallLayoutParams?.windowAnimations =
                        if (direction == 0) R.style.FloatWindow_Left else R.style.FloatWindow_Right
                    FloatingDataDelegate.updateCoordinate(x, y, direction)
                }
                // A failed addView is logged and mSmallWindow is cleared, so a later
                // createSmallWindow call can try again.
                try {
                    windowManager.addView(mSmallWindow, mSmallLayoutParams)//添加到窗口
                } catch (e: Exception) {
                    LogUtil.e("添加浮窗出错 $e")
                    mSmallWindow = null
                }
            }
        }
    }

    /**
     * No-op when nothing is attached. Clearing the params as well means the next widget gets
     * freshly computed position and animation.
     */
    fun removeSmallWindow(context: Context = BaseApp.instance()) {
        if (mSmallWindow != null) {
            val windowManager = initWindowManager(context)
            windowManager.removeView(mSmallWindow)
            mSmallWindow = null
            mSmallLayoutParams = null
        }
    }

    /**
     * Builds the list window only when none exists. If addView fails, mBigWindow is nulled, and
     * initFloatList's safe call then skips addData.
     */
    internal fun createBigWindow(context: Context = BaseApp.instance()) {
        val windowManager = initWindowManager(context)
        mContext?.apply {
            if (mBigWindow == null) {
                mBigWindow = FloatBigWidget(this)

                if (mBigLayoutParams == null) {
                    mBigLayoutParams = WindowManager.LayoutParams().apply {
                        type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY

                        // 窗口透明
                        format = PixelFormat.TRANSLUCENT
                        // 接收窗口外的触摸事件
                        flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        gravity = Gravity.TOP or Gravity.LEFT // 浮窗的位置默认置于屏幕左上角
                        width = ViewGroup.LayoutParams.MATCH_PARENT//设置悬浮球的宽高
                        height = ViewGroup.LayoutParams.MATCH_PARENT
                        x = 0
                        y = 0
                        windowAnimations = R.style.FloatWindow_Bg
                    }
                }
                try {
                    windowManager.addView(mBigWindow, mBigLayoutParams)//添加到窗口
                } catch (e: Exception) {
                    LogUtil.e("$e")
                    mBigWindow = null
                }
                initFloatList(this)
            }
        }
    }

    private fun initFloatList(context: Context) {
        // The three callbacks handle collapsing the list, tapping an item and deleting an item.
        mBigWindow?.addData(FloatingDataDelegate.floatingData, {
            // 收起列表，恢复小浮窗
            createSmallWindow(context)
            removeBigWindow(context)
        }, { click ->
            // 图标点击
            removeBigWindow(context)
            // A non-null result from the delegate finishes the current top activity and is
            // reported to onFloatClick as true.
            val addBackToFloating =
                FloatingDataDelegate.addShowingFloatToFloating()
            val boolean = addBackToFloating != null

            if (addBackToFloating != null) {
                val currentActivity = AppManager.getInstance().topActivity()
                if (currentActivity != null) {
                    currentActivity.finish()
                }
            }
            // The tapped item is taken out of the floating list before click handling starts.
            removeFloatingWindowToShow(click.idPath)
            onFloatClick(click, boolean)
        }, { remove ->
            //删除
            FloatingDataDelegate.removeFWForever(remove)
            // With no items left, both windows close. When every remaining item is in
            // showingFloatData, only the list window closes.
            if (FloatingDataDelegate.dataSize == 0) {
                removeBigWindow(context)
                removeSmallWindow(context)
            } else if (FloatingDataDelegate.dataSize == FloatingDataDelegate.showingFloatData.size) {
                removeBigWindow(context)
            }
            onRemove(remove)
        })
    }

    internal fun removeBigWindow(context: Context = BaseApp.instance()) {
        if (mBigWindow != null) {
            val windowManager = initWindowManager(context)
            windowManager.removeView(mBigWindow)
            mBigWindow = null
            mBigLayoutParams = null
        }
    }

    fun removeAllWindow(context: Context = BaseApp.instance()) {
        removeSmallWindow(context)
        removeBigWindow(context)
    }

    private fun outlogin() {
        removeAllWindow()
        FloatingDataDelegate.clearFloatData()
    }

    val isWindowShowing: Boolean
        get() = mSmallWindow != null || mBigWindow != null

    /**
     * Creates the WindowManager lazily from the stored context and caches it. The force-unwrap
     * depends on mContext having been set just before.
     */
    private fun initWindowManager(context: Context): WindowManager {
        if (mContext == null) {
            mContext = context.applicationContext
        }
        if (mWindowManager == null) {
            mWindowManager = mContext?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        }
        return this.mWindowManager!!
    }

    /**
     * add item into Floating Window
     */
    private fun addBackToFloating(idPath: String): BeanFloat? {
        // Does nothing to the view when the delegate returns null. Otherwise it makes sure the
        // small widget is created or refreshed.
        val addShowingFloatToFloating = FloatingDataDelegate.addShowingFloatToFloating(idPath)
        addShowingFloatToFloating?.apply {
            //加入浮窗到列表
            if (mSmallWindow == null) {
                createSmallWindow()
            } else {
                //刷新浮窗
                refreshFloatingWindow()
            }
        }
        return addShowingFloatToFloating
    }

    /**
     * remove item from Floating Window
     */
    internal fun removeFloatingWindowToShow(idPath: String): BeanFloat? {
        var removeFW: BeanFloat? = null
        // Returns null and leaves the views untouched when the delegate moved nothing. When the
        // floating list ends up empty the small widget is removed; otherwise it is refreshed.
        FloatingDataDelegate.removeFloatingWindowToShow(idPath)?.let {
            removeFW = it
            // 刷新浮窗
            if (FloatingDataDelegate.floatingData.isEmpty()) {
                removeSmallWindow()
            } else {
                refreshFloatingWindow()
            }
        }
        return removeFW
    }

    /**
     * remove item from Floating Window forever
     */
    private fun removeFloatForever(idPath: String): BeanFloat? {
        // Refreshes the view even when the delegate removed nothing.
        val removeFWForever = FloatingDataDelegate.removeFWForever(idPath = idPath)
        refreshFloatingWindow()
        return removeFWForever
    }

    /**
     * clear all data from Floating Window
     */
    private fun clearFloatingWindow() {
        FloatingDataDelegate.clearFloatData()
        removeSmallWindow()
        removeBigWindow()
    }

    /**
     * Proceeds only when checkOverlayPermission returns true, and the empty lambda is passed as
     * its callback. With a window already showing, the single-item path enforces the capacity
     * limit. Otherwise the list path stores without that check and then creates the widget. The
     * result is bf on success and null on denial or overflow.
     */
    override fun addWindow(bf: BeanFloat): BeanFloat? {
        // 1 检查权限
        val boolean = mContext?.checkOverlayPermission { }
        LogUtil.d("addWindow  $boolean")
        if (boolean == true) {
            if (isWindowShowing) {
                try {
                    addFloat(bf)
                } catch (e: Exception) {
                    LogUtil.e("$e")
                    onWindowOverflow(bf)
                    return null
                }
            } else {
                addFloat(mutableListOf(bf))
                createSmallWindow()
            }
            onAdd(bf)
            return bf
        }
        return null
    }

    /**
     * Listeners hear about the item only when the delegate actually moved one back.
     */
    override fun addWindowByIdPath(idPath: String): BeanFloat? {
        val addBackToFloating = addBackToFloating(idPath)
        addBackToFloating?.let {
            onAdd(it)
        }
        return addBackToFloating
    }

    /**
     * Listeners are not notified and no view is updated here.
     */
    override fun addWindows(floats: List<BeanFloat>): List<BeanFloat> {
        addFloat(floats)
        return floats
    }

    /**
     * Only the permanent path notifies listeners. The non-permanent path returns the moved item
     * silently.
     */
    override fun removeWindow(idPath: String, removeForever: Boolean): BeanFloat? {
        return if (removeForever) {
            val fw = removeFloatForever(idPath)
            fw?.let {
                onRemove(it)
            }
            fw
        } else {
            removeFloatingWindowToShow(idPath)
        }
    }

    override fun exitFloatingWindow() {
        removeAllWindow()
    }

    override fun onAdd(bf: BeanFloat) {
        mFloatWindowListener.forEach {
            it.onAdd(bf)
        }
    }

    override fun onRemove(bf: BeanFloat) {
        // Runs the interface's own onRemove before fanning out to the listeners.
        super.onRemove(bf)
        mFloatWindowListener.forEach {
            it.onRemove(bf)
        }
    }

    override fun onWindowOverflow(bf: BeanFloat) {
        // The dialog appears only when the top activity is an AppCompatActivity; in every other
        // case the overflow is dropped silently.
        val topActivity = AppManager.getInstance().topActivity()
        if (topActivity != null) {
            if (topActivity is AppCompatActivity){
                showWindowOverflowDialog(topActivity)
            }
        }
    }

    /**
     * 点击事件
     */
    override fun onFloatClick(bf: BeanFloat, isShowingFloat: Boolean) {
        // Type 102 parses msg as BeanFloatLink JSON and opens its link. An empty msg or a parse
        // failure opens nothing. Listeners are never told about clicks of this type.
        if (bf.type == 102) {
            // 链接类型，打开网页
            val msg = bf.msg
            var fromJson: BeanFloatLink? = null
            if (!TextUtils.isEmpty(msg)) {
                try {
                    fromJson = Gson().fromJson(msg, BeanFloatLink::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (fromJson != null) {
                AroUtils.goWebActivity(fromJson.link)
            }
        }else{
            mFloatWindowListener.forEach {
                it.onFloatClick(bf, isShowingFloat)
            }
        }
    }

    private fun removeWhenChat(chatInputHeight: Int) {
    }

    override fun showWindowOverflowDialog(context: AppCompatActivity) {
        // Detaches the small widget first. The dialog is built once and cached, but its confirm
        // listener is set again on every call, and confirming opens the list window.
        removeSmallWindow()
        if (mFloatMaxHintDialog == null) {
            mFloatMaxHintDialog = ConfirmDialog()
                .setTitle(StringUtils.getString(R.string.fw_floating_window_max_limit))
                .setConfirm(StringUtils.getString(R.string.txt_ok))
        }
        mFloatMaxHintDialog?.setConfirmListener {
            createBigWindow()
            removeSmallWindow()
        }?.setOutCancel(false)?.show(context)

    }
}
