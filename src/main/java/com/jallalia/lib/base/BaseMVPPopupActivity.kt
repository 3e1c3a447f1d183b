/*
 * Shows an MVP activity as a bottom popup. When isPopStyle is true, it slides in from the bottom,
 * turns into a popup window with swipe-back, and slides out on finish.
 */
package com.jallalia.lib.base

import android.os.Bundle
import com.jallalia.lib.R
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.lib.widget.swipeback.ISwipeBackActivity

abstract class BaseMVPPopupActivity<P : XPresenter<*>> : BaseMVPActivity<P>(), IPopupActivity, ISwipeBackActivity {
    override var isPopStyle = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // The enter animation is set before super.onCreate. finish sets its exit animation right
        // after super.finish, the point at which overridePendingTransition takes effect.
        if (isPopStyle) {
            overridePendingTransition(R.anim.slide_in_bottom, 0)
        }
        super.onCreate(savedInstanceState)
        if (isPopStyle) {
            changeToPopupWindow(this)
            initSwipeBack(this)
        }
    }

    override fun finish() {
        super.finish()
        if (isPopStyle) {
            overridePendingTransition(0, R.anim.slide_out_bottom)
        }
    }


}
