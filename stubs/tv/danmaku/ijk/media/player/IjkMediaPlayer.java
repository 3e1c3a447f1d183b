// Stand-in for ijkplayer (tv.danmaku.ijk.media.player.IjkMediaPlayer, JNI, not served): the option categories that
// GSYVideoManager's VideoOptionModel list is keyed by. Playback itself goes through android.media.MediaPlayer in the
// GSYVideoPlayer stand-in, which reads the player options it can honour ("seek-at-start", "enable-accurate-seek").
package tv.danmaku.ijk.media.player;

public final class IjkMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private IjkMediaPlayer() {
    }
}
