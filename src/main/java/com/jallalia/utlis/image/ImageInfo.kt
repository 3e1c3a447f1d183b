package com.jallalia.utlis.image

import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.extend.imageSize

import java.io.Serializable

class ImageInfo(val imgPath: String, var width: Int = 0, var height: Int = 0, var size: Long = 0) : Serializable {
    init {
        // Dimensions and size are always taken from the decoded image
        val bitmap = ImageUtils.getBitmap(imgPath)
        width = bitmap.width
        height = bitmap.height
        size = bitmap.imageSize()
        // Released at once, since only the three numbers are kept after construction.
        bitmap.recycle()
    }
}
