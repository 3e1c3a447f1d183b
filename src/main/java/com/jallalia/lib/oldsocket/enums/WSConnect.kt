package com.jallalia.lib.oldsocket.enums

/**
 * socket连接状态
 */
enum class WSConnect(status:Int) {
    /**
     * The status number is not stored as a property, so it cannot be read back.
     */
    NOT(0),//未/待连接
    ING(1),//连接中
    SUSS(2),//连接成功
    FAIL(3);//连接失败
}
