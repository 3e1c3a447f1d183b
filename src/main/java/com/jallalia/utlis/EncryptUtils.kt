package com.jallalia.utlis

/**
 * The app's EncryptUtils is Blankj's.
 */
typealias EncryptUtils = com.blankj.utilcode.util.EncryptUtils
