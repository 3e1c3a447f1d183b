/*
 * Gson type token that deserializes JSON into an AlbumParentBean instance.
 */
package com.jallalia.encryptalbum.http

import com.google.gson.reflect.TypeToken
import com.jallalia.encryptalbum.bean.AlbumParentBean

class AlbumUpdateDirectType : TypeToken<AlbumParentBean>()
