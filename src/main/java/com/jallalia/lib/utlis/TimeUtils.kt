package com.jallalia.lib.utlis

/**
 * The app keeps one TimeUtils (and one server clock) for both packages that name it.
 */
typealias TimeUtils = com.jallalia.utlis.TimeUtils
