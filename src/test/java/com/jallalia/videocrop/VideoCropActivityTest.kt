package com.jallalia.videocrop

import android.app.Activity
import android.content.Intent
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

/** J36: leaving the crop screen with "cancel" hands no video back to the chat. */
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
}
