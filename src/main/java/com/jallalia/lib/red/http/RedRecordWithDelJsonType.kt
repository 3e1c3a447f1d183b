/*
 * Holds the BeanBase type in a TypeToken for Gson parsing.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase

class RedRecordWithDelJsonType : TypeToken<BeanBase>()
