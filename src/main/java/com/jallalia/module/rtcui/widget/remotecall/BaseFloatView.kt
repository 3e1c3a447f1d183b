/*
 * Keeps the floating call window docked to the left or right screen edge, using layout margins in
 * normal mode and the window manager's x in system mode. onCreate reads the screen width,
 * onViewCreated registers a configuration-change receiver, and detach unregisters it. A rotation
 * re-docks the view to the side remembered in isLeft. Dragging switches the subclass's getFloat
 * view to a floating background, and releasing snaps it to the nearer edge with an edge-specific
 * background.
 */
package com.jallalia.module.rtcui.widget.remotecall

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import com.jallalia.module.rtcui.R
import com.jallalia.module.rtcui.widget.RtcFloatManager
import com.jallalia.module.rtcui.widget.floatwindow.AbsDokitView
import com.jallalia.module.rtcui.widget.floatwindow.DokitViewLayoutParams
import com.jallalia.utlis.DensityUtil
import com.tencent.mars.xlog.Mloger

abstract class BaseFloatView : AbsDokitView() {


    var screenWidth = 0
    /**
     * Changed only by onUp and starts false, matching the right-edge start position from
     * initDokitViewLayoutParams, so a rotation before any drag re-docks to the right.
     */
    private var isLeft = false
    /**
     * Kept from onCreate so the rotation handler can re-read the screen width; before that the
     * handler returns early.
     */
    private var mContext: Context? = null
    override fun onCreate(context: Context) {
        mContext = context
        screenWidth = DensityUtil.getScreenWidth(context)
    }

    abstract fun getFloat(): View?

    override fun onViewCreated(rootView: FrameLayout) {
        registerConfigChangeReceiver()
    }

    override fun initDokitViewLayoutParams(params: DokitViewLayoutParams?) {
        Mloger.d("initDokitViewLayoutParams")
        params?.y = 100
        // screenWidth minus the view width puts the window flush against the right edge, 100 px
        // from the top.
        params?.x = screenWidth - getRootView().width
        params?.height = DokitViewLayoutParams.WRAP_CONTENT
        params?.width = DokitViewLayoutParams.WRAP_CONTENT
    }

    override fun onMove(x: Int, y: Int, dx: Int, dy: Int) {
        super.onMove(x, y, dx, dy)
        // Every drag step applies the floating background; an edge background comes back only when
        // onUp or onEnterBackground docks the window in system mode.
        updateBg(R.drawable.rtc_ui_float_bg_floating)
    }

    override fun onUp(x: Int, y: Int) {
        Mloger.d("${systemLayoutParams == null} ================= ")
        // Snaps to the nearer half: with screenWidth 1080 and a 200-wide view, a release at x 700
        // (over 540) sets 880 and docks right, while x 540 docks left at 0.
        if (isNormalMode) {
            val params = normalLayoutParams
            if (params != null) {
                if (x > screenWidth / 2) {
                    params.leftMargin = screenWidth - getRootView().width
                    isLeft = false
                } else {
                    params.leftMargin = 0
                    isLeft = true
                }
                // Normal mode only moves the margin and leaves the background unchanged.
                updateViewLayout(params.javaClass.name, false)
            }
        } else {
            val params = systemLayoutParams
            if (params != null) {
                if (x > screenWidth / 2) {
                    params.x = screenWidth - getRootView().width
                    isLeft = false
                    updateBgCornerByPosition(false)
                } else {
                    updateBgCornerByPosition(true)
                    params.x = 0
                    isLeft = true
                }
                mWindowManager.updateViewLayout(
                        getRootView(),
                        params as android.view.ViewGroup.LayoutParams?
                )
            }
        }
        // super.onUp runs only after the new docked position has been applied.
        super.onUp(x, y)
    }

