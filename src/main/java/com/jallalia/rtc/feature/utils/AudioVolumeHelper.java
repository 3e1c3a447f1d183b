/*
 * Reads and changes the volume of one Android audio stream through AudioManager, either in system
 * index steps or on a 0–100 percent scale. setAudioType picks the stream and setFlag the UI/sound
 * flags, and later calls use them. The setters return this so they can be chained before a volume
 * call. Percent methods turn a percent into a stream index against getStreamMaxVolume, set it,
 * then read back the rounded percent.
 */
package com.jallalia.rtc.feature.utils;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AudioVolumeHelper {
    private final String TAG = "AudioVolumeHelper";
    private final boolean OpenLog = true;

    /**
     * SOURCE retention with no value list, so these markers are dropped at compile time and any
     * int passes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FLAG {
    }


    /**
     * Values equal the AudioManager stream constants in the trailing comments, so they go straight
     * to AudioManager.
     */
    public static final int TYPE_CALL = 0;//AudioManager.STREAM_VOICE_CALL;
    public static final int TYPE_RING = 2;//AudioManager.STREAM_RING;
    public static final int TYPE_ALARM = 4;//AudioManager.STREAM_ALARM;


    public static final int FLAG_NOTHING = 0;
    public static final int FLAG_SHOW_UI = 1;
    public static final int FLAG_PLAY_SOUND = 4;

    private AudioManager audioManager;
    private int NOW_AUDIO_TYPE = TYPE_CALL;
    private int NOW_FLAG = 0;
    private int VOICE_STEP_100 = 2;

    public AudioVolumeHelper(Context context) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public AudioVolumeHelper(AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    public int getSystemMaxVolume() {
        return audioManager.getStreamMaxVolume(NOW_AUDIO_TYPE);
    }

    public int getSystemCurrentVolume() {
        return audioManager.getStreamVolume(NOW_AUDIO_TYPE);
    }

    public int get100CurrentVolume() {
        // Integer division truncates. With max 15 and current 7, 700 / 15 gives 46.
        return getSystemCurrentVolume() * 100 / getSystemMaxVolume();
    }

    public AudioVolumeHelper setVoiceStep100(int voiceStep100) {
        VOICE_STEP_100 = voiceStep100;
        return this;
    }

    public AudioVolumeHelper setAudioType(@TYPE int type) {
        this.NOW_AUDIO_TYPE = type;
        return this;
    }

    public AudioVolumeHelper setFlag(@FLAG int flag) {
        this.NOW_FLAG = flag;
        return this;
    }

    public AudioVolumeHelper addVoiceSystem() {
        audioManager.adjustStreamVolume(NOW_AUDIO_TYPE, AudioManager.ADJUST_RAISE, NOW_FLAG);
        return this;
    }
    public AudioVolumeHelper subVoiceSystem() {
        audioManager.adjustStreamVolume(NOW_AUDIO_TYPE, AudioManager.ADJUST_LOWER, NOW_FLAG);
        return this;
    }

    /**
     * Always passes flag 0, so the stored flag is not used here. With max 15 and 50 percent,
     * ceil(7.5) gives index 8.
     */
    public int setVoice100(int percent100) {
        int toSetIndex = (int) Math.ceil(getSystemMaxVolume() * percent100 * 0.01);
        if (toSetIndex <= 0) toSetIndex = 0;
        if (toSetIndex >= 100) toSetIndex = 100;
        audioManager.setStreamVolume(NOW_AUDIO_TYPE, toSetIndex, 0);
        return get100CurrentVolume();
    }

    public int addVoice100() {
        // Rounding up makes a small step still move at least one index. From index 7 of 15 (46
        // percent), 48 percent gives 7.2, and ceil makes it 8. Floor would leave it at 7.
        int toSetIndex = (int) Math.ceil(getSystemMaxVolume() * (get100CurrentVolume() + VOICE_STEP_100) * 0.01);
        if (toSetIndex <= 0) toSetIndex = 0;
        if (toSetIndex >= 100) toSetIndex = 100;
        audioManager.setStreamVolume(NOW_AUDIO_TYPE, toSetIndex, NOW_FLAG);
        return get100CurrentVolume();
    }

    public int subVoice100() {
        // Floor mirrors the ceil in addVoice100. From 46 percent, 44 percent of 15 gives 6.6,
        // which becomes index 6.
        int toSetIndex = (int) Math.floor(getSystemMaxVolume() * (get100CurrentVolume() - VOICE_STEP_100) * 0.01);
        if (toSetIndex <= 0) toSetIndex = 0;
        if (toSetIndex >= 100) toSetIndex = 100;
        audioManager.setStreamVolume(NOW_AUDIO_TYPE, toSetIndex, NOW_FLAG);
        return get100CurrentVolume();
    }

    public void logVolumeInfo() {
        Log.d(TAG, "logVolumeInfo: curVolume = " + getSystemCurrentVolume() + " maxVolume = " + getSystemMaxVolume() + " cur 100 volume = " + get100CurrentVolume());
    }


}
