/*
 * Deletes an account over the LS socket, so connectLs must run before any reply is awaited. A
 * known password hash is planted first, so the final password sign-in would succeed if the account
 * still existed.
 */
package com.jallalia.module.setting.http

import com.jallalia.lib.extend.subscribeRes
import com.jallalia.module.login.http.LoginApi
import com.jallalia.testing.TestApp
import com.jallalia.utlis.EncryptUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An account deleted with its SMS code (/user/cancel_account) is signed out and its password no longer signs in. */
@RunWith(RobolectricTestRunner::class)
class SettingSocketApiTest {

    private val server = TestApp.server()

    @Test
    fun deletedAccountCannotSignIn() {
        val me = TestApp.signIn(server, "13800002502", "Leaving")
        // The server compares against lowercase MD5 hex, the same form the sign-in sends.
        server.state.users[me.userId]!!.passwordMd5 = EncryptUtils.encryptMD5ToString("leaving123").lowercase()
        TestApp.connectLs()
        // With no arguments the call still gets a reply, whose status is expected to be 0.
        assertEquals(0, TestApp.reply(SettingSocketApi.userCancelAccount()).data!!.status)
        assertFalse(TestApp.reply(SettingSocketApi.userCancelAccount(me.phone, "000000", "86")).ok)
        val code = server.state.makeCode(me.phone)
        assertTrue(TestApp.reply(SettingSocketApi.userCancelAccount(me.phone, code, "86")).ok)
        assertNull(server.state.userOf(me.token))
        var result: Int? = null
        LoginApi.instance.loginByPwd(me.phone, "leaving123", null, "brand", "model", "86", "phone", null)
            .subscribeRes(onFailure = { c, _, _ -> result = c }) { result = 200 }
        TestApp.await { result != null }
        // Only the absence of 200 is checked, so any refusal code passes.
        assertNotEquals(200, result)
    }
}
