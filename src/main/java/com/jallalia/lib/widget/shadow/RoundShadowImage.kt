/*
 * Builds a ConstraintLayout holding one center-cropped ImageView, sized square from the
 * sl_cornerRadius attribute of the ShadowLayout styleable (100dp if the attribute is absent), and
 * exposes that image view through getImg and img.
 */
package com.jallalia.lib.widget.shadow

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.jallalia.lib.widget.R
import com.jallalia.utlis.DensityUtil

/**
 * @description: 圆形图片，带阴影,阴影圆角(圆径)大小和阴影整体大小一致
 */
class RoundShadowImage @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : ConstraintLayout(context, attrs) {

    private lateinit var mIv: ImageView
    val typedArray: TypedArray

    /**
     * The typed array must be obtained before initView, which reads it, and is recycled right
     * after, so it must not be read once construction ends.
     */
    init {
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShadowLayout)
        initView()
        typedArray.recycle()
    }

    /**
     * JvmName keeps this getter from clashing with getImg for Java callers; both return the same
     * ImageView.
     */
    @get:JvmName("imgView") val img get() = getImg()
    fun getImg(): ImageView {
        return mIv
    }

    private fun initView() {
        mIv = ImageView(context)
        mIv.scaleType = ImageView.ScaleType.CENTER_CROP
        var size = DensityUtil.dp2px(context, 100)
        size = typedArray.getDimension(R.styleable.ShadowLayout_sl_cornerRadius, size.toFloat()).toInt()
        addView(mIv, size, size)
    }
}
