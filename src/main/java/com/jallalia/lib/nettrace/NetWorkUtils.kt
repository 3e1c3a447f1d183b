package com.jallalia.lib.nettrace

/**
 * Names of the events of an HTTP call, and the time each phase of a trace took.
 */
object NetWorkUtils {
    const val CALL_START = "callStart"
    const val DNS_START = "dnsStart"
    const val DNS_END = "dnsEnd"
    const val CONNECT_START = "connectStart"
    const val SECURE_CONNECT_START = "secureConnectStart"
    const val SECURE_CONNECT_END = "secureConnectEnd"
    const val CONNECT_END = "connectEnd"
    const val REQUEST_HEADERS_START = "requestHeadersStart"
    const val REQUEST_HEADERS_END = "requestHeadersEnd"
    const val REQUEST_BODY_START = "requestBodyStart"
    const val REQUEST_BODY_END = "requestBodyEnd"
    const val RESPONSE_HEADERS_START = "responseHeadersStart"
    const val RESPONSE_HEADERS_END = "responseHeadersEnd"
    const val RESPONSE_BODY_START = "responseBodyStart"
    const val RESPONSE_BODY_END = "responseBodyEnd"
    const val CALL_END = "callEnd"

    private val PHASES = linkedMapOf(
        "DNS" to (DNS_START to DNS_END),
        "TCP" to (CONNECT_START to CONNECT_END),
        "TLS" to (SECURE_CONNECT_START to SECURE_CONNECT_END),
        "RequestHeaders" to (REQUEST_HEADERS_START to REQUEST_HEADERS_END),
        "RequestBody" to (REQUEST_BODY_START to REQUEST_BODY_END),
        "ResponseHeaders" to (RESPONSE_HEADERS_START to RESPONSE_HEADERS_END),
        "ResponseBody" to (RESPONSE_BODY_START to RESPONSE_BODY_END),
        "Total" to (CALL_START to CALL_END)
    )

    /** How long (ms) each phase of the trace took; phases whose start or end is missing are left out. */
    fun transformToTraceDetail(eventsMap: Map<String, Long>): MutableMap<String, Long> {
        val detail = LinkedHashMap<String, Long>()
        for ((name, span) in PHASES) {
            val start = eventsMap[span.first] ?: continue
            val end = eventsMap[span.second] ?: continue
            detail[name] = end - start
        }
        return detail
    }
}
