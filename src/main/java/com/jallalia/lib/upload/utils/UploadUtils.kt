/*
 * Builds upload URLs from a domain and object name, and tests a domain's prefix.
 */
package com.jallalia.lib.upload.utils

object UploadUtils {

    fun getUpLoadFileUrl(domain: String, name: String): String {
        val path = if (!domain.endsWith("/")) {
            "$domain/"
        } else {
            domain
        }

        return path + name
    }

    fun isDomainAlipay(domain: String) = domain.startsWith("http://ali") || domain.startsWith("https://ali")
}
