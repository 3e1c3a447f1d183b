/*
 * Moves the dialog content view vertically as the keyboard opens, closes or resizes the content,
 * animating its translationY through ForwardingUtils.startAnim. The view is read through an
 * ObjectRef at callback time, so it can be set after construction. A null view makes each callback
 * do nothing.
 */
package com.jallalia.module.im.utils

import android.view.View
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.tencent.mars.xlog.Mloger
import kotlin.jvm.internal.Ref

/**
 * 软键盘状态回调
 */
class ForwardMsgKeyboardCallback constructor(
    private val contentView: Ref.ObjectRef<View?>,
    private val utils: ForwardingUtils
) : BaseNiceDialog.KeyboardStateCallback {
    override fun onKeyboardClosedState() {
        contentView.element?.let { view ->
            if (view.translationY != 0F) {
                view.postDelayed({
                    utils.startAnim(0F, view)
                }, 50)
            }
        }
    }

    override fun onKeyboardShowState(overlappingH: Int) {
        contentView.element?.let { view ->
            if (view.translationY != overlappingH.toFloat()) {
                view.postDelayed({
                    val float = overlappingH.toFloat()
                    Mloger.e("--------onContentHeightChange------overlappingH.toFloat()==>$float")
                    utils.startAnim(float, view)
                }, 50)
            }
        }
    }

    override fun onContentHeightChange(overlappingH: Int) {
        contentView.element?.let { view ->
            if (view.translationY != overlappingH.toFloat()) {
                val float = overlappingH.toFloat()
                Mloger.e("-------onContentHeightChange-------overlappingH.toFloat()==>$float")
                // Unlike the show and close paths, this one animates at once and passes 200 as the
                // third argument.
                utils.startAnim(float, view,200)
            }
        }
    }
}
