/*
 * Holds two integer input-box style constants: box is 0, line is 1.
 */
package com.jallalia.lib.widget.pwd

internal class BorderStyle {
    companion object {
        /**
         * 表示输入框的样式为方框
         */
        val BOX = 0
        /**
         * 表示输入框的样式为线性
         */
        val LINE = 1
    }
}
