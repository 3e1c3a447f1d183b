/*
 * Captures Unit as a runtime Type for Gson's direct element parse.
 */
package com.jallalia.module.setting.http

import com.google.gson.reflect.TypeToken

class CheckAutoReportSuccess3JsonType : TypeToken<Unit>()
