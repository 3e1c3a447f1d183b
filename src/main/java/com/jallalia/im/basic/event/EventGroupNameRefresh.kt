/*
 * Pairs a nullable group id (default 0) with a required group name.
 */
package com.jallalia.im.basic.event

data class EventGroupNameRefresh(
    var groupId: Long? = 0, var groupName: String

)
