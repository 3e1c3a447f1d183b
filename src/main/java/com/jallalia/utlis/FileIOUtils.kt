package com.jallalia.utlis

/**
 * The app's FileIOUtils is Blankj's.
 */
typealias FileIOUtils = com.blankj.utilcode.util.FileIOUtils