    override fun onEnterBackground() {
        super.onEnterBackground()
        Mloger.d("===============================onEnterBackground")
        val params = systemLayoutParams
        if (params != null) {
            // Decides the side from the current window x rather than isLeft, and does not update
            // isLeft.
            if (params.x > screenWidth / 2) {
                params.x = screenWidth - getRootView().width
                updateBgCornerByPosition(false)
            } else {
                updateBgCornerByPosition(true)
                params.x = 0
            }
            mWindowManager.updateViewLayout(
                    getRootView(),
                    params as android.view.ViewGroup.LayoutParams?
            )
        }
    }

    private fun updateBgCornerByPosition(left: Boolean) {
        if (left) {
            updateBg(R.drawable.rtc_ui_float_bg_right)

        } else {
            updateBg(R.drawable.rtc_ui_float_bg_left)
        }
    }

    private fun updateBg(resId: Int) {
        getFloat()?.setBackgroundResource(resId)
    }

    override fun onResume() {
        super.onResume()
        Mloger.d("onResume")
        if (isNormalMode) {
            // Normal mode resets the size to wrap content and redraws, while system mode only
            // reapplies the edge background for the current side.
            normalLayoutParams.width = DokitViewLayoutParams.WRAP_CONTENT
            normalLayoutParams.height = DokitViewLayoutParams.WRAP_CONTENT
            //刷新布局
            invalidate()
        } else {
            if (systemLayoutParams.x > screenWidth / 2) {
                updateBgCornerByPosition(false)
            } else {
                updateBgCornerByPosition(true)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun detach() {
        // The receiver must be unregistered before super.detach. It is registered only in
        // onViewCreated, and Android throws IllegalArgumentException when a receiver that was
        // never registered is unregistered.
        context.unregisterReceiver(mConfigChangeReceiver)
        super.detach()
    }

    protected fun finish() {
        // Goes through RtcFloatManager with isReal true, so the view is detached and no longer
        // reported as needed.
        RtcFloatManager.removeCallFloat()
    }

    //屏幕旋转广播
    private val mConfigChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onSreenOrientationConfigChange()
        }
    }


    private fun registerConfigChangeReceiver() {

        //注册屏幕旋转广播
        val intentFilter = IntentFilter().apply {
            addAction(Intent.ACTION_CONFIGURATION_CHANGED)
            // Close-system-dialogs broadcasts reach the same handler and also trigger a re-dock.
            addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        }
        // From API 33 the not-exported flag is passed, which closes the receiver to other apps;
        // older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(
                    mConfigChangeReceiver,
                    intentFilter,
                    Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            context.registerReceiver(mConfigChangeReceiver, intentFilter)
        }
    }

    //方向改变
    fun onSreenOrientationConfigChange() {
        Mloger.d("onSreenOrientationConfigChange getRotation = " + mWindowManager.defaultDisplay.rotation)
        if (mContext == null || rootView == null) {
            return
        }
        // The width is re-read because rotation swaps the screen dimensions, and the view re-docks
        // to the side in isLeft rather than its current position.
        screenWidth = DensityUtil.getScreenWidth(
                mContext!!
        )
        if (isNormalMode) {
            val params = normalLayoutParams
            if (params != null) {

                if (!isLeft) {
                    params.leftMargin = screenWidth - getRootView().width
                } else {
                    params.leftMargin = 0
                }
                updateViewLayout(params.javaClass.name, false)
                Mloger.d("=============lefteMargin   " + params.leftMargin)
            }
        } else {
            // Failures while updating the window layout are printed and ignored, which leaves the
            // window where it was.
            try {
                val params = systemLayoutParams

                if (params != null) {
                    if (!isLeft) {
                        params.x = screenWidth - getRootView().width
                    } else {
                        params.x = 0
                    }
                    Mloger.d("=============" + getRootView() + "   " + mWindowManager)
                    mWindowManager.updateViewLayout(
                            getRootView(),
                            params as android.view.ViewGroup.LayoutParams?
                    )
                    Mloger.d("=============lefteMargin2   " + params.x)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
