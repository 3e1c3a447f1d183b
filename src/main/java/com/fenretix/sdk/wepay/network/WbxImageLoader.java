/*
 * Loads images into ImageViews through a Volley ImageLoader backed by an in-memory LRU bitmap
 * cache. Each instance owns its own request queue, but the cache is static and shared by every
 * instance. A bitmap loaded by one loader is therefore served from memory to another.
 */
package com.fenretix.sdk.wepay.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.fenretix.volley.RequestQueue;
import com.fenretix.volley.toolbox.ImageLoader;
import com.fenretix.volley.toolbox.ImageRequest;
import com.fenretix.volley.toolbox.Volley;

/**
 *  图片加载
 *
 */
public class WbxImageLoader {

    private final RequestQueue mRequestQueue;

    private final ImageLoader mImageLoader;

    /**
     * Shared by all instances. Since sizeOf returns kilobytes, the limit counts kilobytes. For
     * example, a totalMemory of 64 MB gives 64*1024*1024/1024/8 = 8192 KB.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().totalMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // The byte count is divided by 1024 so entries are weighed in kilobytes, matching the
            // kilobyte limit of the cache.
            return value.getByteCount() / 1024;
        }
    };

    public WbxImageLoader(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String key) {
                return CACHE.get(key);
            }

            @Override
            public void putBitmap(String key, Bitmap bitmap) {
                CACHE.put(key, bitmap);
            }
        });
    }

    public void cancel() {
        // Cancels only image requests in this instance's queue; requests in other loaders' queues
        // are left running.
        mRequestQueue.cancelAll(request -> request instanceof ImageRequest);
    }

    public void load(ImageView imageView, String imageUrl, int defaultImageResId) {
        // The default image is also used as the error image.
        mImageLoader.get(imageUrl, ImageLoader.getImageListener(imageView, defaultImageResId, defaultImageResId));
    }

    public void load(ImageView imageView, String imageUrl, int defaultImageResId, int errorImageResId) {
        mImageLoader.get(imageUrl, ImageLoader.getImageListener(imageView, defaultImageResId, errorImageResId));
    }

    public void load(ImageView imageView, String imageUrl, int defaultImageResId, int errorImageResId,
                     int maxWidth, int maxHeight) {
        // maxWidth and maxHeight are passed to ImageLoader as the bounds for the decoded bitmap.
        mImageLoader.get(imageUrl, ImageLoader.getImageListener(imageView, defaultImageResId, errorImageResId),
                maxWidth, maxHeight);
    }

    public void load(ImageView imageView, String imageUrl, int defaultImageResId, int errorImageResId,
                     int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {
        mImageLoader.get(imageUrl, ImageLoader.getImageListener(imageView, defaultImageResId, errorImageResId),
                maxWidth, maxHeight, scaleType);
    }
}
