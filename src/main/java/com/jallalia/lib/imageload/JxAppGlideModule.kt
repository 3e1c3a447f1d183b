package com.jallalia.lib.imageload

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.jallalia.lib.imageload.config.GlideCatchConfig
import com.jallalia.lib.imageload.pro.ProgressManager
import okhttp3.OkHttpClient
import java.io.InputStream

/**
 * The app's Glide module, from which Glide's annotation processor makes GlideApp and GlideRequest
 * in this package. Images are cached on disk under GlideCatchConfig's folder and size, and web
 * images are fetched through OkHttp so that ProgressManager reports their downloads.
 */
@GlideModule
class JxAppGlideModule : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setDiskCache(
            InternalCacheDiskCacheFactory(
                context,
                GlideCatchConfig.GLIDE_CARCH_DIR,
                GlideCatchConfig.GLIDE_CATCH_SIZE
            )
        )
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        val client = ProgressManager.getInstance().with(OkHttpClient.Builder()).build()
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(client))
    }

    override fun isManifestParsingEnabled(): Boolean = false
}
