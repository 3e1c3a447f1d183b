/*
 * Handles TxtType files: opening goes to jumpTxt on the shared jump listener, and the icon methods
 * set fixed txt drawables. FileTypeManage.loadingBigFile delegates here for TxtType and its
 * subclasses.
 */
package com.jallalia.lib.file.type

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.jallalia.lib.file.R
import com.jallalia.lib.file.utlis.FileManageHelp

open class TxtType : FileType {

    override fun openFile(filePath: String, view: View, context: Context) {
        //根据文件类型跳转
        FileManageHelp.instance.jumpListener?.jumpTxt(filePath, view, context)
    }

    override fun loadingFile(filePath: String, pic: ImageView) {
        pic.setImageResource(R.drawable.file_icon_txt)
    }

    override fun loadingBigFile(filePath: String, pic: ImageView) {
        pic.setImageResource(R.drawable.file_icon_txt_b)
    }
}
