/*
 * Collects image-request settings through a chained Builder and hands them to a shared loader as
 * one ImageBuilder. Each Builder setter stores a value and returns the same Builder. A terminal
 * call (into, intoFileNew, intoFile or preload) records the target, builds an ImageBuilder whose
 * init copies each Builder field, then calls load or preload on the loader from
 * ImageConfig.getLoader(). The Builder keeps its fields after a terminal call, so a reused Builder
 * carries targets from earlier requests into later ones.
 */
package com.jallalia.lib.imageload.config

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.Key
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BaseTarget
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.SimpleTarget
import java.io.File

/**
 * Holds the settings of one request; init overwrites every initial field value here, so the values
 * that reach the loader are the Builder's.
 */
class ImageBuilder(builder: Builder) {
    var isBitmap: Boolean? = false //是否加载为bitmap
    var isNewBitmap: Boolean? = false //是否加载为bitmap
    var isFile: Boolean? = false //是否加载为file
    var isZoom: Boolean? = false //是否缩放
    var isGif: Boolean? = false //是否是gif
    /**
     * A value of -1 is what remains when stroke is never called or is called without arguments.
     */
    var boardColor: Int = -1 //图片边框颜色
    var boardWidth: Int = -1 //图片边框宽度
    /**
     * Stays -1 unless asBlur is called; asBlur() with no argument gives 0, so 0 and -1 are
     * distinct states.
     */
    var blur: Int = -1 //图片模糊
    var centerCrop: Boolean = false
    var type: Int = 0 //图片类型
    var url: String? = null //网络加载URL
    var placeHolder: Int = 0 //站位图
    var error: Int = 0 //错误图
    /**
     * Typed as View, though the Builder only ever stores an ImageView here.
     */
    var imgView: View? = null //设置为imageView
    var wifiStrategy: Int = 0 // 加载策略
    var rounded: Int = 0 // 是否设置为圆形图片
    var scaleType: ImageView.ScaleType? = null // 设置的不同缩放模式
    /**
     * Never null once constructed, because init either assigns a context or throws.
     */
    var context: Context
    var thumbnail: String? = null //缩略图
    var drawable: Int? = null
    var baseTarget: BaseTarget<Bitmap>? = null //自定义Target
    var viewTarget: ViewTarget? = null
    var baseTargetFile: BaseTarget<File>? = null //自定义FileTarget，弃用
    /**
     * Not null after init, because the Builder starts it at 0 and zoomSize only accepts a non-null
     * Int.
     */
    var zoomSize: Int? = null
    var bitmap: Bitmap? = null
    var original: Boolean? = null // 是否是原图
    var option: RequestOptions? = null // 配置RequestOptions
    var width: Int = 0
    var height: Int = 0
    var customTargetFile: CustomTarget<File>? = null //自定义FileTarget
    var signature: Key? = null //设置key

    init {
        this.centerCrop = builder.centerCrop
        this.type = builder.type
        this.url = builder.url
        this.placeHolder = builder.placeHolder
        this.error = builder.error
        this.imgView = builder.imgView
        this.wifiStrategy = builder.wifiStrategy
        this.rounded = builder.rounded
        this.scaleType = builder.scaleType
        // 未传入context时取imgView的context
        this.context = (builder.context ?: this.imgView?.context)!!
        this.thumbnail = builder.thumbnail
        this.drawable = builder.drawable
        this.isBitmap = builder.isBitmap
        this.isNewBitmap = builder.isNewBitmap
        this.isFile = builder.isFile
        this.baseTarget = builder.baseTarget
        this.viewTarget = builder.viewTarget
        this.baseTargetFile = builder.baseTargetFile
        this.isZoom = builder.isZoom
        this.zoomSize = builder.zoomSize
        this.bitmap = builder.bitmap
        this.isGif = builder.isGif
        this.original = builder.original
        this.boardColor = builder.boardColor
        this.boardWidth = builder.boardWidth
        this.option = builder.option
        this.blur = builder.blur
        this.width = builder.width
        this.height = builder.height
        this.customTargetFile = builder.customTargetFile
        this.signature = builder.signature
    }

    /**
     * Private, so it is reached only through the Builder's into and intoFile calls, which pass
     * this snapshot to the loader ImageConfig supplies.
     */
    private fun load() {
        ImageConfig.getLoader().load(this)
    }

    /**
     * Reached only from Builder.preload, which sets no target, so any target here comes from an
     * earlier terminal call on the same Builder.
     */
    private fun preload() {
        ImageConfig.getLoader().preload(this)
    }

