/*
 * Holds a local string and a URL; equality and hash use only the URL, which toString also returns.
 */
package com.jallalia.lib.imageload.localf

class LocalWithUrl constructor(private val local: String, private val url: String) {

    fun getLocal() = local

    fun getUrl() = url

    override fun toString(): String = url

    override fun equals(other: Any?) = other is LocalWithUrl && url == other.url

    override fun hashCode(): Int = url.hashCode()
}
