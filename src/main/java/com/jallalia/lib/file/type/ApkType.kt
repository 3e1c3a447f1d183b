/*
 * Handles ApkType files: opening is passed to jumpApk on the shared jump listener, and both icon
 * methods set the generic unknown drawables rather than a dedicated one.
 */
package com.jallalia.lib.file.type

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.jallalia.lib.file.R
import com.jallalia.lib.file.utlis.FileManageHelp

open class ApkType : FileType {
    /**
     * If no jumpListener is set, the safe call skips the jump and nothing opens.
     */
    override fun openFile(filePath: String, view: View, context: Context) {
        //根据文件类型跳转
        FileManageHelp.instance.jumpListener?.jumpApk(filePath, view, context)
    }

    override fun loadingFile(filePath: String, pic: ImageView) {
        //加载没有的文件类型
        pic.setImageResource(R.drawable.file_icon_unknown)
    }

    override fun loadingBigFile(filePath: String, pic: ImageView) {
        pic.setImageResource(R.drawable.file_icon_unknow_b)
    }
}
