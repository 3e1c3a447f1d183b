/*
 * Holds three string key constants, each equal to its constant name in lowercase.
 */
package com.jallalia.lib.api.constants

object FriendCircleConstants {
    const val CIRCLE_FRIEND_IMAGES = "circle_friend_images"
    const val CIRCLE_FRIEND_IMAGES_POSITION = "circle_friend_images_position"
    const val CIRCLE_FRIEND_ID = "circle_friend_id"
}
