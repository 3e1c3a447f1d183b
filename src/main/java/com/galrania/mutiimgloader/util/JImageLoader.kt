/*
 * Builds one merged bitmap from several image urls and shows it in an ImageView. A request derives
 * a key by joining the urls with the callback's mark, stores it as the view's tag and tries the
 * BitmapLoader cache first. On a miss, a task on the shared pool launches a coroutine in which
 * loadBitMaps fetches each url through getBitMap, the MergeCallBack combines the bitmaps, and the
 * result is cached under the key. The result is shown on the main thread only while the view's tag
 * still holds that key.
 */
package com.galrania.mutiimgloader.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.galrania.mutiimgloader.R
import com.galrania.mutiimgloader.call.MergeCallBack
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class JImageLoader(context: Context) {

    /**
     * Only the application context is kept, so the loader holds no reference to the Context passed
     * in.
     */
    private val mContext: Context = context.applicationContext


    fun displayImages(list: MutableList<String>?, imageView: ImageView, tag: String, back: MergeCallBack?) {
        // Merges at a 150 by 150 target size.
        displayImages(list, imageView, tag, back, 150, 150)
    }

    fun displayImages(list: MutableList<String>?, imageView: ImageView, tag: String, back: MergeCallBack?, i: Int) {
        // The given value is used as the width, with a height of 150.
        displayImages(list, imageView, tag, back, i, 150)
    }

    fun displayImages(
        urls: List<String>?,
        imageView: ImageView,
        tag: String,
        mergeCallBack: MergeCallBack?,
        dstWidth: Int = 150,
        dstHeight: Int = 150
    ) {
        // Both checks throw before the view's tag or the cache is touched.
        if (urls == null || urls.isEmpty()) {
            throw IllegalArgumentException("url不能为空")
        }

        if (mergeCallBack == null) {
            throw IllegalArgumentException("mergeCallBack 不能为空")
        }

        val mark = mergeCallBack.getMark()

        // Throws a NullPointerException if the callback returns no mark. For example, urls a and b
        // with mark _m give the key a_m,b_m.
        val newUrlByList = getNewUrlByList(urls, mark!!)
        imageView.setTag(IMG_URL, newUrlByList)

        // The cache lookup always asks for 150 by 150, whatever dstWidth and dstHeight are.
        val bitmap = BitmapLoader.getInstance(imageView.context).loadBitmap(newUrlByList, 150, 150)
        if (bitmap != null) {
            GlideApp.with(imageView.context).load(bitmap).into(imageView)
        } else {
            // The pool task only launches a coroutine on GlobalScope, so its thread is freed at
            // once and the loading runs on the default dispatcher.
            threadPoolExecutor.execute {
                GlobalScope.launch {
                    val list = loadBitMaps(urls, dstWidth, dstHeight).await()
                    // Nothing is merged, cached or shown when no bitmap came back.
                    if (list.size > 0) {

                        // a single image is paired with an empty placeholder before merging
                        if (list.size == 1) {
                            val bt =
                                getBitmap(R.drawable.oval_empty)
                            if (bt != null) {
                                list.add(bt)
                            }
                        }

                        // The merge runs on the background coroutine, not on the main thread.
                        val bitmap = mergeCallBack.merge(list, mContext, imageView)

                        BitmapLoader.getInstance(imageView.context)
                            .saveBitmapFromHttp(newUrlByList, bitmap)

                        // The cast throws if the tag has been cleared or replaced by a non-String
                        // value.
                        val currentUrl = imageView.getTag(IMG_URL) as String

                        // only show the result if the view was not rebound to other urls meanwhile
                        if (newUrlByList == currentUrl) {
                            // Glide's into(ImageView) must run on the main thread, so display is
                            // launched there as a child of this coroutine.
                            launch(Dispatchers.Main) {
                                GlideApp.with(mContext).load(bitmap).into(imageView)
                            }
                        }
                    }
                }
            }
        }
    }




     /**
      * Draws the drawable onto a new ARGB_8888 bitmap at its intrinsic size. Drawables without an
      * intrinsic size report -1, and createBitmap then throws.
      */
     fun getBitmap(drawableRes: Int): Bitmap? {
        val d = ContextCompat.getDrawable(
            Utils.getContext(),
            drawableRes
        )
        if (d != null) {
            val canvas = Canvas()
            val bitmap: Bitmap =
                Bitmap.createBitmap(d.intrinsicWidth, d.intrinsicHeight, Bitmap.Config.ARGB_8888)
            canvas.setBitmap(bitmap)
            d.setBounds(0, 0, d.intrinsicWidth, d.intrinsicHeight)
            d.draw(canvas)
            return bitmap
        }
        return null
    }
    /**
     * The mark is appended to every url, not once to the whole key.
     */
    fun getNewUrlByList(urls: List<String>, mark: String): String {
        return urls.joinToString(",") {
            it.plus(mark)
        }
    }

     /**
      * Urls are fetched one after another, each awaited before the next starts. The list therefore
      * keeps input order, and null results are skipped.
      */
     fun loadBitMaps(list: List<String>, dstWidth: Int, dstHeight: Int): Deferred<ArrayList<Bitmap?>> {
        return GlobalScope.async {
            val listBitMap = ArrayList<Bitmap?>()
            list.forEach { url ->
                val bmp = getBitMap(Utils.getContext(), url).await()
                bmp?.let {
                    listBitMap.add(it)
                }
            }
            listBitMap
        }
    }

    companion object {
        private const val CPU_COUNT = 4
        private const val CORE_POOL_SIZE = 5
        private const val MAX_POOL_SIZE = 9
        private const val KEEP_ALIVE: Long = 5

        /**
         * A resource id is used as the tag key because View.setTag(int, Object) requires an id
         * from the app's resources.
         */
        internal val IMG_URL = R.drawable.default_head_angle_1

        /**
         * Because the queue is unbounded, the pool never grows beyond its five core threads, and
         * extra tasks wait in the queue.
         */
        val threadPoolExecutor: Executor =
            ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, LinkedBlockingQueue<Runnable>())
    }


    /**
     * 获取头像
     */
    fun getBitMap(context: Context, url: String): Deferred<Bitmap?> {
        return GlobalScope.async {
            // The first sender closes the channel, so later callbacks see isClosedForSend and send
            // nothing. The receive below gets exactly one bitmap.
            val result = Channel<Bitmap>()
            val loader = ImageLoader
            if (TextUtils.isEmpty(url)) {
                GlobalScope.launch {
                    result.send(ImageUtils.getBitmap(R.drawable.default_head_angle_1))
                    result.close()
                }
            } else {
                // The Glide request is started on the main thread.
                async(Dispatchers.Main) {
                    try {
                        loader.with(context).asBitmap(true).url(url).zoom(true).zoomSize(100)
                            .into(object : SimpleTarget<Bitmap>(100, 100) {
                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    super.onLoadFailed(errorDrawable)
                                    // fall back to the default avatar
                                    GlobalScope.launch {
                                        val d = ImageUtils.getBitmap(R.drawable.default_head_angle_1)
                                        if (!result.isClosedForSend) {
                                            result.send(d)
                                            result.close()
                                        }
                                    }
                                }

                                override fun onLoadStarted(placeholder: Drawable?) {
                                    super.onLoadStarted(placeholder)
                                }

                                override fun onResourceReady(
                                    bitmap: Bitmap,
                                    transition: Transition<in Bitmap>?
                                ) {
                                    GlobalScope.launch {
                                        if (!result.isClosedForSend) {
                                            result.send(bitmap)
                                            result.close()
                                        }
                                    }
                                }
                            })
                    } catch (e: Exception) {
                        // Any exception while starting the request falls back to the default
                        // avatar.
                        e.printStackTrace()
                        if (!result.isClosedForSend) {
                            result.send(ImageUtils.getBitmap(R.drawable.default_head_angle_1))
                            result.close()
                        }
                    }

                }
            }

            // Suspends until one of the paths above sends a bitmap.
            result.receive()
        }
    }

    fun log(d: String) {
        // The JIM prefix marks this loader's lines in the xlog output.
        Mloger.d("JIM $d")
    }


}
