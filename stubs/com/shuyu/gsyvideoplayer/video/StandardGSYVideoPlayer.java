// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer, not served): the library's player
// view, flattened into one class: it inflates getLayoutId() (or builds the standard controls itself when that is 0),
// finds its views by the library's ids ("surface_container", "start", "thumb", "layout_top", "layout_bottom",
// "current", "total", "progress", "fullscreen", "back", "title", "loading", "bottom_progressbar", "lock_screen"),
// plays through GSYVideoManager (android.media.MediaPlayer) into a TextureView, and runs the library's state machine
// (normal, preparing, playing, pause, complete, error) with its UI hooks, progress timer, auto-hiding controls, seek
// bar, double tap and audio focus.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.cache.ProxyCacheManager;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.render.GSYRenderView;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.Debuger;

public class StandardGSYVideoPlayer extends FrameLayout implements GSYMediaPlayerListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, TextureView.SurfaceTextureListener {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    private static final int DISMISS_CONTROL_DELAY = 2500;
    private static final int PROGRESS_INTERVAL = 300;

    protected Context mContext;
    protected AudioManager mAudioManager;
    protected int mCurrentState = -1;
    protected int mBackUpPlayingBufferState = -1;
    protected int mRotate = 0;
    protected int mPlayPosition = -22;
    protected String mPlayTag = "";
    protected String mOriginUrl;
    protected String mUrl;
    protected String mTitle = "";
    protected boolean mCache;
    protected boolean mLooping;
    protected boolean mHadPrepared;
    protected boolean mHadPlay;
    protected boolean mHadSeekTouch;
    protected boolean mTouchingProgressBar;
    protected boolean mIfCurrentIsFullscreen;
    protected boolean mNeedLockFull;
    protected boolean mIsTouchWiget = true;
    protected boolean mAutoFullWithSize;
    protected boolean mShowFullAnimation = true;
    protected boolean mReleaseWhenLossAudio = true;
    protected boolean mPauseBeforePrepared;
    protected long mSeekOnStart = -1;

    protected View mStartButton;
    protected View mLoadingProgressBar;
    protected View mThumbImageView;
    protected RelativeLayout mThumbImageViewLayout;
    protected ViewGroup mTopContainer;
    protected ViewGroup mBottomContainer;
    protected ViewGroup mTextureViewContainer;
    protected SeekBar mProgressBar;
    protected ProgressBar mBottomProgressBar;
    protected TextView mTotalTimeTextView;
    protected TextView mCurrentTimeTextView;
    protected TextView mTitleTextView;
    protected ImageView mFullscreenButton;
    protected ImageView mBackButton;
    protected ImageView mLockScreen;
    protected GSYRenderView mTextureView;
    protected Surface mSurface;

