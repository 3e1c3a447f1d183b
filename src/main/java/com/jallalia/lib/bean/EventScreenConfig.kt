/*
 * Holds five nullable screen settings that all default to null, so an unset field stays distinct
 * from false or zero.
 */
package com.jallalia.lib.bean

data class EventScreenConfig(
    var screenOrientation: Int? = null,
    var isFullScreen: Boolean? = null,
    var isIgnoreCloseDialog: Boolean? = null,
    var isCanGoBack: Boolean? = null,
    var isShowNavigation: Boolean? = null
)
