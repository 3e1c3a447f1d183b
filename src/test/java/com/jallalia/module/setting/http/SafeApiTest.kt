/*
 * Drives SafeApi's freeze and unfreeze calls against the in-process test server and checks their
 * effect through sign-ins by SMS code and by password. Two helpers turn an Rx call into a plain
 * Int: each subscribes, then blocks in TestApp.await until a callback has set the result. The test
 * reads server.state directly, both to mint valid SMS codes and to confirm that a session token is
 * gone.
 */
package com.jallalia.module.setting.http

import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.module.login.http.LoginApi
import com.jallalia.testing.TestApp
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Freezing the account with its SMS code (user/fa) ends its sign-ins and refuses new ones (808); unfreezing (user/na) with a new password lets it sign in again. */
@RunWith(RobolectricTestRunner::class)
class SafeApiTest {

    private val server = TestApp.server()

    /**
     * The failure callback gives the server's code and success gives the bean's own code, so a 200
     * and any refusal both come back as one Int for assertEquals.
     */
    private fun <T : BeanBase> code(call: Observable<T>): Int {
        var result: Int? = null
        call.subscribeBase({ c, _, _ -> result = c }) { result = it.code }
        TestApp.await { result != null }
        return result!!
    }

    /**
     * Success maps to 200 because the login result is not read, and a failure returns its code. A
     * frozen account, for example, gives 808.
     */
    private fun signInCode(phone: String): Int {
        var result: Int? = null
        LoginApi.instance.login(phone, server.state.makeCode(phone), null, "brand", "model", null, "86")
            .subscribeRes({ c, _, _ -> result = c }) { result = 200 }
        TestApp.await { result != null }
        return result!!
    }

    @Test
    fun frozenAccountSignsInOnlyAfterUnfreeze() {
        val me = TestApp.signIn(server, "13800002531", "Frosty")
        // "000000" is not a code the server issued, so the call is refused with 400 and the
        // account stays unfrozen.
        assertEquals(400, code(SafeApi.instance.freezeAccount(me.phone, "000000", "86")))
        assertEquals(200, code(SafeApi.instance.freezeAccount(me.phone, server.state.makeCode(me.phone), "86")))
        assertNull(server.state.userOf(me.token))
        assertEquals(808, signInCode(me.phone))

        assertEquals(400, code(SafeApi.instance.unfreezeAccount(me.phone, "000000", "thaw12345", "86")))
        assertEquals(200, code(SafeApi.instance.unfreezeAccount(me.phone, server.state.makeCode(me.phone), "thaw12345", "86")))
        var signedIn: String? = null
        LoginApi.instance.loginByPwd(me.phone, "thaw12345", null, "brand", "model", "86", "phone", null)
            .subscribeRes({ c, m, _ -> signedIn = "$c $m" }) { signedIn = it.token }
        TestApp.await { signedIn != null }
        assertEquals(me.userId, server.state.userOf(signedIn)?.id)
        assertEquals(200, signInCode(me.phone))
    }
}
