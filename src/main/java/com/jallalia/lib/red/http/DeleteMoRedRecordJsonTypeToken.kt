/*
 * Carries the BeanBase? type at runtime for Gson when it reads JsonElement payloads.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase

class DeleteMoRedRecordJsonTypeToken : TypeToken<BeanBase?>() {}
