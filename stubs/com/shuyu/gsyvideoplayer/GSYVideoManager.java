// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.GSYVideoManager, not served; the library plays through
// ijkplayer's JNI): the one shared player, an android.media.MediaPlayer, reporting to the view set as its listener on
// the main thread. Of the player options it honours "seek-at-start" (ms) and "enable-accurate-seek".
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.utils.Debuger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GSYVideoManager {

    private static GSYVideoManager videoManager;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<VideoOptionModel> optionModelList = new ArrayList<>();
    /**
     * The view is held by a strong reference here, so it stays reachable until setListener(null)
     * is called or another view takes its place, whereas the library keeps its listener through a
     * WeakReference.
     */
    private GSYMediaPlayerListener listener;
    private String playTag = "";
    private int playPosition = -22;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private int bufferedPercentage;
    private boolean prepared;
    private float leftVolume = 1f;
    private float rightVolume = 1f;

    private final IPlayerManager playerManager = new IPlayerManager() {
        @Override
        public void setVolume(float left, float right) {
            leftVolume = left;
            rightVolume = right;
            if (mediaPlayer != null) mediaPlayer.setVolume(left, right);
        }

        @Override
        public boolean isPlaying() {
            return GSYVideoManager.this.isPlaying();
        }
    };

    public static synchronized GSYVideoManager instance() {
        if (videoManager == null) videoManager = new GSYVideoManager();
        return videoManager;
    }

    /** Tells the playing view it is done and lets the player go. */
    public static void releaseAllVideos() {
        GSYVideoManager manager = instance();
        GSYMediaPlayerListener current = manager.listener;
        if (current != null) current.onCompletion();
        manager.releaseMediaPlayer();
    }

    public List<VideoOptionModel> getOptionModelList() {
        return optionModelList;
    }

    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
        this.optionModelList = optionModelList;
    }

    public IPlayerManager getCurPlayerManager() {
        return playerManager;
    }

    public GSYMediaPlayerListener listener() {
        return listener;
    }

    public void setListener(GSYMediaPlayerListener listener) {
        this.listener = listener;
    }

    public String getPlayTag() {
        return playTag;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    public boolean isPlaying() {
        try {
            return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Opens [url] in a fresh player; the listener hears onPrepared when it can start. */
    public void prepare(Context context, final String url, Map<String, String> headers, boolean looping) {
        releaseMediaPlayer();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        prepared = false;
        bufferedPercentage = 0;
        player.setLooping(looping);
        player.setVolume(leftVolume, rightVolume);
        if (surface != null) player.setSurface(surface);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) return;
                prepared = true;
                // In ijkplayer this option is applied inside the player before playback starts;
                // here it becomes an ordinary seekTo, issued once preparation ends and just before
                // the view hears onPrepared.
                int seek = intOption("seek-at-start", 0);
                if (seek > 0) seekTo(seek);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onPrepared();
                    }
                });
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != mediaPlayer) return;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onAutoCompletion();
                    }
                });
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, final int percent) {
                if (mp != mediaPlayer) return;
                bufferedPercentage = percent;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onBufferingUpdate(percent);
                    }
                });
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onSeekComplete();
                    }
                });
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, final int what, final int extra) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onError(what, extra);
                    }
                });
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, final int what, final int extra) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onInfo(what, extra);
                    }
                });
                return false;
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onVideoSizeChanged();
                    }
                });
            }
        });
        try {
            player.setDataSource(context.getApplicationContext(), Uri.parse(url), headers);
            player.prepareAsync();
        } catch (final Exception e) {
            Debuger.printfError("prepare " + url, e);
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            });
        }
    }

    public void setDisplay(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setSurface(surface);
            } catch (IllegalStateException e) {
                Debuger.printfError("setSurface", e);
            }
        }
    }

    public void start() {
        if (mediaPlayer != null && prepared) mediaPlayer.start();
    }

    public void pause() {
        if (isPlaying()) mediaPlayer.pause();
    }

    public void seekTo(long positionMs) {
        if (mediaPlayer == null || !prepared) return;
        // The library hands this option to ijkplayer on every API level, but here it maps to
        // SEEK_CLOSEST only from API 26. Otherwise seekTo(int) lands on the nearest earlier sync
        // frame, so the position can come out before the one asked for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && intOption("enable-accurate-seek", 0) == 1) {
            mediaPlayer.seekTo(positionMs, MediaPlayer.SEEK_CLOSEST);
        } else {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    public long getCurrentPosition() {
        try {
            return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public long getDuration() {
        try {
            return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public void releaseMediaPlayer() {
        MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        prepared = false;
        bufferedPercentage = 0;
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                Debuger.printfError("release", e);
            }
        }
    }

    private int intOption(String name, int fallback) {
        if (optionModelList == null) return fallback;
        for (VideoOptionModel option : optionModelList) {
            if (option != null && name.equals(option.getName())) fallback = option.getValueInt();
        }
        return fallback;
    }

    private void post(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else mainHandler.post(runnable);
    }
}
