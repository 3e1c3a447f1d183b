/*
 * Gson target mapping the decoded text to BeanAlbumInfo when cmdOp is 252.
 */
package com.jallalia.encryptalbum.http

import com.google.gson.reflect.TypeToken
import com.jallalia.encryptalbum.bean.BeanAlbumInfo

class AlbumSpaceParsedType : TypeToken<BeanAlbumInfo>()
