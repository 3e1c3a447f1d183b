/*
 * Captures Any? as a runtime Type for parsing unpacked string payloads.
 */
package com.jallalia.module.setting.http

import com.google.gson.reflect.TypeToken

class IndexReportSuccessStringType : TypeToken<Any?>()
