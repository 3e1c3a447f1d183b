package com.jallalia.encryptalbum.bean

/**
 * Every field is a var with a default, so it can start empty and be filled in.
 */
data class BeanFileData (
	var url: String = "", // cover 的下载链接
	var w: Int = 0, // 图片的实际宽度
	var h: Int = 0, // 图片的实际高度
	var cover: String = "", // 封面的名字
	var d: Int = 0
)
