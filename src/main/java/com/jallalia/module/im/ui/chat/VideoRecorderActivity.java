/*
 * A full-screen camera screen in which a short tap on the control button takes a photo and a hold
 * of 500 ms records a video. Touch events drive a small state machine kept in mCurState. A tap
 * saves the JPEG on an io thread through RxJava, rotated by the last sensed device orientation,
 * and then shows it with the send panel. A hold runs a scale animation, and recording starts when
 * that animation ends, while a Handler ticks mProgress up to 100 to stop at the time limit. The
 * send panel's back button discards the capture and restarts the preview; its select button
 * returns the file path to the caller, or first passes the video through the crop screen when
 * opened from moments.
 */
package com.jallalia.module.im.ui.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.PathUtils;
import com.jallalia.lib.base.BaseActivity;
import com.jallalia.lib.utlis.PermissionHelper;
import com.jallalia.lib.utlis.cache.SDCacheHelper;
import com.jallalia.lib.widget.dialog.ProgressDialog;
import com.jallalia.module.im.R;
import com.jallalia.utlis.FileUtils;
import com.jallalia.utlis.TimeUtils;
import com.jallalia.utlis.image.ImageInfo;
import com.jallalia.videocrop.VideoCropActivity;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.mars.xlog.Mloger;
import com.mellarix.mediautilsdemo.MediaUtils;
import com.mellarix.mediautilsdemo.widget.AutoSurfaceView;
import com.mellarix.mediautilsdemo.widget.SendView;
import com.mellarix.mediautilsdemo.widget.VideoProgressBar;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 功能：
 * 1、拍照：点击
 * 2、录视频：长按
 */
public class VideoRecorderActivity extends BaseActivity {

    private static final String TAG = "VideoRecorderActivity";
    //录制状态
    private static final int STATE_IDLE = 1;
    /**
     * STATE_PRESS covers the 500 ms after a touch down, STATE_LONG_PRESS lasts until the shrink
     * animation ends, and STATE_RECORDING lasts while the camera records. STATE_RECORD_TIMEOUT is
     * set after the automatic stop at the limit, so the finger's later release only returns to
     * idle.
     */
    private static final int STATE_PRESS = 2;
    private static final int STATE_LONG_PRESS = 3;
    private static final int STATE_RECORDING = 4;
    private static final int STATE_RECORD_TIMEOUT = 5;

    private static final int MAX_DURATION = 15;//最大可以录制的时长
    private static final int MAX_MOMENT_DURATION = 30;//发朋友圈最大可以录制的时长

    /**
     * Which kind of capture the send panel currently holds; it picks the result code in
     * selectClick and the cleanup path in startPreview.
     */
    private static final int MEDIA_NONE = 0;
    private static final int MEDIA_VIDEO = 1;
    private static final int MEDIA_IMAGE = 2;
    private static final int REQUEST_CODE_FROM_MOMENT = 11;
    /**
     * Boolean intent extra read in initUI; when true, the progress tick slows down and a confirmed
     * video goes through the crop screen.
     */
    private static final String DATA_KEY_FROM_MOMENT = "from_moment";
    private AutoSurfaceView surfaceView;
    private ImageView mImgPreview;
    private SendView send;
    private TextView btnInfo, btnInfoRight, btnInfoLeft;
    private TextView btn, view;
    private VideoProgressBar progressBar;
    private ImageView ivSwitch;
    private ImageView ivClose;
    private RelativeLayout recordLayout, switchLayout;


    private MediaUtils mediaUtils;
    /**
     * Set on the io thread in saveAndShowImage, then read on the main thread to return or delete
     * the photo.
     */
    private String mCacheImagePath; //保存媒体文件路径

    /**
     * Milliseconds per progress tick; 100 ticks end a recording, so 100 × 150 ms gives about 15 s
     * plus the 500 ms stop delay.
     */
    private int HDANDLER_DELAY = 150;
    /**
     * Tick count of the current recording, reset to 0 when recording starts; 100 is the end, and
     * fewer than 9 at release counts as too short.
     */
    private int mProgress;

