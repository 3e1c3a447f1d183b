package com.jallalia.lib.push

import com.blankj.utilcode.util.RomUtils
import com.jallalia.lib.push.huawei.HuaWeiPushService
import com.jallalia.module.login.utils.PushUtils
import com.jallalia.testing.TestApp
import com.jallalia.utlis.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

/** J37: a new push token (HMS) is sent by /user/addDeviceId with the brand, and remembered once the server takes it. */
@RunWith(RobolectricTestRunner::class)
class PushIdUploadTest {

    private val server = TestApp.server()

    @Test
    fun newTokenIsUploadedAndRemembered() {
        ShadowBuild.setManufacturer("HUAWEI")
        ShadowBuild.setBrand("HUAWEI")
        // utilcode's RomUtils reads the ROM once per process, maybe in an earlier test of this JVM.
        RomUtils::class.java.getDeclaredField("bean").apply { isAccessible = true }.set(null, null)
        val me = TestApp.signIn(server, "13800000037", "Push")
        TestApp.connectLs()
        HuaWeiPushService().onNewToken("hms-token-1")
        PushUtils().checkPushIdChange()
        TestApp.await { SPUtils.get("login", "new_login_push_id", "000") == "hms-token-1" }
        val sent = server.state.users[me.userId]!!.settings["device"]!!.asJsonObject
        assertEquals("hms-token-1", sent.get("deviceId").asString)
        assertEquals("HUAWEI", sent.get("brand").asString)
    }
}
