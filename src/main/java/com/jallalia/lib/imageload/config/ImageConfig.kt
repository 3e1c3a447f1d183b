/*
 * Lazily creates one GlideLoaderImp on the first getLoader call, then returns that instance.
 */
package com.jallalia.lib.imageload.config

import com.jallalia.lib.imageload.GlideLoaderImp

object ImageConfig {
    private var loaderImpl: ILoader? = null

    fun getLoader(): ILoader {
        if (loaderImpl == null) {
            loaderImpl = GlideLoaderImp()
        }
        return loaderImpl!!
    }
}
