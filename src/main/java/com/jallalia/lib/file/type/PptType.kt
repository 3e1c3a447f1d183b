/*
 * Handles PptType files: opening goes to jumpPpt on the shared jump listener, and the icon methods
 * set fixed ppt drawables. FileTypeManage.loadingBigFile delegates here for PptType and its
 * subclasses.
 */
package com.jallalia.lib.file.type

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.jallalia.lib.file.R
import com.jallalia.lib.file.utlis.FileManageHelp

open class PptType : FileType {
    override fun openFile(filePath: String, view: View, context: Context) {
        //根据文件类型跳转
        FileManageHelp.instance.jumpListener?.jumpPpt(filePath, view, context)
    }

    override fun loadingFile(filePath: String, pic: ImageView) {
        pic.setImageResource(R.drawable.file_icon_ppt)
    }

    override fun loadingBigFile(filePath: String, pic: ImageView) {
        pic.setImageResource(R.drawable.file_icon_ppt_b)
    }
}
