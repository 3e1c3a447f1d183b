package com.jallalia.lib.im.websocket.receive

/**
 * Values of a group's status (IMBeanGroup.status), the same numbers as the notices that change it
 * (WsDataGroup.CONTENT_TYPE_111 and CONTENT_TYPE_112).
 */
object Constant {
    /**
     * All members are muted.
     */
    const val SHUTUP_ALL_STATUS = 111

    /**
     * The mute of all members was lifted (a group's default status).
     */
    const val RECOVER_ALL_STATUS = 112
}
