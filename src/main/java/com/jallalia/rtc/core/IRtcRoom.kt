/*
 * Contract for joining and leaving a named room with a token, reporting to registered
 * IRoomStatusListener instances until dispose.
 */
package com.jallalia.rtc.core

import android.content.Context

interface IRtcRoom {

    fun addRoomStatusListener(listener: IRoomStatusListener)

    fun removeRoomStatusListener(listener: IRoomStatusListener)

    fun dispose()


    fun init(context: Context)

    /**
     * 加入逻辑房间
     * @param token 房间凭证
     * @param room 房间ID
     */
    fun joinRoom(room: String, token: String)

    fun quiteRoom(room: String)
}
