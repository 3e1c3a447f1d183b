/*
 * Event carrying a single flag for whether the group album is visible.
 */
package com.jallalia.im.basic.bean

data class EventGroupAlbum(val visible:Boolean)
