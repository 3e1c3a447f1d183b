/*
 * Decides whether a touch was a quick tap or a drag or long press for the text selection helper.
 * The state it keeps between events is reset on ACTION_DOWN, so each gesture has to begin with
 * one.
 */
package com.jallalia.module.im.widget.selecttexthelper

import android.content.Context
import android.view.MotionEvent

class SelectTextGesture(context: Context) {
    var mClickTime = 0L
    var mDownRawY = 0F
    var isMove = false

    fun dispatch(ev: MotionEvent) {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                mClickTime = System.currentTimeMillis()
                mDownRawY=ev.rawY
                isMove=false
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                //点击时间
                if (System.currentTimeMillis() - mClickTime < 200&&!isMove) {
                    SelectableTextHelper.hideShowingTextSelector()
                } else {
                    SelectableTextHelper.performShowPopup()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (ev.rawY!=mDownRawY&&!isMove) {
                    isMove=true
                }
            }
        }
    }


}
