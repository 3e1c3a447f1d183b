/*
 * Has no properties, and instances compare by identity since it is not a data class.
 */
package com.jallalia.im.basic.event

class EventFriendApply()