    /**
     * isCancel is recomputed on every ACTION_MOVE and read on release to discard the recording.
     */
    private boolean isComplete, isCancel;

    VideoProgressBar.OnProgressEndListener listener = new VideoProgressBar.OnProgressEndListener() {
        @Override
        public void onProgressEndListener() {
        }
    };
    /**
     * Holds the pending mLongPressToRecord so that an early release can remove it and a tap never
     * turns into a recording.
     */
    Handler mLongPressHandler = new Handler();
    private int mCurMediaType = MEDIA_NONE;
    private int mCurState = STATE_IDLE;//当前触摸的状态

    /**
     * Message 0 is the progress tick. Each tick shows mProgress on the bar and, while recording,
     * either schedules the next tick, schedules the timed stop at 100, or discards the recording
     * if the activity is paused. The chain ends as soon as no new message is sent.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // The first tick comes right after mProgress is reset, so it leaves the freshly
                // reset bar untouched.
                if (mProgress != 0)
                    progressBar.setProgress(mProgress);
                if (mediaUtils != null && mediaUtils.isRecording()) {
                    // At 100 no further tick is sent; the delayed stop rechecks the state so that
                    // a release within those 500 ms, which has already saved and reset to idle, is
                    // not stopped a second time.
                    if (mProgress == 100) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mCurState != STATE_RECORDING) {
                                    return;
                                }
                                stopView(true);
                                // stopView has just set idle; overwriting it with the timeout
                                // state makes the finger's later ACTION_UP take the early branch
                                // instead of saving again.
                                mCurState = STATE_RECORD_TIMEOUT;
                                mediaUtils.stopRecordSave();
                            }
                        }, 500);
                    } else {
                        // A recording still running while the activity is paused is dropped
                        // without saving, and the tick chain ends here.
                        if (mIsActivityPaused) {
                            stopView(false);
                            mediaUtils.stopRecordUnSave();
                        } else {
                            mProgress++;
                            //每隔 HDANDLER_DELAY 毫秒推进一次进度
                            sendMessageDelayed(handler.obtainMessage(0), HDANDLER_DELAY);
                        }
                    }
                }
            }
        }
    };
    /**
     * Snapped device angle, one of 0, 90, 180 or 270, used for icon rotation, hint choice, photo
     * rotation, recording and playback; volatile because the io thread reads it in
     * saveAndShowImage.
     */
    private volatile int lastOrientation = 0;

