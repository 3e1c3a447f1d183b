/*
 * Holds a saved snapshot's file path and its scaled pixel width and height.
 */
package com.jallalia.lib.extend

data class ImageInfo(val path : String,val width: Int,val height: Int)
