package com.jallalia.lib.imageload.rewrite

import android.net.Uri

object DomainRewriter {
    /**
     * Volatile so that a rule set on one thread is seen by loader threads without locking.
     */
    @Volatile
    private var rule: DomainRewriteRule? = null

    @JvmStatic
    fun setRule(rewriteRule: DomainRewriteRule?) {
        rule = rewriteRule
    }

    /**
     * Only http and https URLs reach the rule. Local paths and other schemes come back unchanged,
     * as do URLs the rule returns null for.
     */
    fun replaceOssDomain(originUrl: String): String {
        if (originUrl.startsWith("http://") || originUrl.startsWith("https://")) {
            val rewrite = rewrite(originUrl)
            return rewrite ?: originUrl
        } else {
            return originUrl
        }
    }

    @JvmStatic
    fun rewrite(originalUrl: String): String? {
        // Returns null while no rule is set.
        return rule?.rewriteIfMatch(originalUrl)
    }

    @JvmStatic
    fun replaceDomain(originalUrl: String, newBase: String): String {
        // A leading "@" is stripped from both inputs. Every fallback return gives the untrimmed
        // original.
        val originUrl = originalUrl.trim().removePrefix("@")
        val base = newBase.trim().removePrefix("@")

        // 尝试解析原 url
        val originUri = try {
            Uri.parse(originUrl)
        } catch (e: Throwable) {
            return originalUrl
        }

        // originUri 必须有 scheme 和 host，否则认为是非法 URL，直接返回原串
        if (originUri.scheme.isNullOrEmpty() || originUri.host.isNullOrEmpty()) {
            return originalUrl
        }

        // 尝试解析 base，如果 base 没有 scheme，用 originUri.scheme 补上再解析
        val newBaseUri = try {
            if (base.contains("://")) Uri.parse(base) else Uri.parse("${originUri.scheme}://$base")
        } catch (e: Throwable) {
            return originalUrl
        }

        // 构造 authority：优先使用 base 的 encoded authority（userinfo 也会被保留），否则用 host[:port]
        val authority = when {
            // The encoded authority keeps userinfo and port as written. The host:port branch is
            // used only if it is empty.
            !newBaseUri.encodedAuthority.isNullOrEmpty() -> newBaseUri.encodedAuthority
            !newBaseUri.host.isNullOrEmpty() ->
                if (newBaseUri.port != -1) "${newBaseUri.host}:${newBaseUri.port}" else newBaseUri.host
            else -> return originalUrl
        }

        // 用 originUri 作为基础构造一个 Builder（这样 path/query/fragment 等会被复制）
        val builder = originUri.buildUpon()

        // 先设置 scheme：优先用 newBaseUri 的 scheme（可能与 originUri 不同），否则保留 originUri 的 scheme
        builder.scheme(if (newBaseUri.scheme != null) newBaseUri.scheme else originUri.scheme)

        // 设置 authority（注意：authority 会覆盖 builder 中原有 host/port）
        builder.encodedAuthority(authority)

        // 为了完整保留 path/query/fragment：把 originUri 的 encodedPath 复制过来（原样）
        builder.encodedPath(originUri.encodedPath)

        // 保留 query（如果有）
        if (originUri.encodedQuery != null) builder.encodedQuery(originUri.encodedQuery) else builder.query(null)

        // 保留 fragment（如果有）
        if (originUri.encodedFragment != null) builder.encodedFragment(originUri.encodedFragment)

        // Any failure while building falls back to the original input.
        return try {
            builder.build().toString()
        } catch (e: Throwable) {
            originalUrl
        }
    }
}
