/*
 * One complaint type with two string fields, as returned by the type request.
 */
package com.jallalia.module.im.ui.complaint

data class AntiFraudType(val t: String, val content: String)
