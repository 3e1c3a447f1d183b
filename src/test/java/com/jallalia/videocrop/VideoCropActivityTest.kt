package com.jallalia.videocrop

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** Leaving the crop screen with "cancel" hands no video back to the chat; the screen lays out the video once the player knows its size. */
@RunWith(RobolectricTestRunner::class)
class VideoCropActivityTest {

    @Test
    fun cancelReturnsNoVideo() {
        val clip = "/sdcard/DCIM/clip.mp4" // a 12 s clip on the phone, as its media player sees it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), ShadowMediaPlayer.MediaInfo(12_000, 0))
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoCropActivity::class.java)
            .putExtra(VideoCropActivity.VIDEO_PATH, clip).putExtra(VideoCropActivity.VIDEO_DURATION, 12_000L)
        val activity = Robolectric.buildActivity(VideoCropActivity::class.java, intent).setup().get()
        TestApp.tap(activity.requireViewById<View>(R.id.tv_crop_cancel))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun laysOutOnceThePlayerReportsTheVideoSize() {
        val clip = "/sdcard/DCIM/wide.mp4"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), ShadowMediaPlayer.MediaInfo(12_000, 0))
        var player: MediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { mp, _ -> player = mp }
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoCropActivity::class.java)
            .putExtra(VideoCropActivity.VIDEO_PATH, clip).putExtra(VideoCropActivity.VIDEO_DURATION, 12_000L)
        val screen = Robolectric.buildActivity(VideoCropActivity::class.java, intent).setup()
        val activity = screen.get()
        // the decoder learns the clip is 1920x1080 and the player tells its size listener, as MediaPlayer does
        val mp = player!!
        ReflectionHelpers.setField(shadowOf(mp), "videoWidth", 1920)
        ReflectionHelpers.setField(shadowOf(mp), "videoHeight", 1080)
        ReflectionHelpers.getField<MediaPlayer.OnVideoSizeChangedListener>(mp, "mOnVideoSizeChangedListener")
            .onVideoSizeChanged(mp, 1920, 1080)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // the next frame measures and lays out
        val surface = activity.requireViewById<SurfaceView>(R.id.video_player_crop)
        assertEquals(surface.layoutParams.height, surface.height)
        assertTrue(surface.width > surface.height)
        screen.pause().stop().destroy() // left open, it would stay the top activity that later tests' sign-in hands to
    }
}
