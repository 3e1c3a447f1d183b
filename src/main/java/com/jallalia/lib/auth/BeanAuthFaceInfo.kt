package com.jallalia.lib.auth

/**
 * What the server hands out for a face check (auth/tencent/face), with the user and device it is
 * made for filled in by the caller.
 */
class BeanAuthFaceInfo {
    var userId: String? = null
    var deviceId: String? = null
    var brand: String? = null
}
