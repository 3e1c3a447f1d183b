package com.jallalia.lib.file.listener

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.jallalia.lib.file.R
import com.jallalia.lib.file.utlis.FileManageHelp

/**
 * Loads the thumbnails of the file picker (images, and a frame of videos) with Glide.
 */
class MyFileImageListener : FileManageHelp.ImageLoadListener {
    override fun loadImage(pic: ImageView, filePath: String) {
        Glide.with(pic).load(filePath).centerCrop().placeholder(R.drawable.file_icon_photo_b).into(pic)
    }
}
