/*
 * Handles ImageType files: opening goes to jumpImage on the shared jump listener. The small icon
 * is left to the shared imageLoad loader with the file path, while big mode uses a fixed photo
 * drawable.
 */
package com.jallalia.lib.file.type

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.jallalia.lib.file.R
import com.jallalia.lib.file.utlis.FileManageHelp

open class ImageType : FileType {
    override fun openFile(filePath: String, view: View, context: Context) {
        //根据文件类型跳转
        FileManageHelp.instance.jumpListener?.jumpImage(filePath, view, context)
    }

    /**
     * If imageLoad is null, nothing is set and the ImageView keeps its previous drawable.
     */
    override fun loadingFile(filePath: String, pic: ImageView) {
        FileManageHelp.instance.imageLoad?.loadImage(pic, filePath)
    }

    override fun loadingBigFile(filePath: String, pic: ImageView) {
        pic.setImageResource(R.drawable.file_icon_photo_b)
    }
}
