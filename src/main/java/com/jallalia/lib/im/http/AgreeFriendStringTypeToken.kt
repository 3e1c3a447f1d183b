package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

/*** 同意好友的 TypeToken */
class AgreeFriendStringTypeToken : TypeToken<Any>() {

}
