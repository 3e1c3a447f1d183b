package com.jallalia.utlis

/**
 * The app's FragmentUtils is Blankj's.
 */
typealias FragmentUtils = com.blankj.utilcode.util.FragmentUtils
