package com.jallalia.module.im.widget.linktext

/**
 * 文本中自动识别的链接种类
 */
enum class AutoLinkMode {
    /** 网址 */
    MODE_URL,

    /** 电话号码 */
    MODE_PHONE
}
