/*
 * Forwards every click to forwardMsgDialog along with the captured views and the shared IntRef, so
 * state changed through the ref stays visible to others holding it.
 */
package com.jallalia.module.im.utils

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * 点击事件监听器，处理转发弹窗的各种交互
 */
class ForwardMsgClickListener constructor(
    private val textView1: TextView,
    private val textView2: TextView,
    private val intRef: Ref.IntRef,
    private val imageView1: ImageView,
    private val imageView2: ImageView,
    private val editText: EditText,
) : View.OnClickListener {
    override fun onClick(v: View?) = forwardMsgDialog(
        textView1, textView2, intRef, imageView1, imageView2, editText, v
    )
}
