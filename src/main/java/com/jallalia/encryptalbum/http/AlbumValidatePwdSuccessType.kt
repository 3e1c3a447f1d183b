/*
 * Captures BeanVerifyPwd as a reflect Type, for the 252 branch's parse.
 */
package com.jallalia.encryptalbum.http

import com.google.gson.reflect.TypeToken
import com.jallalia.encryptalbum.bean.BeanVerifyPwd

internal class AlbumValidatePwdSuccessType : TypeToken<BeanVerifyPwd?>()
