/*
 * Captures Unit as a runtime Type for parsing the unpacked string.
 */
package com.jallalia.module.setting.http

import com.google.gson.reflect.TypeToken

class CheckAutoReportSuccess3StringType : TypeToken<Unit>()
