/*
 * Handles AudioType files: opening goes to jumpAudio on the shared jump listener, and the icon
 * methods set fixed audio drawables, small or big.
 */
package com.jallalia.lib.file.type

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.jallalia.lib.file.R
import com.jallalia.lib.file.utlis.FileManageHelp

open class AudioType : FileType {
    /**
     * A null jumpListener makes this a no-op, and the path is not checked here.
     */
    override fun openFile(filePath: String, view: View, context: Context) {
        //根据文件类型跳转
        FileManageHelp.instance.jumpListener?.jumpAudio(filePath, view, context)
    }

    override fun loadingFile(filePath: String, pic: ImageView) {
        pic.setImageResource(R.drawable.file_icon_audio)
    }

    override fun loadingBigFile(filePath: String, pic: ImageView) {
        pic.setImageResource(R.drawable.file_icon_audio_b)
    }
}
