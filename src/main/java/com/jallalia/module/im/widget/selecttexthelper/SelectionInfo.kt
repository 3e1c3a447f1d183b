package com.jallalia.module.im.widget.selecttexthelper

/**
 * 当前划选的范围和内容
 */
class SelectionInfo {
    @JvmField
    var mStart: Int = 0

    @JvmField
    var mEnd: Int = 0

    @JvmField
    var mSelectionContent: String? = null
}
