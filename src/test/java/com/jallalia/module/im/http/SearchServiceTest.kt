/*
 * Builds a Retrofit SearchService against a StubServer started for each test. An OkHttp
 * interceptor adds the Authorization header to every request. Bob signs in to get a real token,
 * then the tips call is made with it and with a token the server never issued, and both codes are
 * compared.
 */
package com.jallalia.module.im.http

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import stubserver.StubClient
import stubserver.StubServer

/** The search screen's security tips (index/search/key_word_list) from the stand-in server, Bearer token as the app sends it. */
class SearchServiceTest {

    private val server = StubServer().start()

    /**
     * Retrofit requires the base URL to end in a slash, hence the added "/".
     */
    private fun api(token: String) = Retrofit.Builder().baseUrl(server.url + "/")
        .client(OkHttpClient.Builder().addInterceptor(Interceptor {
            it.proceed(it.request().newBuilder().addHeader("Authorization", "Bearer $token").build())
        }).build())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build().create(SearchService::class.java)

    @After
    fun stop() = server.stop()

    @Test
    fun signedInUserGetsTipsAndExpiredTokenGets10919() {
        val bob = StubClient(server, "13800000002").signIn("Bob")
        // Only the client is closed; its token still works for the HTTP calls below.
        bob.close()
        // blockingFirst waits for the first response the Rx call emits.
        val tips = api(bob.token).getSearchSecurityTips().blockingFirst()
        assertEquals(200, tips.code)
        assertEquals(emptyList<Any>(), tips.data)
        assertEquals(10919, api("expired").getSearchSecurityTips().blockingFirst().code)
    }
}
