package com.jallalia.oneclicklogin.bean

/**
 * Posted from the one-click login page to switch the login screen: type 1 the code login, 2 the
 * account login.
 */
data class LoginWxEvent(var type: Int)
