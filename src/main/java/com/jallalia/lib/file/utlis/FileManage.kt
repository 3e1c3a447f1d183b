/*
 * Declares one contract for opening a file from its type, path, view and context.
 */
package com.jallalia.lib.file.utlis

import android.content.Context
import android.view.View

import com.jallalia.lib.file.type.FileType

/**
 * 文件打开管理类
 * */
interface FileManage {
    fun openFile(fileType: FileType?, filePath: String?, view: View?, context: Context?)
}
