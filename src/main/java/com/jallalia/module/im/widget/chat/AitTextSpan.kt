/*
 * Tags a text range with a display string, a user id and its start and end offsets.
 */
package com.jallalia.module.im.widget.chat

import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import java.io.Serializable

/**
 * 这是一段特别的艾特span
 */
class AitTextSpan(val showText: String, val userId: Long, val start: Int, val end: Int) : MetricAffectingSpan(), Serializable {

    /**
     * Both overrides are empty, so the span changes neither how the text is drawn nor how it is
     * measured.
     */
    override fun updateDrawState(tp: TextPaint) {

    }

    override fun updateMeasureState(p: TextPaint) {

    }

    data class UnSpanText(var start: Int, var end: Int, var returnText: String)
}
