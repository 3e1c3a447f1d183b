package com.jallalia.module.im.ui.group

import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.Rect
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.CustomSwitch
import com.jallalia.module.im.R
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import stubserver.StubClient

/**
 * On a phone: group info's mute switch stands in its row, and a touch on the row or on the switch turns it and stores
 * it; basic info's QR code row opens the group's QR page, which shows the group's name and QR code, and whose Save asks
 * for all files access on its settings page and, once it is granted there, writes the picture on white.
 */
@RunWith(RobolectricTestRunner::class)
class GroupQrTest {

    private val server = TestApp.server()

    /** Scrolls the screen until the view shows, as a finger would. */
    private fun reveal(v: View) = v.requestRectangleOnScreen(Rect(0, 0, v.width, v.height), true)

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun switchesTurnInTheirRowsAndTheQrCodeRowOpensTheQrPageWhoseSaveWritesThePicture() {
        val bob = StubClient(server, "13800002211").signIn("Bob")
        val me = TestApp.signInWithBothSockets(server, "13800002210", "Owner")
        val groupId = TestApp.createGroup(listOf(bob), "Team")
        val screen = Robolectric.buildActivity(GroupInfoActivity::class.java,
            Intent().putExtra("extraId", groupId).putExtra("extraStatus", 500)).setup().visible()
        val info = screen.get()
        TestApp.await(20) { info.requireViewById<TextView>(R.id.tv_group_name).text == "Team" }

        val mute = info.requireViewById<CustomSwitch>(R.id.sh_notice)
        val row = info.requireViewById<View>(R.id.item_notice)
        assertEquals(row, mute.parent)
        reveal(row)
        TestApp.touch(row)
        assertTrue(mute.isChecked && info.requireViewById<View>(R.id.item_notice_only_at).isShown)
        TestApp.await(20) { server.state.groups[groupId]!!.members[me.userId]!!.mute == 1 }
        TestApp.touch(mute)
        assertTrue(!mute.isChecked)
        TestApp.await(20) { server.state.groups[groupId]!!.members[me.userId]!!.mute == 0 }

        // the name row opens basic info, whose QR code row opens the QR page
        reveal(info.requireViewById(R.id.layout1))
        TestApp.touch(info.requireViewById(R.id.layout1))
        val basic = Robolectric.buildActivity(GroupBasicInfoActivity::class.java, shadowOf(info).nextStartedActivity).setup().visible()
        TestApp.touch(basic.get().requireViewById(R.id.item_group_qr_code))
        val qr = Robolectric.buildActivity(GroupScanActivity::class.java, shadowOf(basic.get()).nextStartedActivity).setup().visible()
        val name = qr.get().requireViewById<TextView>(R.id.tv_nickname)
        val code = qr.get().requireViewById<ImageView>(R.id.iv_qrcode)
        TestApp.await(20) { code.drawable != null }
        assertTrue(name.text.toString().startsWith("Team") && name.isShown && name.height > 0)
        assertTrue(code.isShown && code.getGlobalVisibleRect(Rect()) && code.height > 0)

        TestApp.touch(qr.get().requireViewById(R.id.tv_save))
        val settings = shadowOf(qr.get()).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.action)
        // the user turns "All files access" on, then comes back
        val app = qr.get().application
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
            app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        shadowOf(qr.get()).receiveResult(settings, Activity.RESULT_CANCELED, null)
        val saved = File(SDCacheHelper.getInstance().interSaveImagePath)
        TestApp.await { saved.list()!!.any { it.startsWith(groupId.hashCode().toString()) } }
        // the card it draws is on white, as the user's card is (a JPEG has no transparency: it came out black)
        assertEquals(Color.WHITE, (qr.get().requireViewById<View>(R.id.flt_scan).background as? ColorDrawable)?.color)
        listOf(qr, basic, screen).forEach { it.pause().stop().destroy() }
        bob.close()
    }
}
