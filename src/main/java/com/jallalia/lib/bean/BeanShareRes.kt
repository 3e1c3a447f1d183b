package com.jallalia.lib.bean

/**
 * Holds an integer code, nullable extra text, and private srt defaulting to "share".
 */
data class BeanShareRes(val code: Int, val extra: String? = "", private val srt: String = "share")
