/*
 * Delivers bitmaps to listeners, from the cache when it holds one, otherwise through an
 * ImageRequest added to the queue. The cache is filled only with results that arrive from the
 * queue. getImageListener builds a listener that shows the images on an ImageView.
 */
package com.fenretix.volley.toolbox;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fenretix.volley.RequestQueue;
import com.fenretix.volley.VolleyError;

/**
 * Loads images through a queue, keeping them in a cache keyed by url and size.
 */
public class ImageLoader {

    public interface ImageCache {
        Bitmap getBitmap(String key);

        void putBitmap(String key, Bitmap bitmap);
    }

    public interface ImageListener {
        void onResponse(Bitmap bitmap);

        void onErrorResponse(VolleyError error);
    }

    private final RequestQueue queue;
    private final ImageCache cache;

    public ImageLoader(RequestQueue queue, ImageCache cache) {
        this.queue = queue;
        this.cache = cache;
    }

    /**
     * Shows the default image at once, the loaded image when it arrives, the error image when
     * loading fails (0: none).
     */
    public static ImageListener getImageListener(ImageView view, int defaultImageResId, int errorImageResId) {
        // A resource id of 0 leaves the view as it is, both here and in onErrorResponse.
        if (defaultImageResId != 0) {
            view.setImageResource(defaultImageResId);
        }
        return new ImageListener() {
            @Override
            public void onResponse(Bitmap bitmap) {
                view.setImageBitmap(bitmap);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }
            }
        };
    }

    /**
     * A size of 0 x 0 adds no limit.
     */
    public void get(String url, ImageListener listener) {
        get(url, listener, 0, 0);
    }

    public void get(String url, ImageListener listener, int maxWidth, int maxHeight) {
        get(url, listener, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE);
    }

    public void get(String url, ImageListener listener, int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {
        // A null or empty url fails at once, without touching the cache or the queue.
        if (url == null || url.isEmpty()) {
            listener.onErrorResponse(new VolleyError("No image url"));
            return;
        }
        // The size and scale type are part of the key, so one url loaded at two sizes gets two
        // entries. For example, 100, 0 and CENTER_INSIDE give "100x0#CENTER_INSIDE#" followed by
        // the url.
        final String key = maxWidth + "x" + maxHeight + "#" + scaleType + "#" + url;
        Bitmap cached = cache.getBitmap(key);
        // A cache hit is delivered on the calling thread, before get returns.
        if (cached != null) {
            listener.onResponse(cached);
            return;
        }
        queue.add(new ImageRequest(url, bitmap -> {
            // The bitmap is stored before the listener sees it, so a get made inside the listener
            // already finds it.
            cache.putBitmap(key, bitmap);
            listener.onResponse(bitmap);
        }, maxWidth, maxHeight, scaleType, listener::onErrorResponse));
    }
}
