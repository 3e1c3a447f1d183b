/*
 * A factory function that returns a new IMFriendsManager on every call.
 */
package com.jallalia.lib.im

class IMFriendsManagerFactory : () -> IMFriendsManager {
    override fun invoke(): IMFriendsManager = IMFriendsManager()
}
