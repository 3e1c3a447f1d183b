package com.jallalia.encryptalbum.http

import com.google.gson.reflect.TypeToken

/**
 * 返回值解析类
 */
class AlbumItemMoveParseType : TypeToken<Any>()
