package com.jallalia.im.basic.bean

/**
 * 自动回复消息
 */
data class CSAutoContent(
    var data:List<String>,
    var isFirst:Boolean
)
