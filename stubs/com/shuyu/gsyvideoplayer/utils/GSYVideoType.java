// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.utils.GSYVideoType, not served): the global display settings:
// how the video is scaled into its view (show type) and which view renders it (always a TextureView here).
package com.shuyu.gsyvideoplayer.utils;

public final class GSYVideoType {
    /** Keeps the video's aspect ratio inside the view. */
    public static final int SCREEN_TYPE_DEFAULT = 0;
    public static final int SCREEN_TYPE_16_9 = 1;
    public static final int SCREEN_TYPE_4_3 = 2;
    /** Fills the view, cropping what falls outside. */
    public static final int SCREEN_TYPE_FULL = 4;
    /** Stretches the video to the view. */
    public static final int SCREEN_MATCH_FULL = -4;

    public static final int TEXTURE = 0;
    public static final int SUFRACE = 1;
    public static final int GLSURFACE = 2;

    private static int showType = SCREEN_TYPE_DEFAULT;

    private GSYVideoType() {
    }

    public static int getShowType() {
        return showType;
    }

    public static void setShowType(int type) {
        showType = type;
    }

    public static int getRenderType() {
        return TEXTURE;
    }
}
