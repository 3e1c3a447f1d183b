// Stand-in for BadgeView's q.rorbin.badgeview.QBadgeView (not served): draws a badge over the bound target view
// through the target's ViewOverlay: a count (number > 0, "99+" above 99), a plain dot (negative number or empty
// text) or the given text, on the given background or a red circle, placed by gravity, offset and padding;
// number 0 or hide() removes it.
package q.rorbin.badgeview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View

class QBadgeView(context: Context?) : View(context), Badge {

    private var target: View? = null
    private var text: String? = null
    private var dot = false
    private var shown = false
    private var gravity = Gravity.END or Gravity.TOP
    private var background: Drawable? = null
    private var padding = dp(4f)
    private var offsetX = dp(1f)
    private var offsetY = dp(1f)
    private var showShadow = true
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 11f * (context?.resources?.displayMetrics?.scaledDensity ?: 1f)
        textAlign = Paint.Align.CENTER
    }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    private val layoutListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> update() }

    private val badgeDrawable = object : Drawable() {
        override fun draw(canvas: Canvas) {
            if (!shown) return
            val b = bounds
            val bg = background
            if (bg != null) {
                bg.bounds = b
                bg.draw(canvas)
            } else {
                if (showShadow) {
                    fillPaint.setShadowLayer(dp(1f), 0f, dp(1f), 0x33000000)
                } else {
                    fillPaint.clearShadowLayer()
                }
                val r = b.height() / 2f
                canvas.drawRoundRect(b.left.toFloat(), b.top.toFloat(), b.right.toFloat(), b.bottom.toFloat(), r, r, fillPaint)
            }
            val t = text
            if (!dot && !t.isNullOrEmpty()) {
                val y = b.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2
                canvas.drawText(t, b.exactCenterX(), y, textPaint)
            }
        }

        override fun setAlpha(alpha: Int) {
            textPaint.alpha = alpha
            fillPaint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            fillPaint.colorFilter = colorFilter
        }

        @Suppress("OVERRIDE_DEPRECATION")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }

    /**
     * The badge is drawn in the target's overlay, and the target keeps its place in the layout;
     * the library's QBadgeView instead takes the target out of its parent and wraps it in a badge
     * container.
     */
    override fun bindTarget(view: View): Badge {
        target?.let {
            it.overlay.remove(badgeDrawable)
            it.removeOnLayoutChangeListener(layoutListener)
        }
        target = view
        view.overlay.add(badgeDrawable)
        view.addOnLayoutChangeListener(layoutListener)
        update()
        return this
    }

    override fun setBadgeNumber(badgeNum: Int): Badge {
        when {
            badgeNum < 0 -> { dot = true; text = null; shown = true }
            badgeNum == 0 -> { dot = false; text = null; shown = false }
            else -> { dot = false; text = if (badgeNum > 99) "99+" else badgeNum.toString(); shown = true }
        }
        update()
        return this
    }

    override fun setBadgeText(badgeText: String?): Badge {
        text = badgeText
        dot = badgeText != null && badgeText.isEmpty()
        shown = badgeText != null
        update()
        return this
    }

    override fun setBadgeGravity(gravity: Int): Badge {
        this.gravity = gravity
        update()
        return this
    }

    override fun setBadgeBackground(drawable: Drawable?): Badge {
        background = drawable
        update()
        return this
    }

    override fun setBadgePadding(padding: Float, isDpValue: Boolean): Badge {
        this.padding = if (isDpValue) dp(padding) else padding
        update()
        return this
    }

    override fun setGravityOffset(offset: Float, isDpValue: Boolean): Badge = setGravityOffset(offset, offset, isDpValue)

    override fun setGravityOffset(offsetX: Float, offsetY: Float, isDpValue: Boolean): Badge {
        this.offsetX = if (isDpValue) dp(offsetX) else offsetX
        this.offsetY = if (isDpValue) dp(offsetY) else offsetY
        update()
        return this
    }

    override fun setShowShadow(showShadow: Boolean): Badge {
        this.showShadow = showShadow
        update()
        return this
    }

    /**
     * The animate argument is ignored and the badge disappears at once; in the library, true plays
     * a disappearing animation first.
     */
    override fun hide(animate: Boolean) {
        shown = false
        update()
    }

    private fun update() {
        val t = target ?: return
        val w: Int
        val h: Int
        if (dot || text.isNullOrEmpty()) {
            w = (padding * 2).toInt().coerceAtLeast(1)
            h = w
        } else {
            val textH = textPaint.descent() - textPaint.ascent()
            h = (textH + padding).toInt()
            w = maxOf(h, (textPaint.measureText(text) + padding * 2).toInt())
        }
        val out = Rect()
        val container = Rect(0, 0, t.width, t.height)
        container.inset(offsetX.toInt(), offsetY.toInt())
        Gravity.apply(gravity, w, h, container, out, t.layoutDirection)
        badgeDrawable.bounds = out
        badgeDrawable.invalidateSelf()
        t.invalidate()
    }

    private fun dp(v: Float): Float = v * (context?.resources?.displayMetrics?.density ?: 1f)
}
