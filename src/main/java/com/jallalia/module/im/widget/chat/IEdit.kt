/*
 * Edit-flow callbacks taking a duration and text; all four are abstract.
 */
package com.jallalia.module.im.widget.chat

interface IEdit {
    /// 开始编辑
    fun startEdit(duration: Long, txt: String)

    /// 仅消除状态
    fun cancel()

    /// 完成编辑
    fun endEdit(content: String)

    fun close()
}
