/*
 * Collects upload parameters and callbacks through a fluent Builder, then copies them into an
 * UpLoadBuilder handed to UpLoadManager. BuilderType chooses the UpEnum category, and each
 * as-method returns a fresh Builder. Setters store one value and return the same Builder for
 * chaining. start() or syncStart() copies every field into a new UpLoadBuilder and passes it to
 * the manager's upload or syncUpload. Fields are copied once at construction, so reassigning
 * Builder fields afterward leaves an already built instance unchanged.
 */
package com.jallalia.lib.upload.config

import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.UpLoadManager
import com.jallalia.lib.upload.bean.BeanUploadRes

class UpLoadBuilder(builder: Builder) {


    /**
     * Private, so the manager is reached only through Builder.start(), after all fields are
     * copied.
     */
    private fun start() {
        UpLoadManager.getInstance().upload(this)
    }

    /**
     * Suspending variant that returns whatever syncUpload returns for this instance.
     */
    private suspend fun syncStart() = UpLoadManager.getInstance().syncUpload(this)


    /**
     * asUpEnum covers any UpEnum that has no named shortcut here.
     */
    class BuilderType {
        fun asChatImg() = Builder(UpEnum.CHATIMG)
        fun asFile() = Builder(UpEnum.FILE)
        fun asGroupChatImg() = Builder(UpEnum.GROUP_CHATIMG)
        fun asGroupAvatar() = Builder(UpEnum.GROUP_AVATAR)
        fun asAvatar() = Builder(UpEnum.AVATAR)
        fun asComplain() = Builder(UpEnum.COMPLAIN)
        fun asRemarkAvatar() = Builder(UpEnum.REMARK_AVATAR)
        fun asSDK() = Builder(UpEnum.SDK)
        fun asChatVideo() = Builder(UpEnum.CHATVIDEO)
        fun asChatVoice() = Builder(UpEnum.CHATVOICE)
        fun asTransFile() = Builder(UpEnum.TRANSFILE)
        fun asAlbum() = Builder(UpEnum.ALBUM)
        fun asGroupAlbum() = Builder(UpEnum.GROUP_ALBUM)
        fun asErrorLog() = Builder(UpEnum.ERROR_LOG)


        @Deprecated("朋友圈没用了")
        fun asCircle() = Builder(UpEnum.MOMENTS)
        fun asUpEnum(bucket: UpEnum) = Builder(bucket)

    }

    /**
     * type is set by BuilderType, and every other field stays null until its setter runs.
     */
    class Builder constructor(internal var type: UpEnum) {
        internal var name: String? = null
        internal var path: String? = null
        internal var fileByte: ByteArray? = null
        internal var sussBack: ((BeanUploadRes) -> Unit)? = null
        internal var progressBack: ((Double) -> Unit)? = null
        internal var endBack: (() -> Unit)? = null
        internal var failBack: ((String) -> Unit)? = null
        internal var cancelBack: (() -> Boolean)? = null


        /**
         * Each setter overwrites the previous value, so calling one twice keeps only the last
         * argument.
         */
        fun path(path: String): Builder {
            this.path = path
            return this
        }

        fun fileByte(fileByte: ByteArray): Builder {
            this.fileByte = fileByte
            return this
        }

        fun name(name: String): Builder {
            this.name = name
            return this
        }

        fun suss(sussBack: ((BeanUploadRes) -> Unit)): Builder {
            this.sussBack = sussBack
            return this
        }

        fun progress(progressBack: ((Double) -> Unit)): Builder {
            this.progressBack = progressBack
            return this
        }

        fun end(endBack: (() -> Unit)): Builder {
            this.endBack = endBack
            return this
        }

        fun fail(failBack: ((String) -> Unit)): Builder {
            this.failBack = failBack
            return this
        }

        fun cancel(cancelBack: (() -> Boolean)): Builder {
            this.cancelBack = cancelBack
            return this
        }

        /**
         * Each call builds a new UpLoadBuilder, so calling start twice passes two separate
         * instances to the manager.
         */
        fun start() {
            UpLoadBuilder(this).start()
        }

        suspend fun syncStart() = UpLoadBuilder(this).syncStart()


    }

    /**
     * JvmName renames the generated accessors so they do not clash on the JVM with the explicit
     * getPath() below; name and progressBack need the same renaming.
     */
    @get:JvmName("pathValue")
    @set:JvmName("pathValue")
    var path: String? = builder.path
    /**
     * Only the array reference is copied, so the bytes stay shared with the Builder.
     */
    var fileByte: ByteArray? = builder.fileByte
    @get:JvmName("nameValue")
    @set:JvmName("nameValue")
    var name: String? = builder.name
    /**
     * Non-null in Builder but nullable here, so callers must handle null.
     */
    var type: UpEnum? = builder.type
    var sussBack: ((BeanUploadRes) -> Unit)? = builder.sussBack
    var endBack: (() -> Unit)? = builder.endBack
    @get:JvmName("progressBackValue")
    @set:JvmName("progressBackValue")
    var progressBack: ((Double) -> Unit)? = builder.progressBack
    var failBack: ((String) -> Unit)? = builder.failBack
    var cancelBack: (() -> Boolean)? = builder.cancelBack

    /**
     * Explicit getters keep the plain getPath, getName and getProgressBack names for Java callers.
     */
    fun getPath(): String? = path

    fun getName(): String? = name

    fun getProgressBack(): ((Double) -> Unit)? = progressBack

    override fun toString(): String {
        // contentToString lists every byte, so the text grows with file size; a null array prints
        // as null.
        return "UpLoadBuilder(path=$path, fileByte=${fileByte?.contentToString()}, name=$name, type=$type, sussBack=$sussBack, endBack=$endBack, progressBack=$progressBack, failBack=$failBack, cancelBack=$cancelBack)"
    }


}
