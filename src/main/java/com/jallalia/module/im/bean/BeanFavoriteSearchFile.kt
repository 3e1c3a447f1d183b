package com.jallalia.module.im.bean

/**
 * 收藏搜索：文件收藏的内容里只按文件名搜索。
 */
data class BeanFavoriteSearchFile(
    val name: String = ""
)
