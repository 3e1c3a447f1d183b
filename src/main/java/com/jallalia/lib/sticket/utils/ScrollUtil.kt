/*
 * Holds one shared ScrollUtil that fades registered views in as a RecyclerView scrolls them
 * upward. initLocationY fixes the threshold Y after the first layout, and addView/removeView keep
 * the shared list. initRecyclerView's scroll listener then sets each listed view's alpha from its
 * screen Y. Until layout finishes, locationY stays 0.
 */
package com.jallalia.lib.sticket.utils

import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.lib.app.BaseApp
import com.jallalia.utlis.DensityUtil
import com.tencent.mars.xlog.Mloger
import kotlin.math.abs

/** 处理图片渐变透明
 *  单例对象是懒加载，只有用到的时候才回去创建对象
 */
class ScrollUtil {

    var locationY = 0
    val list = ArrayList<View>();

    // 在view显示时,判断需要多少滑动距离 view渐变到透明
    private val subY: Int by lazy {
        DensityUtil.dp2px(BaseApp.instance(), 30)
    }


    // 单例模式
    companion object {
        @get:JvmName("lazyInstance")
        private val instance: ScrollUtil by lazy {
            ScrollUtil()
        }
        fun getInstance(): ScrollUtil {
            return instance
        }
    }

    /** 滚动时根据已添加 view 在屏幕上的位置设置其透明度
     */
    fun initRecyclerView(recylerView: RecyclerView) {
        // A single array is reused by every scroll callback.
        val location = intArrayOf(0, 0)
        recylerView.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                for (item in list){
                    item.getLocationOnScreen(location)
                    // Below the threshold the view is hidden, and more than subY above it the view
                    // is fully opaque.
                    if (location[1] > locationY){
                        item.alpha = 0f
                    } else if (location[1] < locationY - subY){
                        item.alpha = 1f
                    } else {
                        // Alpha grows with distance above the threshold. For example, with
                        // locationY 500 and subY 90 px, a view at y 455 gets 45/90 = 0.5.
                        val value = abs(location[1] - locationY).toFloat() / subY
                        item.alpha = value
                    }
                }

            }
        })
    }

    // 等布局完成后再获取 view 的位置
    fun initLocationY(view: View) {
        val vto: ViewTreeObserver = view.getViewTreeObserver() // 获得视图树监听器
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                Mloger.d("Circle onGlobalLayout ============= ")
                // The listener removes itself, so locationY is computed only from the first
                // layout.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val location = intArrayOf(0,0)
                view.getLocationOnScreen(location) // location[0] 是 x，location[1] 是 y
                // 减去 20dp 作为起始位置
                locationY = location[1] - DensityUtil.dp2px(BaseApp.instance(), 20)
            }
        })
    }

    // 添加view
    fun addView(view : View) {
        // This check keeps each view in the list only once, so it is updated once per scroll.
        if (!list.contains(view)){
            list.add(view)
        }
    }

    fun removeView(view : View) {
        list.remove(view)
    }

    fun destroy() {
        list.clear()
    }

    /**
     * 位置大于 32 且按 8 个一行时位于第 7、8 个时返回 true
     */
    fun isAccordPosition(position : Int): Boolean {
        // For example, 38 gives 38 % 8 = 6, which returns true, while 30 returns false because it
        // is not above 32.
        if (position > 32 && (position %8 ==6 || position % 8 ==7)){
            return true
        }
        return false
    }
}