    /**
     * A null context works only if a view is set before the ImageBuilder is built.
     */
    class Builder(var context: Context?) {
        internal var isBitmap: Boolean? = false
        internal var isNewBitmap: Boolean? = false
        internal var isGif: Boolean? = false
        internal var isFile: Boolean? = false
        internal var isZoom: Boolean? = false
        internal var boardWidth = -1
        internal var boardColor = -1
        internal var zoomSize: Int? = 0
        internal var blur = -1
        internal var centerCrop = false
        internal var type = 0
        internal var url: String? = null
        internal var placeHolder: Int = 0
        internal var error: Int = 0
        internal var imgView: ImageView? = null
        internal var wifiStrategy: Int = 0 // 加载策略
        internal var rounded: Int = 0 // 是否设置为圆形图片
        internal var scaleType: ImageView.ScaleType? = null // 设置的不同缩放模式
        internal var thumbnail: String? = null // 缩略图
        internal var drawable: Int? = null // 设置为drawable
        internal var baseTarget: BaseTarget<Bitmap>? = null //自定义图片的Target
        internal var viewTarget: ViewTarget? = null
        internal var baseTargetFile: BaseTarget<File>? = null //自定义FiTarget，最终返回file
        internal var bitmap: Bitmap? = null // bitmap
        internal var original: Boolean? = null // 是否是原图
        internal var option: RequestOptions? = null // 配置RequestOptions
        internal var width: Int = 0
        internal var height: Int = 0
        internal var customTargetFile: CustomTarget<File>? = null
        internal var signature: Key? = null //设置key

        fun scaleType(scaleType: ImageView.ScaleType): Builder {
            this.scaleType = scaleType;
            return this
        }

        fun type(type: Int): Builder {
            this.type = type;
            return this
        }

        fun thumbnail(url: String): Builder {
            this.thumbnail = url;
            return this
        }


        /**
         * Called with no argument this stores false; original stays null only if this is never
         * called.
         */
        fun original(or: Boolean = false): Builder {
            original = or;
            return this
        }

        fun centerCrop(centerCrop: Boolean): Builder {
            this.centerCrop = centerCrop;
            return this
        }

        /**
         * With no argument this stores -1, which differs from the field default 0 kept when
         * asRounded is never called.
         */
        fun asRounded(rounded: Int = -1): Builder {//圆形图片
            this.rounded = rounded;
            return this
        }

        fun override(width: Int, height: Int): Builder {
            this.width = width;
            this.height = height;
            return this
        }

        fun strategy(strategy: Int): Builder {
            wifiStrategy = strategy;
            return this
        }

        fun asBitmap(bitmap: Boolean = true): Builder {
            this.isBitmap = bitmap;
            return this
        }

        fun asBitmapNew(bitmap: Boolean = true): Builder {
            this.isNewBitmap = bitmap;
            return this
        }

        fun asGif(gif: Boolean = true): Builder {
            this.isGif = gif;
            return this
        }

        fun asFile(file: Boolean = true): Builder {
            this.isFile = file;
            return this
        }

        fun zoom(zoom: Boolean = true): Builder {
            this.isZoom = zoom;
            return this
        }

        fun zoomSize(zoomSize: Int): Builder {
            this.zoomSize = zoomSize;
            return this
        }


        fun stroke(boardWidth: Int = -1, boardColor: Int = -1): Builder {
            this.boardWidth = boardWidth;
            this.boardColor = boardColor;
            return this;
        }

        fun url(url: String?): Builder {
            this.url = url;
            return this
        }

        fun loadBitmap(bitmap: Bitmap): Builder {
            this.bitmap = bitmap;
            return this
        }

        fun drawable(drawable: Int): Builder {
            this.drawable = drawable;
            return this
        }

        fun apply(options: RequestOptions): Builder {
            this.option = options;
            return this
        }


        fun asset(imgName: String): Builder {
            this.url = "file:///android_asset/$imgName";
            return this;
        }

        fun placeHolder(placeHolder: Int): Builder {
            this.placeHolder = placeHolder;
            return this
        }

        fun error(error: Int): Builder {
            this.error = error;
            return this
        }

        /**
         * Sets the view before constructing the ImageBuilder so its init can fall back to the
         * view's context, then starts the load at once.
         */
        fun into(imgView: ImageView) {
            this.imgView = imgView;
            ImageBuilder(this).load()
        }

        /**
         * No view is set here, so the Builder needs a non-null context unless a view was set by an
         * earlier into call.
         */
        fun into(b: BaseTarget<Bitmap>) {
            this.baseTarget = b;//自定义图片的Target
            ImageBuilder(this).load()
        }

        fun into(b: ViewTarget) {
            this.viewTarget = b;//自定义图片的Target
            ImageBuilder(this).load()
        }

        fun intoFileNew(b: CustomTarget<File>) {
            this.customTargetFile = b;
            ImageBuilder(this).load()
        }

        /**
         * Stores a SimpleTarget in the BaseTarget<File> field; intoFileNew uses the separate
         * customTargetFile field instead.
         */
        @Deprecated(message = "废弃")
        fun intoFile(b2: SimpleTarget<File>) {
            this.baseTargetFile = b2;
            ImageBuilder(this).load()
        }

        /**
         * Builds a snapshot and asks the loader to preload it instead of loading it into a target.
         */
        fun preload() {
            ImageBuilder(this).preload()
        }

        /**
         * Passing nothing clears a key set earlier, since the default is null.
         */
        fun signature(signature: Key? = null): Builder {
            this.signature = signature;
            return this
        }

        fun asBlur(blur: Int = 0): Builder {
            this.blur = blur
            return this;
        }
    }
}
