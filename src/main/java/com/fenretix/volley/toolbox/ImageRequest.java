/*
 * Decodes response bytes into a bitmap in two passes. The first reads only the bounds; the second
 * decodes with a power-of-two sample size chosen from them. A failed decode becomes a ParseError
 * that names the url. deliverResponse passes the bitmap to the listener.
 */
package com.fenretix.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.fenretix.volley.NetworkResponse;
import com.fenretix.volley.ParseError;
import com.fenretix.volley.Request;
import com.fenretix.volley.Response;

/**
 * Loads an image, scaled down to fit the maximum size (0 for no limit).
 */
public class ImageRequest extends Request<Bitmap> {
    private final Response.Listener<Bitmap> listener;
    private final int maxWidth;
    private final int maxHeight;
    private final ImageView.ScaleType scaleType;

    public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                        ImageView.ScaleType scaleType, Response.ErrorListener errorListener) {
        super(url, errorListener);
        this.listener = listener;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.scaleType = scaleType;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(response.data, 0, response.data.length, options);
        int sample = 1;
        // The loop keeps halving while either limited side would still be at least its limit after
        // another halving. Width 1000 with limit 200: 500 is at least 200, so sample becomes 2;
        // 250 is at least 200, so it becomes 4; 125 is below 200, so it stops at 4, which decodes
        // to about 250 wide. The result therefore stays under twice the limit, not under the limit
        // itself.
        while ((maxWidth > 0 && options.outWidth / (sample * 2) >= maxWidth)
                || (maxHeight > 0 && options.outHeight / (sample * 2) >= maxHeight)) {
            sample *= 2;
        }
        // A fresh Options object clears inJustDecodeBounds, so this pass decodes the pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length, options);
        return bitmap != null ? Response.success(bitmap)
                : Response.error(new ParseError(new IllegalArgumentException("Not an image: " + getUrl())));
    }

    @Override
    protected void deliverResponse(Bitmap response) {
        listener.onResponse(response);
    }
}
