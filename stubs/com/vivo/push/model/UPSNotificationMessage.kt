// Stand-in for the vivo push SDK (com.vivo.push.model.UPSNotificationMessage, vendor AAR, not served): a notification
// message as the receiver gets it when the user taps it.
package com.vivo.push.model

class UPSNotificationMessage(
    val msgId: Long = 0,
    val title: String? = null,
    val content: String? = null,
    val skipContent: String? = null,
    val params: Map<String, String> = emptyMap()
) {
    override fun toString(): String = "UPSNotificationMessage(msgId=$msgId, title=$title, content=$content, skipContent=$skipContent, params=$params)"
}
