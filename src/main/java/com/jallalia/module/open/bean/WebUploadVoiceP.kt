/*
 * Carries only a nullable local name, null unless given at construction.
 */
package com.jallalia.module.open.bean

data class WebUploadVoiceP(
    val localName: String? = null
)
