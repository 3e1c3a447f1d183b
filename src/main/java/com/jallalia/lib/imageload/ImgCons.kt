/*
 * Shared image constants: a default thumbnail tag and two resize sizes.
 */
package com.jallalia.lib.imageload

object ImgCons {
    val THUMBNAIL_DEFAULT = "default"
    val RESIZE_MIN = 250 //最小尺寸
    val RESIZE_NORMAL = 1000 //普通尺寸
}
