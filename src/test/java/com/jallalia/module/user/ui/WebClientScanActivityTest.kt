package com.jallalia.module.user.ui

import android.Manifest
import android.view.View
import com.jallalia.m.qrcode.ui.QRCodeScanActivity
import com.jallalia.module.user.R
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J04: "log in the web client" opens the QR scanner (/qrcode/qr_scan) once the camera may be used. */
@RunWith(RobolectricTestRunner::class)
class WebClientScanActivityTest {

    @Test
    fun scanButtonOpensScannerWithCameraAllowed() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        TestApp.routeFromThisApp()
        app.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
        val activity = Robolectric.buildActivity(WebClientScanActivity::class.java).setup().get()
        activity.requireViewById<View>(R.id.bt_scan).performClick()
        TestApp.await { app.peekNextStartedActivity() != null }
        assertEquals(QRCodeScanActivity::class.java.name, app.nextStartedActivity.component!!.className)
    }
}
