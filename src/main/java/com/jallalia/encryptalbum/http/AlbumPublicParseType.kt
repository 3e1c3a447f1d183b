package com.jallalia.encryptalbum.http

import com.google.gson.reflect.TypeToken
import com.jallalia.encryptalbum.bean.AlbumDetailBean

/**
 * 返回值解析类
 */
class AlbumPublicParseType : TypeToken<List<AlbumDetailBean>>()
