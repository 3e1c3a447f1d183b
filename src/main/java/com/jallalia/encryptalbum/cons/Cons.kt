/*
 * Shared constants: upload result codes, upload folder names, the media base address and the image
 * and video type codes.
 */
package com.jallalia.encryptalbum.cons

object Cons {

    val UP_STATUS_NOT_SPACE = -1
    val UP_STATUS_MAX_SIZE = -2
    val UP_STATUS_ERROR = 0
    val UP_STATUS_SUSS = 1

    val UP_FOLDER_VIDEO = "vid"
    val UP_FOLDER_SNAPSHOT = "snapshot"
    const val UP_FOLDER_IMG = "img"

    const val ALBUM_URL = "http://media.example/"

    const val FILE_IMAGE = 100
    const val FILE_VIDEO = 200
}
