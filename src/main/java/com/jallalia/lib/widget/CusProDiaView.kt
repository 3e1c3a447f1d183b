/*
 * Inflates view_dialog_loading into this RelativeLayout; callers change the loading message
 * through setLoadTxt, which writes it to tv_load.
 */
package com.jallalia.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView

/**
 * 描述：带有加载文本的加载动画布局
 * 利用setLoadTxt(String loadTxt) 设置加载文案
 */
class CusProDiaView(context: Context, attributeSet: AttributeSet) :
    RelativeLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_dialog_loading, this)
        initView()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * 设置加载文案
     */
    fun setLoadTxt(loadTxt: String) {
        findViewById<TextView>(R.id.tv_load).text = loadTxt
    }

    private fun initView() {

    }
}
