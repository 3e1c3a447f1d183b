package com.jallalia.lib.file.type

import android.content.Context
import android.view.View
import android.widget.ImageView

interface FileType {
    /**
     * 打开文件
     * @param filePath
     * @param view
     * @param context
     */
    fun openFile(filePath: String, view: View, context: Context)

    /**
     * 加载文件图片
     * @param filePath
     * @param pic
     */
    fun loadingFile(filePath: String, pic: ImageView)

    /**
     * This is the large-mode icon. FileTypeManage calls it only for the types it lists.
     */
    fun loadingBigFile(filePath: String, pic: ImageView)
}
