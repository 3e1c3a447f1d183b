/*
 * Shows a one-time guide popup next to a view. It waits for the view's next global layout, stores
 * the shown flag through SPUtils, then builds an EasyPopup, anchors it to the view and schedules a
 * dismiss three seconds later.
 */
package com.jallalia.im.widgets.utils

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.PopupWindow
import com.blankj.utilcode.util.SizeUtils
import com.jallalia.im.R
import com.jallalia.lib.widget.popup.EasyPopup
import com.jallalia.utlis.SPUtils
import java.lang.ref.WeakReference

object IMGuideUtils {


    fun showFriendGroup(view: View) {
        // The listener is registered only while the stored flag is unset; the default of false
        // means the guide shows when no value has been saved yet.
        if (!SPUtils.get("guide_friend_group", false)) {
            view.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Global layout fires on every layout pass, so the listener removes itself
                    // first to make the popup appear once per registration.
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // The flag is written before the popup is built, so the guide counts as shown
                    // even if createPopup returns null.
                    SPUtils.put("guide_friend_group", true)
                    val popup = EasyPopup(view.context)
                        .setContentView(R.layout.guide_friend_group, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED)
                        .setFocusAndOutsideEnable(true)
                        .setFocusable(false)
                        .setBackgroundDimEnable(true)
                        .setAnimationStyle(R.style.EnlargeAnimation_Bottom)
                        .setDimValue(0f)
                        .createPopup()
                    // A null popup means nothing is shown and no dismiss is scheduled.
                    popup?.let {
                        // Auto-dismiss after 3 seconds without holding the popup strongly
                        val popupRef = WeakReference(it)
                        view.postDelayed({
                            popupRef.get()?.dismiss()
                        }, 3000)
                        // The dismiss is posted before the show call, so the 3000 ms count starts
                        // just before the popup appears; the popup is offset from the anchor by
                        // 16dp and 6dp.
                        it.showAtAnchorView(
                            view,
                            1,
                            3,
                            SizeUtils.dp2px(16f),
                            SizeUtils.dp2px(6f)
                        )
                    }

                }


            })

        }
    }

}
