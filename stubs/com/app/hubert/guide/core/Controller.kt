// Stand-in for NewbieGuide (com.app.hubert.guide, not served): shows the guide pages one after another as an overlay
// on the activity's content view: a dim layer with a clear hole over each highlighted view, the relative guide layout
// inflated beside it, a tap moves on (when the page is cancelable anywhere); once shown, a label is remembered in
// SharedPreferences and not shown again unless alwaysShow.
package com.app.hubert.guide.core

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.app.hubert.guide.listener.OnGuideChangedListener
import com.app.hubert.guide.model.GuidePage

class Controller internal constructor(
    private val activity: Activity,
    private val label: String,
    private val alwaysShow: Boolean,
    private val listener: OnGuideChangedListener?,
    private val pages: List<GuidePage>
) {
    private var overlay: GuideLayout? = null
    private var index = 0

    fun show() {
        if (overlay != null || pages.isEmpty()) return
        val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (!alwaysShow && prefs.getBoolean(label, false)) return
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        content.post {
            if (activity.isFinishing) return@post
            index = 0
            val layout = GuideLayout(activity)
            overlay = layout
            content.addView(layout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // Placed once the overlay is laid out, so it knows its own size and position.
            layout.post { if (overlay === layout) layout.showPage(pages[index]) }
            prefs.edit().putBoolean(label, true).apply()
            listener?.onShowed(this)
        }
    }

    fun remove() {
        val layout = overlay ?: return
        overlay = null
        (layout.parent as? ViewGroup)?.removeView(layout)
        listener?.onRemoved(this)
    }

    private fun next() {
        index++
        val layout = overlay ?: return
        if (index < pages.size) layout.showPage(pages[index]) else remove()
    }

    @SuppressLint("ViewConstructor")
    private inner class GuideLayout(context: Context) : FrameLayout(context) {
        private val dim = Paint().apply { color = Color.parseColor("#B0000000") }
        private val clear = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
        private val holes = ArrayList<RectF>()
        private var page: GuidePage? = null

        init {
            setWillNotDraw(false)
            setLayerType(LAYER_TYPE_SOFTWARE, null)
            isClickable = true
            setOnClickListener { if (page?.everywhereCancelable == true) next() }
        }

        fun showPage(page: GuidePage) {
            this.page = page
            removeAllViews()
            holes.clear()
            val origin = IntArray(2).also { getLocationInWindow(it) }
            for ((view, options) in page.highlights) {
                val loc = IntArray(2).also { view.getLocationInWindow(it) }
                val rect = Rect(loc[0] - origin[0], loc[1] - origin[1], loc[0] - origin[0] + view.width, loc[1] - origin[1] + view.height)
                holes.add(RectF(rect))
                val guide = options.relativeGuide ?: continue
                val guideView = LayoutInflater.from(context).inflate(guide.layout, this, false)
                val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                when (guide.gravity) {
                    Gravity.TOP -> { lp.gravity = Gravity.BOTTOM; lp.bottomMargin = height - rect.top; lp.leftMargin = rect.left }
                    Gravity.BOTTOM -> { lp.topMargin = rect.bottom; lp.leftMargin = rect.left }
                    Gravity.LEFT, Gravity.START -> { lp.gravity = Gravity.END; lp.rightMargin = width - rect.left; lp.topMargin = rect.top }
                    else -> { lp.leftMargin = rect.right; lp.topMargin = rect.top }
                }
                addView(guideView, lp)
            }
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), dim)
            for (hole in holes) canvas.drawRect(hole, clear)
            super.onDraw(canvas)
        }
    }

    private companion object {
        const val PREFS = "NewbieGuide"
    }
}
