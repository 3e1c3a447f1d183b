/*
 * Handles PdfType files: opening goes to jumpPdf on the shared jump listener, and the icon methods
 * set fixed pdf drawables. FileTypeManage.loadingBigFile delegates here for PdfType and its
 * subclasses.
 */
package com.jallalia.lib.file.type

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.jallalia.lib.file.R
import com.jallalia.lib.file.utlis.FileManageHelp

open class PdfType: FileType {

    override fun openFile(filePath: String, view: View, context: Context) {
        //根据文件类型跳转
        FileManageHelp.instance.jumpListener?.jumpPdf(filePath, view, context)
    }

    override fun loadingFile(filePath: String, pic: ImageView) {
        pic.setImageResource(R.drawable.file_icon_pdf)
    }

    override fun loadingBigFile(filePath: String, pic: ImageView) {
        pic.setImageResource(R.drawable.file_icon_pdf_b)
    }
}
