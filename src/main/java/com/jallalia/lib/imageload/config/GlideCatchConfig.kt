/*
 * Glide cache settings: a 150,000,000-byte limit and the folder name that getCacheSize measures.
 */
package com.jallalia.lib.imageload.config

object GlideCatchConfig {
    /**
     * 设置缓存的大小 150M
     */
    val GLIDE_CATCH_SIZE = 150 * 1000000L

    /**
     * 缓存名称
     */
    val GLIDE_CARCH_DIR = "image_catch"
}
