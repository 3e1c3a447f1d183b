package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

/** 同意好友的 TypeToken （用于 Gson().fromJson） */
class AgreeFriendElementTypeToken : TypeToken<Any>() {

}
