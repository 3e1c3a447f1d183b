/*
 * Each test signs in, removes that user's token from the test server's state, and then makes one
 * call with the stale token: an HTTP user-info request, or an LS socket sign-in. It then waits
 * until the locally stored token is empty and checks that the user counts as signed out.
 */
package com.jallalia.lib.extend

import com.jallalia.lib.http.AddrApi
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rule every job rests on: code 10919 (token no longer valid) signs the user out, on the HTTP API and on the LS socket. */
@RunWith(RobolectricTestRunner::class)
class TokenExpiryTest {

    private val server = TestApp.server()

    @Test
    fun expiredTokenSignsUserOutWithoutCallingFailure() {
        val me = TestApp.signIn(server, "13800000099", "Gone")
        server.state.dropToken(me.token)
        var failure: Int? = null
        AddrApi.getInstance().userInfo().subscribeRes({ code, _, _ -> failure = code }) {}
        TestApp.await { UserInfoUtils.getInstance().tokenId.isEmpty() }
        assertFalse(UserInfoUtils.getInstance().isLogin())
        assertNull(UserInfoUtils.getInstance().userInfo)
        assertEquals(null, failure)
    }

    @Test
    fun expiredTokenOnSocketSignInSignsUserOut() {
        val me = TestApp.signIn(server, "13800000098", "Gone too")
        server.state.dropToken(me.token)
        // Passes `waitForSignIn = false` because the socket sign-in is expected to fail with the
        // dropped token.
        TestApp.connectLs(waitForSignIn = false)
        TestApp.await { UserInfoUtils.getInstance().tokenId.isEmpty() }
        assertFalse(UserInfoUtils.getInstance().isLogin())
    }
}
