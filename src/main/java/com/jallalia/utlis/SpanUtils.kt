package com.jallalia.utlis

/**
 * The app's SpanUtils is Blankj's.
 */
typealias SpanUtils = com.blankj.utilcode.util.SpanUtils
