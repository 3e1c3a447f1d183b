/*
 * Gson target mapping the reply tree to BeanAlbumInfo when cmdOp isn't 252.
 */
package com.jallalia.encryptalbum.http

import com.google.gson.reflect.TypeToken
import com.jallalia.encryptalbum.bean.BeanAlbumInfo

class AlbumSpaceDirectType : TypeToken<BeanAlbumInfo>()
