package com.jallalia.lib.push

import com.blankj.utilcode.util.RomUtils
import com.jallalia.lib.push.huawei.HuaWeiPushService
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild

/**
 * The push token (HMS) reaches the server by /user/addDeviceId with the brand: the one push setup fetched once the
 * user is signed in on the sockets (LoginAppLifecycle), and a new one as soon as the push service hands it on.
 */
@RunWith(RobolectricTestRunner::class)
class PushIdUploadTest {

    private val server = TestApp.server()

    @Test
    fun tokenIsUploadedOnSignInAndWhenRenewed() {
        ShadowBuild.setManufacturer("HUAWEI")
        ShadowBuild.setBrand("HUAWEI")
        // utilcode's RomUtils reads the ROM once per process, maybe in an earlier test of this JVM.
        RomUtils::class.java.getDeclaredField("bean").apply { isAccessible = true }.set(null, null)
        val me = TestApp.signIn(server, "13800000037", "Push")
        PushApp.getInstance().init(RuntimeEnvironment.getApplication()) // as once the policy is agreed
        TestApp.await { !PushApp.getInstance().getPushId().isNullOrEmpty() }
        val device = { synchronized(server.state) { server.state.users[me.userId]!!.settings["device"]?.asJsonObject } }
        TestApp.connectLs()
        TestApp.signInIm(me)
        TestApp.await { device()?.get("deviceId")?.asString == PushApp.getInstance().getPushId() }
        assertEquals("HUAWEI", device()!!.get("brand").asString)

        HuaWeiPushService().onNewToken("hms-token-2")
        TestApp.await { device()!!.get("deviceId").asString == "hms-token-2" }
    }
}
