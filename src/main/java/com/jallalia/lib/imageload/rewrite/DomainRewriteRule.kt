package com.jallalia.lib.imageload.rewrite

/**
 * Implementations return null for URLs they do not handle, and callers then keep the original URL.
 */
interface DomainRewriteRule {
    /**
     * @param originalUrl 原始 url
     * @return 若需要重写，返回重写后的 url；返回 null 表示不重写
     */
    fun rewriteIfMatch(originalUrl: String): String?
}
