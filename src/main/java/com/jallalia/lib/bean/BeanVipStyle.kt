package com.jallalia.lib.bean

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.R
import com.jallalia.utlis.Utils

/**
 * 描述：VIP 样式
 */
data class BeanVipStyle(
    val type_str: String = StringUtils.getString(R.string.base_vip_style_def),
    val type: Int = 0,
    val color: Int = ContextCompat.getColor(Utils.getContext(), R.color.theme_btn_color),
    var select: Boolean = false,
)
