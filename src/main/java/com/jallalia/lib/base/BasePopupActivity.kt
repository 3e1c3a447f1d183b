/*
 * Shows a non-MVP activity as a popup. When isPopStyle is true, onCreate turns the window into a
 * popup sized by dialogHeight() and enables swipe-back, and finish slides it out downward.
 */
package com.jallalia.lib.base

import android.os.Bundle
import com.jallalia.lib.R
import com.jallalia.lib.widget.swipeback.ISwipeBackActivity

abstract class BasePopupActivity : BaseActivity(), IPopupActivity, ISwipeBackActivity {
    /**
     * isPopStyle is read in onCreate and finish, so turning it off has to happen through an
     * override or before super.onCreate.
     */
    override var isPopStyle = true

    /**
     * Unlike BaseMVPPopupActivity, no slide-in animation is set here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isPopStyle) {
            changeToPopupWindow(this, dialogHeight())
            initSwipeBack(this)
        }
    }

    override fun finish() {
        super.finish()
        if (isPopStyle) {
            overridePendingTransition(0, R.anim.slide_out_bottom)
        }
    }

    /**
     * Override ok: 设置 Dialog 的高，返回null 使用默认值
     *
     * @return PopUpActivity 的高
     */
    open fun dialogHeight(): Int? = null

}
