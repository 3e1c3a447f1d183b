/*
 * Entry point that returns a new UpLoadBuilder.BuilderType on every with() call.
 */
package com.jallalia.lib.upload

import com.jallalia.lib.upload.config.UpLoadBuilder

object UpLoadClient {

    fun with(): UpLoadBuilder.BuilderType {
        return UpLoadBuilder.BuilderType()
    }

}
