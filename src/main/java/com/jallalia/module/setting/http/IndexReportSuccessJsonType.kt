/*
 * Captures Any? as a runtime Type for Gson's direct element parse.
 */
package com.jallalia.module.setting.http

import com.google.gson.reflect.TypeToken

class IndexReportSuccessJsonType : TypeToken<Any?>()