    protected VideoAllCallBack mVideoAllCallBack;
    protected GSYVideoProgressListener mGSYVideoProgressListener;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private GestureDetector gestureDetector;
    private ConnectivityManager.NetworkCallback networkCallback;
    protected String mNetSate = "";

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
                long position = getGSYVideoManager().getCurrentPosition();
                long duration = getGSYVideoManager().getDuration();
                long progress = duration > 0 ? position * 100 / duration : 0;
                setProgressAndTime(progress, getGSYVideoManager().getBufferedPercentage(), position, duration, false);
            }
            if (mCurrentState == CURRENT_STATE_PLAYING) mHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    private final Runnable dismissControlTask = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState != CURRENT_STATE_NORMAL && mCurrentState != CURRENT_STATE_ERROR
                    && mCurrentState != CURRENT_STATE_AUTO_COMPLETE) {
                hideAllWidget();
            }
        }
    };

    protected AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (mReleaseWhenLossAudio) releaseVideos();
                else onVideoPause();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                onVideoPause();
            }
        }
    };

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        int layout = getLayoutId();
        if (layout != 0) {
            LayoutInflater.from(context).inflate(layout, this);
        } else {
            buildStandardLayout(context);
        }
        mTextureViewContainer = find("surface_container");
        mStartButton = find("start");
        mThumbImageViewLayout = find("thumb");
        mTopContainer = find("layout_top");
        mBottomContainer = find("layout_bottom");
        mCurrentTimeTextView = find("current");
        mTotalTimeTextView = find("total");
        mProgressBar = find("progress");
        mFullscreenButton = find("fullscreen");
        mBackButton = find("back");
        mTitleTextView = find("title");
        mLoadingProgressBar = find("loading");
        mBottomProgressBar = find("bottom_progressbar");
        mLockScreen = find("lock_screen");

        if (mStartButton != null) mStartButton.setOnClickListener(this);
        if (mThumbImageViewLayout != null) mThumbImageViewLayout.setOnClickListener(this);
        if (mProgressBar != null) mProgressBar.setOnSeekBarChangeListener(this);
        if (mBackButton != null) mBackButton.setOnClickListener(this);
        if (mTextureViewContainer != null) {
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // a tap on the picture, not on a control
                    if (mVideoAllCallBack != null) mVideoAllCallBack.onClickBlank(mOriginUrl, mTitle, StandardGSYVideoPlayer.this);
                    onClickUiToggle();
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    touchDoubleUp(e);
                    return true;
                }
            });
            mTextureViewContainer.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
        mCurrentState = CURRENT_STATE_NORMAL;
        resolveUIState(CURRENT_STATE_NORMAL);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        if (id == 0) id = getResources().getIdentifier(name, "id", "android");
        return id != 0 ? (T) findViewById(id) : null;
    }

    private int idOf(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id != 0 ? id : View.generateViewId();
    }

    /** The standard controls, for players that name no layout of their own. */
    private void buildStandardLayout(Context context) {
        FrameLayout surface = new FrameLayout(context);
        surface.setId(idOf("surface_container"));
        surface.setBackgroundColor(Color.BLACK);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        RelativeLayout thumb = new RelativeLayout(context);
        thumb.setId(idOf("thumb"));
        addView(thumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout top = new LinearLayout(context);
        top.setId(idOf("layout_top"));
        top.setGravity(Gravity.CENTER_VERTICAL);
        ImageView back = new ImageView(context);
        back.setId(idOf("back"));
        back.setImageResource(android.R.drawable.ic_menu_revert);
        top.addView(back);
        TextView title = new TextView(context);
        title.setId(idOf("title"));
        title.setTextColor(Color.WHITE);
        top.addView(title);
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setId(idOf("layout_bottom"));
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.setBackgroundColor(0x66000000);
        TextView current = new TextView(context);
        current.setId(idOf("current"));
        current.setTextColor(Color.WHITE);
        current.setText("00:00");
        bottom.addView(current);
        SeekBar progress = new SeekBar(context);
        progress.setId(idOf("progress"));
        progress.setMax(100);
        bottom.addView(progress, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        TextView total = new TextView(context);
        total.setId(idOf("total"));
        total.setTextColor(Color.WHITE);
        total.setText("00:00");
        bottom.addView(total);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        ProgressBar bottomProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bottomProgress.setId(idOf("bottom_progressbar"));
        bottomProgress.setMax(100);
        addView(bottomProgress, new LayoutParams(LayoutParams.MATCH_PARENT, 6, Gravity.BOTTOM));

        ProgressBar loading = new ProgressBar(context);
        loading.setId(idOf("loading"));
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        ImageView start = new ImageView(context);
        start.setId(idOf("start"));
        start.setImageResource(android.R.drawable.ic_media_play);
        addView(start, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    // ---------------------------------------------------------------- settings

    /** The layout of this player; 0 builds the standard controls. */
    public int getLayoutId() {
        // The library returns its own standard layout resource here. This stub returns 0, so init
        // builds the controls in code unless a subclass overrides this method.
        return 0;
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mOriginUrl = url;
        mCache = cacheWithPlay;
        mTitle = title != null ? title : "";
        mUrl = url;
        if (cacheWithPlay && url != null) {
            ProxyCacheManager proxy = ProxyCacheManager.getProxy(getContext(), null);
            mUrl = proxy.getProxyUrl(url);
            // While the video is uncached it streams from the network, and a second, separate
            // download fills the cache. The library instead plays through its local proxy, which
            // caches the same stream it serves.
            if (mUrl.equals(url)) proxy.cacheInBackground(url);
        }
        if (mTitleTextView != null) mTitleTextView.setText(mTitle);
        // Only the field changes here, so the timers and controls of the previous state stay as
        // they were. The library resets through setStateAndUi(CURRENT_STATE_NORMAL), which also
        // redraws the controls and clears the progress.
        if (mCurrentState != CURRENT_STATE_NORMAL) {
            mCurrentState = CURRENT_STATE_NORMAL;
        }
        return true;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        mGSYVideoProgressListener = listener;
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        // The value is only stored: this stub has no slide gestures for brightness, volume or
        // seeking, which this flag turns on or off in the library.
        mIsTouchWiget = isTouchWiget;
    }

    public void setAutoFullWithSize(boolean autoFullWithSize) {
        // The value is only stored: this stub has no full-screen mode, which this setting steers
        // in the library when switching to full screen.
        mAutoFullWithSize = autoFullWithSize;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        // The value is only stored, because no full-screen switch exists here to animate.
        mShowFullAnimation = showFullAnimation;
    }

    public void setReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
        mReleaseWhenLossAudio = releaseWhenLossAudio;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    public void setThumbImageView(View view) {
        if (mThumbImageViewLayout == null) return;
        mThumbImageView = view;
        mThumbImageViewLayout.removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            mThumbImageViewLayout.addView(view, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public View getThumbImageView() {
        return mThumbImageView;
    }

    public RelativeLayout getThumbImageViewLayout() {
        return mThumbImageViewLayout;
    }

    public StandardGSYVideoPlayer getCurrentPlayer() {
        // This always returns this view. With no full-screen or small-window mode here, there is
        // never another player to return, while the library returns its full-screen or
        // small-window player while one is showing.
        return this;
    }

    public GSYVideoManager getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    // ---------------------------------------------------------------- playing

    public void startPlayLogic() {
        if (mVideoAllCallBack != null) mVideoAllCallBack.onClickStartIcon(mOriginUrl, mTitle, this);
        prepareVideo();
        startDismissControlViewTimer();
    }

    protected void prepareVideo() {
        startPrepare();
    }

    protected void startPrepare() {
        if (getGSYVideoManager().listener() != null && getGSYVideoManager().listener() != this) {
            getGSYVideoManager().listener().onCompletion();
        }
        if (mVideoAllCallBack != null) {
            Debuger.printfLog("onStartPrepared");
            mVideoAllCallBack.onStartPrepared(mOriginUrl, mTitle, this);
        }
        getGSYVideoManager().setListener(this);
        getGSYVideoManager().setPlayTag(mPlayTag);
        getGSYVideoManager().setPlayPosition(mPlayPosition);
        mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        try {
            if (mContext instanceof Activity) {
                ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mBackUpPlayingBufferState = -1;
        mHadPrepared = false;
        addTextureView();
        getGSYVideoManager().prepare(mContext, mUrl, null, mLooping);
        setStateAndUi(CURRENT_STATE_PREPAREING);
    }

    @Override
    public void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) return;
        mHadPrepared = true;
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mOriginUrl, mTitle, this);
        if (!mPauseBeforePrepared) startAfterPrepared();
    }

    protected void startAfterPrepared() {
        if (!mHadPrepared) prepareVideo();
        try {
            if (mSeekOnStart > 0) {
                getGSYVideoManager().seekTo(mSeekOnStart);
                mSeekOnStart = 0;
            }
            getGSYVideoManager().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        } catch (Exception e) {
            e.printStackTrace();
        }
        addTextureView();
        createNetWorkState();
        listenerNetWorkState();
        mHadPlay = true;
        if (mTextureView != null) mTextureView.onResume();
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PREPAREING) {
            mPauseBeforePrepared = true;
        }
        if (getGSYVideoManager().isPlaying() && getGSYVideoManager().listener() == this) {
            getGSYVideoManager().pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        mPauseBeforePrepared = false;
        if (mCurrentState == CURRENT_STATE_PAUSE && getGSYVideoManager().listener() == this) {
            getGSYVideoManager().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
            if (mTextureView != null) mTextureView.onResume();
        } else if (mCurrentState == CURRENT_STATE_PREPAREING && mHadPrepared) {
            startAfterPrepared();
        }
    }

    /** Lets the player go if this view holds it, and returns to the normal state. */
    public void release() {
        if (getGSYVideoManager().listener() == this) {
            getGSYVideoManager().setListener(null);
            getGSYVideoManager().releaseMediaPlayer();
        }
        releaseNetWorkState();
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        mHadPrepared = false;
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    private void releaseVideos() {
        if (getGSYVideoManager().listener() == this) GSYVideoManager.releaseAllVideos();
    }

    @Override
    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onAutoComplete(mOriginUrl, mTitle, this);
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        releaseNetWorkState();
        clearKeepScreenOn();
    }

    @Override
    public void onCompletion() {
        setStateAndUi(CURRENT_STATE_NORMAL);
        if (mTextureViewContainer != null && mTextureView != null) {
            mTextureViewContainer.removeView(mTextureView.getShowView());
        }
        mTextureView = null;
        if (getGSYVideoManager().listener() == this) getGSYVideoManager().setListener(null);
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        releaseNetWorkState();
        clearKeepScreenOn();
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (mCurrentState != CURRENT_STATE_NORMAL && mCurrentState != CURRENT_STATE_PREPAREING) {
            setSecondaryProgress(percent);
        }
    }

    @Override
    public void onSeekComplete() {
        mHadSeekTouch = false;
    }

    @Override
    public void onError(int what, int extra) {
        // Every error lands in the error state here. The library ignores some player error codes
        // and removes a partly cached file before doing this.
        setStateAndUi(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPlayError(mOriginUrl, mTitle, this);
    }

    @Override
    public void onInfo(int what, int extra) {
        // Only buffering start and end are handled. A rotation report is ignored and mRotate stays
        // 0, while the library turns its render view by the angle the player reports.
        if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            mBackUpPlayingBufferState = mCurrentState;
            if (mHadPlay && mCurrentState != CURRENT_STATE_PREPAREING) setStateAndUi(CURRENT_STATE_PLAYING_BUFFERING_START);
        } else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            if (mBackUpPlayingBufferState != -1) {
                if (mHadPlay && mCurrentState != CURRENT_STATE_PREPAREING) setStateAndUi(mBackUpPlayingBufferState);
                mBackUpPlayingBufferState = -1;
            }
        }
    }

    @Override
    public void onVideoSizeChanged() {
        // No width or height reaches this view, and nothing in this class calls
        // mTextureView.setVideoSize. So GSYRenderView applies no show type, and the TextureView
        // stretches the picture over the whole container, whereas the library sizes its render
        // view to the video per GSYVideoType's show type.
        if (mTextureView != null) mTextureView.onResume();
    }

    private void clearKeepScreenOn() {
        if (mContext instanceof Activity) {
            ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    // ---------------------------------------------------------------- surface

    protected void addTextureView() {
        if (mTextureViewContainer == null) return;
        if (mTextureView != null && mTextureView.getShowView().getParent() == mTextureViewContainer) return;
        if (mTextureViewContainer.getChildCount() > 0) mTextureViewContainer.removeAllViews();
        mTextureView = new GSYRenderView(getContext(), this);
        mTextureViewContainer.addView(mTextureView.getShowView(), 0, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        onSurfaceAvailable(mSurface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        if (mTextureView != null) mTextureView.onResume();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        getGSYVideoManager().setDisplay(null);
        if (mSurface != null) mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        onSurfaceUpdated(mSurface);
    }

    protected void onSurfaceAvailable(Surface surface) {
        if (getGSYVideoManager().listener() == this) getGSYVideoManager().setDisplay(surface);
    }

    protected void onSurfaceUpdated(Surface surface) {
        if (mThumbImageViewLayout != null && mCurrentState == CURRENT_STATE_PLAYING) {
            setViewShowState(mThumbImageViewLayout, INVISIBLE);
        }
    }

    // ---------------------------------------------------------------- network

    protected void createNetWorkState() {
        if (networkCallback != null) return;
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                mNetSate = "CONNECTED";
                Debuger.printfLog("network available");
            }

            @Override
            public void onLost(Network network) {
                mNetSate = "NONE";
                Debuger.printfLog("network lost");
            }
        };
    }

    protected void listenerNetWorkState() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || networkCallback == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return;
        try {
            cm.registerDefaultNetworkCallback(networkCallback);
        } catch (Exception e) {
            Debuger.printfError("network callback", e);
        }
    }

    protected void releaseNetWorkState() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null && networkCallback != null) {
            try {
                cm.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                Debuger.printfError("network callback", e);
            }
        }
        networkCallback = null;
    }

    // ---------------------------------------------------------------- UI

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        if (state == CURRENT_STATE_PLAYING) {
            mHandler.removeCallbacks(progressTask);
            mHandler.post(progressTask);
        } else if (state != CURRENT_STATE_PAUSE) {
            mHandler.removeCallbacks(progressTask);
        }
        if (state == CURRENT_STATE_NORMAL || state == CURRENT_STATE_ERROR || state == CURRENT_STATE_AUTO_COMPLETE) {
            cancelDismissControlViewTimer();
            if (state == CURRENT_STATE_NORMAL) resetProgressAndTime();
        }
        resolveUIState(state);
    }

    protected void resolveUIState(int state) {
        switch (state) {
            case CURRENT_STATE_NORMAL:
                changeUiToNormal();
                break;
            case CURRENT_STATE_PREPAREING:
                changeUiToPreparingShow();
                startDismissControlViewTimer();
                break;
            case CURRENT_STATE_PLAYING:
                changeUiToPlayingShow();
                startDismissControlViewTimer();
                break;
            case CURRENT_STATE_PAUSE:
                changeUiToPauseShow();
                cancelDismissControlViewTimer();
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                changeUiToPlayingBufferingShow();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                changeUiToCompleteShow();
                break;
            case CURRENT_STATE_ERROR:
                changeUiToError();
                break;
            default:
                break;
        }
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    protected void updateStartImage() {
        if (mStartButton instanceof ImageView) {
            ((ImageView) mStartButton).setImageResource(mCurrentState == CURRENT_STATE_PLAYING
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    protected void changeUiToNormal() {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, GONE);
        updateStartImage();
    }

    protected void changeUiToPreparingShow() {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mLoadingProgressBar, VISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, GONE);
    }

    protected void changeUiToPlayingShow() {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        // Nothing in this class sets mIfCurrentIsFullscreen or mNeedLockFull to true, so the lock
        // stays gone unless a subclass does. It also gets no click handler here, while the
        // library's lock button locks the controls.
        setViewShowState(mLockScreen, mIfCurrentIsFullscreen && mNeedLockFull ? VISIBLE : GONE);
        updateStartImage();
    }

    protected void changeUiToPlayingClear() {
        hideAllWidget();
        setViewShowState(mBottomProgressBar, VISIBLE);
    }

    protected void changeUiToPauseShow() {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, mIfCurrentIsFullscreen && mNeedLockFull ? VISIBLE : GONE);
        updateStartImage();
    }

    protected void changeUiToPauseClear() {
        hideAllWidget();
        setViewShowState(mBottomProgressBar, VISIBLE);
    }

    protected void changeUiToPlayingBufferingShow() {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mLoadingProgressBar, VISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }

    protected void changeUiToCompleteShow() {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, GONE);
        updateStartImage();
    }

    protected void changeUiToError() {
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, GONE);
        updateStartImage();
    }

    protected void hideAllWidget() {
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomProgressBar, VISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
    }

    protected void onClickUiToggle() {
        boolean shown = mBottomContainer != null && mBottomContainer.getVisibility() == VISIBLE;
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            if (shown) changeUiToPlayingClear();
            else {
                changeUiToPlayingShow();
                startDismissControlViewTimer();
            }
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            if (shown) changeUiToPauseClear();
            else changeUiToPauseShow();
        }
    }

    protected void startDismissControlViewTimer() {
        cancelDismissControlViewTimer();
        mHandler.postDelayed(dismissControlTask, DISMISS_CONTROL_DELAY);
    }

    protected void cancelDismissControlViewTimer() {
        mHandler.removeCallbacks(dismissControlTask);
    }

    protected void touchDoubleUp(MotionEvent e) {
        if (!mHadPlay) return;
        clickStartIcon();
    }

    protected void setProgressAndTime(long progress, long secProgress, long currentTime, long totalTime, boolean forceChange) {
        if (mGSYVideoProgressListener != null && mCurrentState == CURRENT_STATE_PLAYING) {
            mGSYVideoProgressListener.onProgress(progress, secProgress, currentTime, totalTime);
        }
        if (mProgressBar == null || mTotalTimeTextView == null || mCurrentTimeTextView == null) return;
        if (mHadSeekTouch) return;
        if (!mTouchingProgressBar && (progress != 0 || forceChange)) mProgressBar.setProgress((int) progress);
        setSecondaryProgress(secProgress);
        mTotalTimeTextView.setText(CommonUtil.stringForTime(totalTime));
        if (currentTime > 0) mCurrentTimeTextView.setText(CommonUtil.stringForTime(currentTime));
        if (mBottomProgressBar != null && (progress != 0 || forceChange)) mBottomProgressBar.setProgress((int) progress);
    }

    protected void setSecondaryProgress(long secProgress) {
        if (mProgressBar != null && secProgress != 0) {
            mProgressBar.setSecondaryProgress((int) secProgress);
        }
        if (mBottomProgressBar != null && secProgress != 0) mBottomProgressBar.setSecondaryProgress((int) secProgress);
    }

    protected void resetProgressAndTime() {
        if (mProgressBar == null || mTotalTimeTextView == null || mCurrentTimeTextView == null) return;
        mProgressBar.setProgress(0);
        mProgressBar.setSecondaryProgress(0);
        mCurrentTimeTextView.setText(CommonUtil.stringForTime(0));
        mTotalTimeTextView.setText(CommonUtil.stringForTime(0));
        if (mBottomProgressBar != null) {
            mBottomProgressBar.setProgress(0);
            mBottomProgressBar.setSecondaryProgress(0);
        }
    }

    // ---------------------------------------------------------------- input

    private void clickStartIcon() {
        if (TextUtils.isEmpty(mUrl)) return;
        if (mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR
                || mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            startPlayLogic();
        } else if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
            if (mVideoAllCallBack != null) mVideoAllCallBack.onClickStop(mOriginUrl, mTitle, this);
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume();
            if (mVideoAllCallBack != null) mVideoAllCallBack.onClickResume(mOriginUrl, mTitle, this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        if (v == mStartButton) {
            clickStartIcon();
        } else if (v == mThumbImageViewLayout) {
            if (mCurrentState == CURRENT_STATE_NORMAL) startPlayLogic();
            else onClickUiToggle();
        } else if (v == mBackButton && mContext instanceof Activity) {
            ((Activity) mContext).onBackPressed();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && mCurrentTimeTextView != null) {
            mCurrentTimeTextView.setText(CommonUtil.stringForTime(getGSYVideoManager().getDuration() * progress / 100));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mTouchingProgressBar = true;
        cancelDismissControlViewTimer();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mTouchingProgressBar = false;
        if (getGSYVideoManager().listener() == this && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE)) {
            mHadSeekTouch = true;
            getGSYVideoManager().seekTo(getGSYVideoManager().getDuration() * seekBar.getProgress() / 100);
        }
        startDismissControlViewTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(progressTask);
        cancelDismissControlViewTimer();
    }
}
