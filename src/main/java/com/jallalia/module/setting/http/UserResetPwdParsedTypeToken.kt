/*
 * Gson type token for Any, used by UserResetPwdSuccessHandler for decoded cmdOp 252 payloads.
 */
package com.jallalia.module.setting.http

import com.google.gson.reflect.TypeToken

class UserResetPwdParsedTypeToken : TypeToken<Any>()
