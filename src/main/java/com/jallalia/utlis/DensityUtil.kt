/*
 * Converts between dp, sp and px, and reads screen, status bar and navigation bar sizes from the
 * context's resources and the default display. Some methods use real display metrics, which
 * include system bars, while others use plain or resource metrics. Widths and heights from
 * different methods can therefore differ on the same device. The layout helpers scale design sizes
 * against a 750 by 1334 grid, and getVoiceWidthByDuration turns an audio duration into a clamped
 * pixel width.
 */
package com.jallalia.utlis

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import kotlin.jvm.JvmStatic

object DensityUtil {
    // =========================== 单位转换 ===========================

    // Dp转Px
    @JvmStatic
    fun dp2px(context: Context, dpValue: Int): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncation rounds to the nearest value for positive input. For
        // example, 10dp at density 2.75 gives 27.5 + 0.5 = 28px.
        return (dpValue * scale + 0.5f).toInt()
    }
    // Dp转Px
    @JvmStatic
    fun dp2px(context: Context, dpValue: Float): Float {
        val scale = context.resources.displayMetrics.density
        // The 0.5 is added but never truncated, so the result is half a pixel above the exact
        // product. For example, 10f at density 2 gives 20.5.
        return dpValue * scale + 0.5f
    }

    // Px转Dp
    fun px2dp(context: Context, pxValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // For example, 100px at density 3 gives 33.33 + 0.5, which truncates to 33dp.
        return (pxValue / scale + 0.5f).toInt()
    }

    // Sp转Px
    @JvmStatic
    fun sp2px(ctx: Context, spValue: Float): Int {
        // scaledDensity includes the user's font size setting, so the same sp value can give
        // different px on the same screen.
        val fontScale: Float = ctx.resources.displayMetrics.scaledDensity
        return (spValue * fontScale + 0.5f).toInt()
    }

    // Px转Sp
    fun px2sp(context: Context, pxValue: Float): Int {
        val fontScale: Float = context.resources.displayMetrics.scaledDensity
        return (pxValue / fontScale + 0.5f).toInt()
    }

    // =========================== 屏幕参数 ===========================

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val resources = context.resources
        // Looks up the framework dimension by name. If it is not found, the id is 0 and the method
        // returns 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        var height = 0
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId)
        }
        return height
    }

    @JvmStatic
    fun getScreenHeight(context: Context): Int {
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        val display = manager.defaultDisplay
        //获取屏幕的高度，包括虚拟按键的高度
        display.getRealMetrics(outMetrics)
        return outMetrics.heightPixels
    }


    fun getNavigationBarHeight(context: Context): Int {
        var statusBarHeight = 0
        val resources = context.resources
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        //获取NavigationBar的高度
        if (resourceId > 0 && checkDeviceHasNavigationBar(context)) { // 判断是否有虚拟导航键
            statusBarHeight = resources.getDimensionPixelSize(resourceId)
        }
        return statusBarHeight
    }

    fun checkDeviceHasNavigationBar(context: Context): Boolean {
        var hasNavigationBar: Boolean = false
        val rs = context.resources
        val resourceId = rs.getIdentifier("config_showNavigationBar", "bool", "android")
        if (resourceId != 0) {
            hasNavigationBar = rs.getBoolean(resourceId);
        }
        try {
            // Reads the system property qemu.hw.mainkeys by reflection. A value of "1" forces
            // false, "0" forces true, and any other value keeps the config result. Any reflection
            // failure is ignored.
            val systemPropertiesClass = Class.forName("android.os.SystemProperties");
            val m = systemPropertiesClass.getMethod("get", String::class.java);
            val navBarOverride =
                m.invoke(systemPropertiesClass, "qemu.hw.mainkeys") as String;
            if ("1" == navBarOverride) {
                hasNavigationBar = false;
            } else if ("0" == navBarOverride) {
                hasNavigationBar = true;
            }
        } catch (e: java.lang.Exception) {

        }
        return hasNavigationBar;
    }

    fun isAllScreenDevice(context: Context): Boolean {
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = manager.defaultDisplay
        val point = Point()
        display.getRealSize(point)
        val width: Float
        val height: Float
        // Orders the sides so the ratio is always long side over short side, whatever the
        // orientation. For example, 1080x2340 gives 2.17, which is true, while 1080x1920 gives
        // 1.78, which is false.
        if (point.x < point.y) {
            width = point.x.toFloat()
            height = point.y.toFloat()
        } else {
            width = point.y.toFloat()
            height = point.x.toFloat()
        }
        return height / width >= 1.97f
    }

    @JvmStatic
    fun getScreenWidth(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        // getMetrics can leave out system decor areas, so this width may be smaller than the real
        // display width.
        wm.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.widthPixels
    }
    @JvmStatic
    fun getScreenMetrics(context: Context): Point {
        // Uses resource display metrics rather than the default display, so the values follow the
        // context's configuration.
        val dm: DisplayMetrics = context.resources.displayMetrics
        val w_screen: Int = dm.widthPixels
        val h_screen: Int = dm.heightPixels

        return Point(w_screen, h_screen)
    }

    fun convertDpToPixel(context: Context, dp: Float): Int {
        val resources: Resources = context.resources
        val metrics: DisplayMetrics = resources.displayMetrics
        // densityDpi / 160 is the dp scale, and the result is truncated, not rounded. For example,
        // 24dp at 480dpi gives 72px.
        return (dp * (metrics.densityDpi / 160f)).toInt()
    }

    /**
     * 可以按750份的尺寸设计
     * @param context
     * @param width 按照750分的尺寸
     */
    fun getPercentWidthSizeBigger(context: Context, width: Int): Int {
        // Computes the ceiling of width * screenWidth / 750. For example, width 100 on a 1080px
        // screen gives exactly 144, while width 1 gives 1080 / 750 = 1.44, which becomes 1 + 1 =
        // 2.
        return if (width * getScreenWidth(context) % 750 === 0) width * getScreenWidth(context) / 750 else width * getScreenWidth(
            context
        ) / 750 + 1
    }

    /**
     * 可以按1334份的尺寸设计
     * @param context
     * @param height 按照1334分的尺寸
     */
    fun getPercentHeightSizeBigger(context: Context, height: Int): Int {
        // Scales by screen height over 1334 and rounds up the same way.
        return if (height * getScreenHeight(context) % 1334 === 0) height * getScreenHeight(context) / 1334 else height * getScreenHeight(
            context
        ) / 1334 + 1
    }

    /**
     * @return 语音消息的布局大小
     */
    fun getVoiceWidthByDuration(
        context: Context,
        duration: Long,
        maxWidth: Int = 0
    ): Int {
        // maxWidth feeds both the dp formula and the px cap. For example, duration 10 and maxWidth
        // 217 give 10 * (180 / 180) + 105 = 115dp. At density 2 that is 230px, which min caps to
        // 217.
        if (maxWidth != 0) {
            val dp = duration * ((maxWidth - 37).toFloat() / 180f) + 68 + 37
            return Math.min(dp2px(context, dp.toInt()), maxWidth)
        } else {
            //没有最大值限制的简单处理
            val dp = 80 + 0.83 * duration
            return dp2px(context, dp.toInt())
        }
    }

    /**
     * 获取文字大小属性的值，单位为sp
     *
     * @param value 文字大小属性的id
     */
    fun getValueOfTextSizeAttr(
        context: Context,
        value: Int
    ): Int {
        val typedValue = TypedValue()
        val attribute =
            intArrayOf(value)
        val array =
            context.obtainStyledAttributes(
                typedValue.data,
                attribute
            )
        // Falls back to 12px if the attribute is missing, and the value is then converted to sp.
        // The TypedArray is recycled before returning.
        val textSize = array.getDimension(0, 12f)
        array.recycle()
        return px2sp(
            context,
            textSize
        )
    }

    /**
     * Returns true only if a visible decor child named navigationBarBackground exists and the
     * hide-navigation flag is clear. If no such child is found, it returns false.
     */
    fun isNavBarVisible(activity: Activity): Boolean {
        var isVisible = false
        val decorView: ViewGroup = activity.getWindow().getDecorView() as ViewGroup
        for (i in 0 until decorView.childCount) {
            val child = decorView.getChildAt(i)
            val id = child.id
            if (id != View.NO_ID) {
                if ("navigationBarBackground" == getResNameById(
                        activity,
                        id
                    ) && child.visibility == View.VISIBLE
                ) {
                    isVisible =
                        decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION == 0
                    break
                }
            }
        }
        return isVisible
    }

    /**
     * Returns "" when the id has no resource entry, so the name comparison in isNavBarVisible
     * fails instead of throwing.
     */
    private fun getResNameById(activity: Activity, id: Int): String {
        return try {
            activity.applicationContext.resources.getResourceEntryName(id)
        } catch (e: Exception) {
            ""
        }
    }

}
