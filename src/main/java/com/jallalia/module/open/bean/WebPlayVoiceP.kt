/*
 * Pairs a local name with a voice path; either may be null.
 */
package com.jallalia.module.open.bean

data class WebPlayVoiceP(
    val localName: String? = null,
    val voicePath: String? = null
)
