/*
 * Handles CustomType files the same way as OtherType: opening goes to jumpOther on the shared jump
 * listener. Both icons are the generic unknown drawables, and FileTypeManage.loadingBigFile never
 * calls this class.
 */
package com.jallalia.lib.file.type

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.jallalia.lib.file.R
import com.jallalia.lib.file.utlis.FileManageHelp

open class CustomType : FileType {
    override fun openFile(filePath: String, view: View, context: Context) {
        //根据文件类型跳转
        FileManageHelp.instance.jumpListener?.jumpOther(filePath, view, context)
    }

    override fun loadingFile(filePath: String, pic: ImageView) {
        //自定义格式显示图标
        pic.setImageResource(R.drawable.file_icon_unknown)
    }

    override fun loadingBigFile(filePath: String, pic: ImageView) {
        pic.setImageResource(R.drawable.file_icon_unknow_b)
    }
}
