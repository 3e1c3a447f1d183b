package com.jallalia.encryptalbum.http

import com.google.gson.reflect.TypeToken
import com.jallalia.encryptalbum.bean.AlbumListBean
import com.jallalia.encryptalbum.bean.AlbumParentBean

/**
 * 返回值解析类
 */
class AlbumListParseType : TypeToken<AlbumListBean<AlbumParentBean>>()
