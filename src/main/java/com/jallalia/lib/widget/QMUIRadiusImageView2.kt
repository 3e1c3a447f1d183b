package com.jallalia.lib.widget

import android.content.Context
import android.util.AttributeSet

/**
 * The app's rounded image view: QMUI's QMUIRadiusImageView2 (radius, border, circle) under the
 * app's own name.
 */
open class QMUIRadiusImageView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : com.qmuiteam.qmui.widget.QMUIRadiusImageView2(context, attrs, defStyleAttr)
