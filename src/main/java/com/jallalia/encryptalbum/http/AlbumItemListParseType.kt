package com.jallalia.encryptalbum.http

import com.google.gson.reflect.TypeToken
import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.encryptalbum.bean.AlbumListBean

/**
 * 返回值解析类
 */
class AlbumItemListParseType : TypeToken<AlbumListBean<AlbumDetailBean>>()
