/*
 * Handles ZipType files: opening goes to jumpZip on the shared jump listener, and the icon methods
 * set fixed zip drawables, small or big.
 */
package com.jallalia.lib.file.type

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.jallalia.lib.file.R
import com.jallalia.lib.file.utlis.FileManageHelp

open class ZipType : FileType {

    override fun openFile(filePath: String, view: View, context: Context) {
        //根据文件类型跳转
        FileManageHelp.instance.jumpListener?.jumpZip(filePath, view, context)
    }

    override fun loadingFile(filePath: String, pic: ImageView) {
        pic.setImageResource(R.drawable.file_icon_zip)
    }

    /**
     * FileTypeManage.loadingBigFile does not call this, so file_icon_zip_b only appears for direct
     * callers.
     */
    override fun loadingBigFile(filePath: String, pic: ImageView) {
        pic.setImageResource(R.drawable.file_icon_zip_b)
    }
}
