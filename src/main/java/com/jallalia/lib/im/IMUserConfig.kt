/*
 * Holds a mutable user name for IMManager.setUserConfig.
 */
package com.jallalia.lib.im

class IMUserConfig(var userName: String)
