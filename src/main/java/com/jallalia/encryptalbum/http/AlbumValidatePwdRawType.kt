/*
 * Captures BeanVerifyPwd as a reflect Type, for the direct Gson parse.
 */
package com.jallalia.encryptalbum.http

import com.google.gson.reflect.TypeToken
import com.jallalia.encryptalbum.bean.BeanVerifyPwd

internal class AlbumValidatePwdRawType : TypeToken<BeanVerifyPwd?>()
