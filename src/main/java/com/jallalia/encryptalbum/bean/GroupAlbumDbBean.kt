/*
 * Immutable value pairing a group id and task id with string content.
 */
package com.jallalia.encryptalbum.bean

data class GroupAlbumDbBean(val groupId: Long, val taskId: Long, val content: String)