    /**
     * Confirms the capture. A video returns 2222 with its duration in ms under "extraValue"; in
     * moments mode it instead stops playback and opens the crop screen with request 8008, whose
     * answer comes to onActivityResult. A photo returns 273 with an ImageInfo. With MEDIA_NONE the
     * result code is 0 and the path is null.
     */
    private View.OnClickListener selectClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            send.stopAnim();
            recordLayout.setVisibility(View.VISIBLE);
            String mFilePath = null;//文件的保存路径
            int returnCode = 0;
            Intent intent = new Intent();
            if (mCurMediaType == MEDIA_VIDEO) {
                mFilePath = mediaUtils.getTargetFilePath();
                if (mFromMoment) {
                    mediaUtils.stopPlay();
                    VideoCropActivity.Companion.gotoVideoCropActivity(VideoRecorderActivity.this,
                            8008, mFilePath, (long) getLocalVideoDuration(mFilePath));
                    return;
                }

                Log.e("video_time", "videoDuration=" + getLocalVideoDuration(mFilePath));

                returnCode = 2222;//视频录制返回的resultCode是固定的
                intent.putExtra("extraValue", getLocalVideoDuration(mFilePath));
            } else if (mCurMediaType == MEDIA_IMAGE) {
                returnCode = 273;//图片录制返回的resultCode是固定的
                mFilePath = mCacheImagePath;
                intent.putExtra("extraData", new ImageInfo(mFilePath, 0, 0, 0L));
            }
            mediaUtils.releaseAll();
            intent.putExtra("extraUrl", mFilePath);
            setResult(returnCode, intent);
            finish();
        }
    };

    /**
     * 获取本地视频的时长
     *
     * @param filePath
     * @return 时长（毫秒），失败时返回 0
     */
    public static int getLocalVideoDuration(String filePath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            // Any failure, such as a missing file or absent duration metadata (parseInt of null
            // throws NumberFormatException), falls into the catch and yields 0.
            mmr.setDataSource(filePath);
            return Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                // Released in finally so the retriever is freed on both paths; an error here is
                // printed and swallowed so it cannot replace the returned value.
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs 500 ms after a touch down unless removed. Recording itself begins only when the
     * animation started here ends and the state is still STATE_LONG_PRESS, so a release during
     * those 250 ms takes the too-short branch.
     */
    private Runnable mLongPressToRecord = new Runnable() {
        @Override
        public void run() {
            mCurState = STATE_LONG_PRESS;
            startView();
        }
    };
    /**
     * True from the moment the picture bytes arrive until the save succeeds or fails; a release in
     * STATE_PRESS does nothing while it is set.
     */
    private boolean isDealingPress = false;
    /**
     * Retake: startPreview discards the captured file and restores the recording controls.
     */
    private View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mediaUtils != null) {
                startPreview();
            }
        }
    };

    /**
     * Server-clock time of the last captured photo; a tap within 1500 ms of it takes no picture.
     */
    private long nowTime = 0;
    /**
     * Subscription of the latest photo save, disposed in finish so its main-thread callback cannot
     * touch views of a finished screen.
     */
    private Disposable mDisposable;
    private boolean mFromMoment = false;
    /**
     * Set in onPause and cleared in onResume; the progress tick reads it to abandon a recording
     * that has gone to the background.
     */
    private boolean mIsActivityPaused = false;

    /**
     * 初始化界面
     */
    @Override
    public void initUI() {
        //是否是从朋友圈过来的
        mFromMoment = getIntent().getBooleanExtra(DATA_KEY_FROM_MOMENT, false);
        // 100 ticks of 300 ms stretch the limit to about 30 s.
        if (mFromMoment) {
            HDANDLER_DELAY = 300;
        }

        surfaceView = findViewById(R.id.main_surface_view);
        mediaUtils = new MediaUtils(this);
        mediaUtils.setRecorderType(1);// 录制专用
        mediaUtils.setTargetDir(new File(SDCacheHelper.getInstance().getVideoPath()));//设置视频需要保存的目录
        // The name is fixed once per screen; startPreview deletes this target before a video
        // retake.
        mediaUtils.setTargetName(UUID.randomUUID() + ".mp4");// 保存的视频文件名
        mediaUtils.setSurfaceView(surfaceView);// 显示
        mImgPreview = findViewById(R.id.img_preview);
        send = findViewById(R.id.view_send);
        btnInfo = findViewById(R.id.tv_info);
        btnInfoRight = findViewById(R.id.tv_info_right);
        btnInfoLeft = findViewById(R.id.tv_info_left);
        btn = findViewById(R.id.main_press_control);
        // One touch listener on this button handles both the tap (photo) and the hold (video).
        btn.setOnTouchListener(btnTouch);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivClose = findViewById(R.id.iv_close);
        ivSwitch = findViewById(R.id.iv_switch);
        send.backLayout.setOnClickListener(backClick);
        send.selectLayout.setOnClickListener(selectClick);
        recordLayout = findViewById(R.id.record_layout);
        switchLayout = findViewById(R.id.btn_switch);
        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaUtils != null)
                    mediaUtils.switchCamera();// 切换摄像头
            }
        });
        progressBar = findViewById(R.id.main_progress_bar);
        progressBar.setOnProgressEndListener(listener);
        progressBar.setCancel(true);//是否重置进度条
        // Raw sensor degrees snap to a right angle only inside ±10° windows: 95 becomes 90, while
        // 45 or 135 is ignored and keeps the old value.
        mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (rotation == ORIENTATION_UNKNOWN) {
                    return;
                }

                //0 ， 90， 180， 270
                int orientation = 0;
                if (rotation > 350 || rotation < 10) {
                    orientation = 0;
                } else if (rotation > 80 && rotation < 100) {
                    orientation = 90;
                } else if (rotation > 170 && rotation < 190) {
                    orientation = 180;
                } else if (rotation > 260 && rotation < 280) {
                    orientation = 270;
                } else {
                    return;
                }
                // Repeated readings of the same angle are dropped so the animations and hints do
                // not restart on every sensor event.
                if (lastOrientation == orientation) {
                    return;
                }
                lastOrientation = orientation;
                switch (orientation) {
                    // At 90 the close and switch icons turn +90 while the send panel's two buttons
                    // turn -90; 270 mirrors this, and 180 leaves every view as it was.
                    case 90:
                        ivClose.animate().rotation(90);
                        ivSwitch.animate().rotation(90);
                        send.backLayout.animate().rotation(-90);
                        send.selectLayout.animate().rotation(-90);
                        break;
                    case 180:
                        break;
                    case 270:
                        ivClose.animate().rotation(-90);
                        ivSwitch.animate().rotation(-90);
                        send.backLayout.animate().rotation(90);
                        send.selectLayout.animate().rotation(90);
                        break;
                    case 0:
                    default:
                        ivClose.animate().rotation(0);
                        ivSwitch.animate().rotation(0);
                        send.backLayout.animate().rotation(0);
                        send.selectLayout.animate().rotation(0);
                }
                showHintText(lastOrientation);
            }
        };

        // Without a usable sensor lastOrientation stays 0, so hints, recordings and photos are all
        // treated as portrait.
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These run before super.onCreate because requestWindowFeature is rejected once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initEventAndData() {
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_video_recorder;
    }

    private OrientationEventListener mOrientationListener;//屏幕方向改变监听器

    /**
     * On an io thread the JPEG bytes are decoded at half size and saved once so that their
     * rotation can be read. A matrix made from that rotation and the device angle turns the
     * bitmap, mirrored for the front camera. The result goes to the gallery and its path to
     * mCacheImagePath, and the bitmap is emitted to the main thread for display.
     */
    private void saveAndShowImage(byte[] imgData, boolean isFace) {
        //保存图片到本目录：
        mDisposable = Observable.create((ObservableOnSubscribe<Bitmap>) emitter -> {
            String date = System.currentTimeMillis() + ".jpeg";
            String fileName = SDCacheHelper.getInstance().getSaveImagePath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inSampleSize = 2;

            // The bounds flag is turned off before any decode runs, so only one real decode
            // happens, at half size: 4000×3000 becomes 2000×1500.
            options.inJustDecodeBounds = false;

            Bitmap originBitmap = BitmapFactory.decodeByteArray(imgData, 0,
                    imgData.length, options);

            File imageFile = new File(PathUtils.getInternalAppFilesPath(),
                    SDCacheHelper.CACHE_IMAGE_SAVE + "/" + fileName);
            ImageUtils.save(originBitmap, imageFile, Bitmap.CompressFormat.JPEG, false);
            int degree = com.jallalia.utlis.ImageUtils.getRotateDegree(imageFile.getPath());

            Matrix matrix = new Matrix();
            // The device angle adjusts the stored rotation: with 90 stored, angle 270 gives 0 and
            // angle 90 gives 180. At 180 no rotation is applied at all, not even the stored one.
            if (lastOrientation == 0) {
                matrix.postRotate(degree);
            } else if (lastOrientation == 270) {
                matrix.postRotate(degree - 90);
            } else if (lastOrientation == 90) {
                matrix.postRotate(degree + 90);
            }
            // Applied after the rotation, so the front-camera image is flipped top to bottom in
            // its final orientation.
            if (isFace) {
                matrix.postScale(1, -1);
            }

            Bitmap bitmap;
            try {
                bitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(),
                        originBitmap.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                Mloger.w("旋转图片内存溢出了");
                bitmap = null;
            }

            File file;
            if (bitmap == null) {
                file = com.jallalia.utlis.ImageUtils.saveImageToGallery(mActivity, originBitmap, fileName, date);
                bitmap = originBitmap;
            } else {
                FileUtils.deleteFile(mCacheImagePath);
                file = com.jallalia.utlis.ImageUtils.saveImageToGallery(mActivity, bitmap, fileName, date);
            }

            mCacheImagePath = file.getPath();
            // The original is recycled only when a separate rotated copy exists; in the fallback
            // it is the bitmap being shown.
            if (originBitmap != bitmap) {
                originBitmap.recycle();
            }
            emitter.onNext(bitmap);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    mImgPreview.setVisibility(View.VISIBLE);
                    mImgPreview.setImageBitmap(bitmap);
                    showSend(MEDIA_IMAGE);
                    mCurState = STATE_IDLE;
                    isDealingPress = false;
                    ProgressDialog.Companion.getInstance().dismiss();
                }, e -> {
                    ProgressDialog.Companion.getInstance().dismiss();
                    isDealingPress = false;
                    mCurState = STATE_IDLE;
                    Mloger.w("===" + e.getMessage());
                });

    }


    /**
     * Shared by onStart and backClick. It discards whatever capture mCurMediaType names, restarts
     * the preview, resets the bar and stretches the surface to fill its parent; with MEDIA_NONE,
     * as on the first start, only the views are reset.
     */
    private void startPreview() {
        send.stopAnim();
        recordLayout.setVisibility(View.VISIBLE);

        // Runs after the layout is visible again, since showHintText returns early while it is
        // hidden.
        showHintText(lastOrientation);

        if (mCurMediaType == MEDIA_VIDEO) {
            mediaUtils.deleteTargetFile();//清空视频文件
            mediaUtils.afreshMediaPlayer();//重新启动预览
        } else if (mCurMediaType == MEDIA_IMAGE) {
            mImgPreview.setVisibility(View.GONE);
            FileUtils.deleteFile(mCacheImagePath);
            // The photo was written to the gallery, so a scan request is broadcast for the deleted
            // path to update the media index.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(mCacheImagePath));
            intent.setData(uri);
            sendBroadcast(intent);
            mediaUtils.afreshMediaPlayer();//重新启动预览
        }
        progressBar.setCancel(true);
        progressBar.setProgress(0);
        btnInfo.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        surfaceView.setLayoutParams(params);
    }

    /**
     * 这个 start 方法会先于 Resume调用
     */
    @Override
    protected void onStart() {
        super.onStart();
        // mediaUtils is null once finish has released it.
        if (mediaUtils != null) {
            startPreview();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActivityPaused = false;
        progressBar.setCancel(true);
        // The camera permission is requested on every resume; the callback does nothing.
        PermissionHelper.INSTANCE.requestVideoCameraPermission(() -> {
            return null;
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsActivityPaused = true;
    }

    /**
     * A touch down is taken only in idle, and returning true keeps the rest of the gesture coming.
     * On release the current state picks the action: too-short hold, photo, cancelled, too-short
     * or saved recording.
     */
    View.OnTouchListener btnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (v.getId() == R.id.main_press_control) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        if (mCurState == STATE_IDLE) {
                            btnInfo.setText("  ");
                            mCurState = STATE_PRESS;
                            mLongPressHandler.postDelayed(mLongPressToRecord, 500);
                        } else {
                            return false;
                        }
                        return true;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float nowY = event.getY();
                        // getY is relative to the button, so the gesture cancels once the finger
                        // is more than 10 px above its top edge; moving back down clears it.
                        float space = 0 - nowY;
                        isCancel = space > 10;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        Mloger.d("onTouch 当前的触摸状态 = " + mCurState);
                        btnInfo.setText(R.string.hint_take_picture_and_video);
                        // A release after the timeout or while idle only resets the state and
                        // removes any pending long press.
                        if (mCurState == STATE_RECORD_TIMEOUT || mCurState == STATE_IDLE) {
                            mCurState = STATE_IDLE;
                            mLongPressHandler.removeCallbacks(mLongPressToRecord);
                            return false;
                        }
                        // Released during the 250 ms shrink animation; switching to idle stops the
                        // animation-end listener from starting a recording.
                        if (mCurState == STATE_LONG_PRESS) {
                            Mloger.e("----" + mProgress);
                            mediaUtils.stopRecordUnSave();//停止录制
                            Toast.makeText(VideoRecorderActivity.this,
                                    getString(R.string.im_time_too_short), Toast.LENGTH_SHORT).show();
                            stopView(false);
                            mCurState = STATE_IDLE;
                            return false;
                        }
                        // A tap. State stays STATE_PRESS while the photo is processed, so new
                        // touch downs are refused until saveAndShowImage's subscriber sets idle.
                        if (mCurState == STATE_PRESS) {
                            if (isDealingPress) {
                                return false;
                            }
                            mLongPressHandler.removeCallbacks(mLongPressToRecord);
                            long currentTimeMillis = TimeUtils.getServerMillis();
                            // Throttle: a tap within 1500 ms of the last photo only resets to
                            // idle.
                            if (currentTimeMillis - nowTime > 1500) {
                                mediaUtils.takePicture(new MediaUtils.PictureCallback() {
                                    @Override
                                    public void onPictureTaken(byte[] data, Camera camera) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                //子线程中去解析图片
                                                isDealingPress = true;
                                                nowTime = TimeUtils.getServerMillis();
                                                ProgressDialog.Companion.getInstance().show(mActivity);
                                                saveAndShowImage(data, mediaUtils.isFace());// 保存图片以及显示
                                            }
                                        });
                                    }
                                });
                            } else {
                                mCurState = STATE_IDLE;
                            }
                            return false;
                        }
                        if (mCurState == STATE_RECORDING) {//当前是正在录制状态
                            if (isCancel) {
                                mediaUtils.stopRecordUnSave();//停止录制
                                Toast.makeText(VideoRecorderActivity.this,
                                        getString(R.string.im_cancel_save), Toast.LENGTH_SHORT).show();
                                showHintText(lastOrientation);
                                stopView(false);
                                return false;
                            }
                            // No tick has been counted yet, so only the views are reset.
                            if (mProgress == 0) {
                                stopView(false);
                                return false;
                            }
                            Mloger.e("----" + mProgress);
                            // At 150 ms a tick, 8 ticks (about 1.2 s) is discarded while 9 or more
                            // is saved and played back.
                            if (mProgress < 9) {//录制时间过短
                                mediaUtils.stopRecordUnSave();//停止录制
                                Toast.makeText(VideoRecorderActivity.this,
                                        getString(R.string.im_time_too_short), Toast.LENGTH_SHORT).show();
                                showHintText(lastOrientation);
                                stopView(false);
                                return false;
                            }
                            //这个时候我们才去保存录制
                            if (mediaUtils != null) {
                                mediaUtils.stopRecordSave();
                            }
                            stopView(true);
                            return false;
                        }
                        break;
                    }
                }
            }
            return false;
        }
    };

    private void startView() {
        startRecordAnim();
    }

    private void moveView() {
        if (isCancel) {
            btnInfo.setText(R.string.im_hang_up_to_cancel);
        } else {
            btnInfo.setText(R.string.im_swipe_up_to_cancel);
        }
    }

    /**
     * Always returns to idle, reverses the button animation and stops the tick chain; with isSave
     * the send panel opens in video mode and the recording plays using the recording angle.
     */
    private void stopView(boolean isSave) {
        mCurState = STATE_IDLE;
        stopAnim();
        progressBar.setCancel(true);
        handler.removeMessages(0);

        if (isSave) {
            showSend(MEDIA_VIDEO);
            try {
                if (mediaUtils != null) {
                    mediaUtils.play(null, lastOrientation);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param mediaType 1是视频2是图片
     */
    private void showSend(int mediaType) {
        mCurMediaType = mediaType;
        // Hiding the record layout makes showHintText a no-op until startPreview shows it again.
        recordLayout.setVisibility(View.GONE);
        send.startAnim();

        hideHintText();
    }

    /**
     * Shrinks the button to half size and grows the bar to 1.3× over 250 ms, and hides the hints
     * while recording.
     */
    private void startRecordAnim() {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(btn, "scaleX", 1f, 0.5f);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(btn, "scaleY", 1f, 0.5f);
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(progressBar, "scaleX", 1f, 1.3f);
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(progressBar, "scaleY", 1f, 1.3f);
        set.playTogether(anim1, anim2, anim3, anim4);
        set.setDuration(250).start();
        set.addListener(new AnimatorListenerAdapter() {//动画监听器
            @Override
            public void onAnimationEnd(Animator animation) {//动画结束
                super.onAnimationEnd(animation);
                Mloger.d("当前的触摸状态 = " + mCurState);
                // Recording starts only if the finger is still down; removing old tick messages
                // first keeps a single tick chain running.
                if (mCurState == STATE_LONG_PRESS) {
                    mCurState = STATE_RECORDING;
                    mProgress = 0;
                    handler.removeMessages(0);
                    handler.sendMessage(handler.obtainMessage(0));
                    mediaUtils.record(lastOrientation);
                }
            }
        });
        hideHintText();
    }

    /**
     * Reverses startRecordAnim's scales over the same 250 ms.
     */
    private void stopAnim() {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(btn, "scaleX", 0.5f, 1f);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(btn, "scaleY", 0.5f, 1f);
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(progressBar, "scaleX", 1.3f, 1f);
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(progressBar, "scaleY", 1.3f, 1f);
        set.playTogether(anim1, anim2, anim3, anim4);
        set.setDuration(250).start();
    }


    /**
     * Every exit path comes through here. It clears the fullscreen flags, stops ticks, releases
     * media and nulls mediaUtils (later onStart checks that), and disposes any pending photo save.
     */
    @Override
    public void finish() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        if (handler != null) {
            handler.removeMessages(0);
        }
        if (mediaUtils != null) {
            mediaUtils.releaseAll();
            mediaUtils = null;
        }
        if (mDisposable != null) mDisposable.dispose();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Stops sensor callbacks that would animate views of a destroyed screen.
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理视频裁剪页面返回的结果
        if (resultCode == RESULT_OK && requestCode == 8008 && data != null) {
            String fileLoal = data.getStringExtra("video_crop_path");
            Long duration = data.getLongExtra("video_duration", 0);
            int width = data.getIntExtra("videoW", 0);
            int height = data.getIntExtra("videoH", 0);
            // The cropped clip is returned as a one-item LocalMedia list under "extraData" with
            // the same 2222 code as a plain video, but without "extraUrl".
            ArrayList<LocalMedia> selectList = new ArrayList<>(1);
            LocalMedia localMedia = new LocalMedia();
            localMedia.setPath(fileLoal);
            localMedia.setDuration(duration);
            localMedia.setMimeType(PictureMimeType.ofMP4());
            localMedia.setWidth(width);
            localMedia.setHeight(height);
            selectList.add(localMedia);
            mediaUtils.releaseAll();
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("extraData", selectList);
            setResult(2222, intent);
            finish();
        }
    }


    /**
     * Shows one of the three hint labels by colour, the others transparent; 180 changes nothing,
     * and nothing happens while the send panel hides the record layout.
     */
    private void showHintText(int orientation) {
        if (recordLayout.getVisibility() == View.GONE) {
            return;//拍照页面不处理
        }
        if (orientation == 0) {
            btnInfo.setTextColor(Color.WHITE);
            btnInfoLeft.setTextColor(Color.TRANSPARENT);
            btnInfoRight.setTextColor(Color.TRANSPARENT);
        } else if (orientation == 90) {
            btnInfo.setTextColor(Color.TRANSPARENT);
            btnInfoLeft.setTextColor(Color.TRANSPARENT);
            btnInfoRight.setTextColor(Color.WHITE);
        } else if (orientation == 270) {
            btnInfo.setTextColor(Color.TRANSPARENT);
            btnInfoLeft.setTextColor(Color.WHITE);
            btnInfoRight.setTextColor(Color.TRANSPARENT);
        }
    }

    /**
     * Used while recording and while the send panel is shown, so no hint text is visible then.
     */
    private void hideHintText() {
        btnInfo.setTextColor(Color.TRANSPARENT);
        btnInfoLeft.setTextColor(Color.TRANSPARENT);
        btnInfoRight.setTextColor(Color.TRANSPARENT);
    }
}
