/*
 * Scales ViewPager2 pages from full size at the center position down to 0.8 at one page away and
 * beyond. It also moves each page's horizontal pivot so that shrunk neighbors are pulled toward
 * the current page. Elevation is set to minus the distance, so nearer pages draw above farther
 * ones.
 */
package com.jallalia.lib.widget.transformer

import android.view.View

import androidx.viewpager2.widget.ViewPager2

import kotlin.math.abs

/**
 * @description: 缩放viewpage转场动画
 */
class ScaleInTransformer : ViewPager2.PageTransformer {

    private val mMinScale: Float = DEFAULT_MIN_SCALE

    override fun transformPage(view: View, position: Float) {
        view.elevation = -abs(position)

        val width = view.width
        val height = view.height
        // Both pivots are reset to the center first; the branches below then override pivotX only.
        view.pivotY = (height / 2).toFloat()
        view.pivotX = (width / 2).toFloat()

        // Pages more than one page to the left stay at minimum scale, pivoted on their right edge,
        // which matches where the next branch ends at position -1.
        if (position < -1) {
            view.scaleX = mMinScale
            view.scaleY = mMinScale
            view.pivotX = width.toFloat()
        } else if (position <= 1) {
            if (position < 0) {
                // Left neighbor: at position -0.5 the scale is 0.2 * 0.5 + 0.8 = 0.9 and pivotX is
                // 0.75 of the width, moving toward the right edge as the page leaves.
                val scaleFactor = ((1 - mMinScale) * (1 + position) + mMinScale)
                view.scaleX = scaleFactor
                view.scaleY = scaleFactor
                view.pivotX = width * (DEFAULT_CENTER + DEFAULT_CENTER * (-position))
            } else {
                // Right side: at position 0.5 the scale is 0.9 and pivotX is 0.25 of the width,
                // reaching the left edge at position 1.
                val scaleFactor = ((1 - mMinScale) * (1 - position) + mMinScale)
                view.scaleX = scaleFactor
                view.scaleY = scaleFactor
                view.pivotX = width * ((1 - position) * DEFAULT_CENTER)
            }
        } else {
            view.pivotX = 0f
            view.scaleX = mMinScale
            view.scaleY = mMinScale
        }
    }

    companion object {
        /**
         * 放大的中心线
         */
        const val DEFAULT_CENTER: Float = 0.5f

        /**
         * 下一页视图的最小缩放
         */
        const val DEFAULT_MIN_SCALE: Float = 0.8f
    }
}
