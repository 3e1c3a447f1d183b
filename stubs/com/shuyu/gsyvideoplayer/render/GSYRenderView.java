// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.render.GSYRenderView, not served): the TextureView the video is
// drawn into, scaled per GSYVideoType's show type.
package com.shuyu.gsyvideoplayer.render;

import android.content.Context;
import android.graphics.Matrix;
import android.view.TextureView;
import android.view.View;

import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

public class GSYRenderView {

    private final TextureView textureView;
    private int videoWidth;
    private int videoHeight;

    public GSYRenderView(Context context, TextureView.SurfaceTextureListener listener) {
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(listener);
    }

    public View getShowView() {
        return textureView;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        applyShowType();
    }

    /** Brings the view back after the app returns: lays it out and applies the show type again. */
    public void onResume() {
        textureView.requestLayout();
        applyShowType();
    }

    private void applyShowType() {
        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) return;
        float sx = (float) viewWidth / videoWidth;
        float sy = (float) viewHeight / videoHeight;
        float scale;
        switch (GSYVideoType.getShowType()) {
            case GSYVideoType.SCREEN_MATCH_FULL:
                textureView.setTransform(null);
                return;
            case GSYVideoType.SCREEN_TYPE_FULL:
                scale = Math.max(sx, sy);
                break;
            // SCREEN_TYPE_16_9 and SCREEN_TYPE_4_3 fall here and keep the video's own ratio, while
            // the library forces 16:9 or 4:3 and resizes the view rather than transforming it.
            default:
                scale = Math.min(sx, sy);
                break;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight, viewWidth / 2f, viewHeight / 2f);
        textureView.setTransform(matrix);
    }
}
