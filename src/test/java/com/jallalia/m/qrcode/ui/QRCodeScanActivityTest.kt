package com.jallalia.m.qrcode.ui

import android.content.Intent
import android.widget.ImageView
import com.google.mlkit.vision.barcode.Barcode
import com.jallalia.lib.cons.ShareCons
import com.jallalia.lib.extend.extraValue
import com.jallalia.m.qrcode.R
import com.jallalia.testing.TestApp
import com.king.mlkit.vision.camera.AnalyzeResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The scan screen hosts its scanning fragment, shows the user's own QR card (/relation/nQr) and hands a code of this server to the result screen. */
@RunWith(RobolectricTestRunner::class)
class QRCodeScanActivityTest {

    private val server = TestApp.server()

    @Test
    fun scanScreenShowsMyCardAndPassesAScannedCodeOn() {
        TestApp.signIn(server, "13800001853", "Scan")
        TestApp.connectLs()
        TestApp.routeFromThisApp()
        val scan = Robolectric.buildActivity(QRCodeScanActivity::class.java).setup().get()
        val fragment = scan.supportFragmentManager.findFragmentById(R.id.fl_container) as QRCodeScanFragment
        TestApp.await { fragment.requireView().findViewById<ImageView>(R.id.iv_qrcode).drawable != null }

        // the camera is a device not rebuilt here: its analyser's result is handed to the fragment as the camera would
        val code = ShareCons.getShareUrl(hashMapOf("st" to 402, "service" to server.state.serverId, "type" to 402, "data" to "abc"), server.url)
        fragment.onScanResultCallback(AnalyzeResult(null, listOf(Barcode(Barcode.FORMAT_QR_CODE, code, code))))
        var next: Intent? = null
        TestApp.await { shadowOf(scan).nextStartedActivity?.also { next = it } != null }
        assertEquals("com.jallalia.module.im.ui.ScanReActivity", next!!.component!!.className)
        assertEquals(code, next!!.extraValue)
    }
}
