/*
 * Handles VideoType files: opening goes to jumpVideo, and both icon methods pass the path to the
 * shared imageLoad loader, doing nothing when it is null.
 */
package com.jallalia.lib.file.type

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.jallalia.lib.file.utlis.FileManageHelp

open class VideoType : FileType {
    override fun openFile(filePath: String, view: View, context: Context) {
        //根据文件类型跳转
        FileManageHelp.instance.jumpListener?.jumpVideo(filePath, view, context)
    }

    override fun loadingFile(filePath: String, pic: ImageView) {
        FileManageHelp.instance.imageLoad?.loadImage(pic, filePath)
    }

    /**
     * FileTypeManage.loadingBigFile does not call this; it sets file_icon_unknow_b for VideoType
     * instead.
     */
    override fun loadingBigFile(filePath: String, pic: ImageView) {
        FileManageHelp.instance.imageLoad?.loadImage(pic, filePath)
    }
}
