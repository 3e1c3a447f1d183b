/*
 * Records microphone audio into an AMR-WB file under a given or default voice directory, reporting
 * elapsed seconds to a callback and periodic loudness to a listener. startRecording builds a fresh
 * MediaRecorder, starts a one-second timer and the level-polling loop, then prepares and starts
 * the recorder. stopRecording cancels the timer, notifies and drops the listener, then stops and
 * releases the recorder. A failure in prepare, stop or release sets RecorderStatus to false.
 * getDate reads the finished file back into memory, and getTimeInterval reports the measured
 * length in whole seconds.
 */
package com.jallalia.module.im.utils;

import android.media.MediaRecorder;
import android.os.Handler;
import android.text.TextUtils;

import com.jallalia.lib.framework.rxjava.RxUtils;
import com.jallalia.lib.utlis.LogUtil;
import com.jallalia.lib.utlis.cache.SDCacheHelper;
import com.jallalia.utlis.AppUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

public class RecorderUtil implements IRecorder {
    private static final String TAG = "RecorderUtil" ;
    private final Handler mHandler = new Handler();
    /**
     * The recording directory. An empty constructor path picks the SD-cache voice path. A null
     * value makes startRecording and getDate do nothing, and makes stopRecording return right
     * after cancelling the timer and notifying the listener.
     */
    private String mFilePath = null;
    private String mFileName = "";

    private MediaRecorder mRecorder = null;

   /**
    * BASE is the reference amplitude for the decibel ratio, and SPACE is the level-polling period
    * in milliseconds.
    */
   private int BASE = 1;
    private int SPACE = 100;// 间隔取样时间
    private boolean isRecording;
    private RecorderListener mRecorderListener;

    private long startTime;
    private long timeInterval ;
    // 表示录制的过程中是否中途出错
    private boolean RecorderStatus = true;
    public RecorderUtil(String path) {
        if (TextUtils.isEmpty(path)) {
            mFilePath = SDCacheHelper.getInstance().getVoicePath();
        } else {
            mFilePath = path;
        }

    }

    public RecorderUtil() {
        this(null);
    }

    @Override
    public RecorderListener getRecorderListener() {
        return mRecorderListener;
    }

    @Override
    public void setRecorderListener(RecorderListener recorderListener) {
        this.mRecorderListener = recorderListener;
    }


    @Override
    public boolean isRecorderStatus() {
        return RecorderStatus;
    }

    private Disposable outTimeDispoasble;

    @Override
    public boolean isRecordding() {
        return isRecording;
    }

    @Override
    public void startRecording(OnTimerCallback callback) {
        if (mFilePath == null) {
            return;
        }

        // A recording that is still running is torn down first: its timer is cancelled and its
        // recorder is released without calling stop().
        if (isRecording) {
            if (outTimeDispoasble != null) {
                outTimeDispoasble.dispose();
            }
            mRecorder.release();
            mRecorder = null;
        }
        RecorderStatus = true;
        //获取文件名及文件路径
        mFileName =
                AppUtils.getAppVersionName() + '-' + System.currentTimeMillis() + ".amr";
        mRecorder = new MediaRecorder();
        //设置麦克风
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        //设置录制音频文件的格式
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
        //音频编码
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
        //音频采样频率
        mRecorder.setAudioSamplingRate(16000);
        //设置音频录制文件路径
        mRecorder.setOutputFile(mFilePath + "/" + mFileName);
        // startTime is taken before prepare(), so the measured interval includes the time
        // prepare() takes.
        startTime = System.currentTimeMillis();

        // Ticks 0, 1, 2 and so on arrive one second apart. The callback receives a tick only while
        // isRecording is true, so ticks before start() succeeds are dropped. After a failed
        // prepare, every tick is dropped while the timer keeps running until stopRecording.
        outTimeDispoasble = Observable.interval(0, 1l, TimeUnit.SECONDS)
                .compose(RxUtils.compose())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long seconds) throws Exception {
                        if (isRecording ) {
                                callback.call(seconds);

                        }
                    }
                });
        //语音开始波动
        updateMicStatus();
        // On failure, isRecording stays false and mRecorder is kept, so stopRecording still
        // releases it.
        try {
            mRecorder.prepare();
            mRecorder.start();
            isRecording = true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("prepare() failed");
            RecorderStatus = false;
        }
    }

    @Override
    public void stopRecording() {
        if (outTimeDispoasble != null) {
            outTimeDispoasble.dispose();
        }
       // The listener gets onStopRecord once and is then cleared, so a later recording needs
       // setRecorderListener again to receive level updates.
       if(mRecorderListener!=null){
           mRecorderListener.onStopRecord();
           mRecorderListener = null ;
       }
        if (mFilePath == null) {
            return;
        }
        timeInterval = System.currentTimeMillis()-startTime ;

        try {
           // stop() is called only after more than 1000 ms. A 600 ms recording, for example, skips
           // stop() and is released directly. A RuntimeException from stop() marks the recording
           // as failed.
           if (timeInterval > 1000) {
               try {
                   mRecorder.stop();
               } catch (RuntimeException e) {
                   RecorderStatus = false;
                   LogUtil.e("stop() failed");
               }
           }
            mRecorder.release();
            mRecorder = null;
            isRecording = false;
        } catch (Exception e) {
            RecorderStatus = false;
            LogUtil.e("release() failed");
        }
    }


    /**
     * Reads the whole last recording into memory. Returns null when no directory is set or the
     * read fails.
     */
    public byte[] getDate() {
        if (mFilePath == null) {
            return null;
        }

        try {
            // 录音写在 mFilePath 目录下
            return readFile(new File(mFilePath, mFileName));
        } catch (IOException e) {
            LogUtil.e("read file error" + e);
            return null;
        }

    }

    /**
     * Returns only the file name, without the mFilePath directory.
     */
    @Override
    public String getFilePath() {
        return mFileName;
    }


    private static byte[] readFile(File file) throws IOException {
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
        //noinspection TryFinallyCanBeTryWithResources
        try {
            long longLength = randomAccessFile.length();
            // The cast truncates lengths of 2^31 bytes or more. The comparison catches this and
            // rejects the file, since a Java array cannot hold that many bytes.
            int length = (int) longLength;
            if (length != longLength) {
                throw new IOException("File size >= 2 GB");
            }
            byte[] data = new byte[length];
            randomAccessFile.readFully(data);
            return data;
        } finally {
            randomAccessFile.close();
        }
    }

    // 定义一个时钟来更新麦克风状态
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        @Override
        public void run() {
            updateMicStatus();
        }
    };


    /**
     * Reschedules itself every SPACE ms on the Handler while mRecorder is non-null. The loop
     * therefore ends at the first poll after stopRecording sets mRecorder to null.
     */
    private void updateMicStatus() {


        if (mRecorder != null) {


            // getMaxAmplitude returns the peak since the previous call, from 0 to 32767; with BASE
            // 1, the ratio is the raw peak. A peak of 1000 gives 20*log10(1000) = 60 dB, reported
            // as (int)(60*0.07) = 4. Full scale, about 90.3 dB, is reported as 6. A peak of 0 or 1
            // is reported as 0.
            double ratio = (double) mRecorder.getMaxAmplitude() / (BASE);

            double db = 0;// 分贝
            if (ratio > 1)
                db = 20 * Math.log10(ratio);
            if (mRecorderListener != null)
                mRecorderListener.onVoiceChange((int)(db *0.07));

            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
        }
    }

    @Override
    public long getTimeInterval() {
        // Whole seconds, truncated, from the last stopRecording: 2500 ms gives 2.
        return timeInterval/1000;
    }
}
