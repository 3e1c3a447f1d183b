/*
 * Rewrites every outgoing OkHttp request. When a token is stored, it adds a Bearer Authorization
 * header. POST requests get a rebuilt form body with tokenId first, followed by the original form
 * fields, except requests to one excluded host.
 */
package com.jallalia.lib.http

import android.text.TextUtils

import com.jallalia.lib.utlis.UserInfoUtils

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 添加header、公共参数
 */
class QueryParameterInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val oldRequest = chain.request()
        val newRequestBuilder = oldRequest.newBuilder()

        // The token is read from UserInfoUtils on every request, so a login or logout takes effect
        // on the next call.
        if (!TextUtils.isEmpty(UserInfoUtils.getInstance().tokenId)) {
            newRequestBuilder.addHeader(
                "Authorization",
                "Bearer ${UserInfoUtils.getInstance().tokenId}"
            )
        }
        //公共参数处理
        if (oldRequest.method == "POST") {
            // Requests to this host keep their original body but still receive the Authorization
            // header added above.
            if (oldRequest.url.toString().contains("vop.baidu.com")) {
            } else {
                val newFormbuBuilder = FormBody.Builder()

                if (!TextUtils.isEmpty(UserInfoUtils.getInstance().tokenId)) {
                    newFormbuBuilder.add(
                        "tokenId",
                        UserInfoUtils.getInstance().tokenId ?: ""
                    )
                }

                //添加原有参数
                var oldFormbody: FormBody? = null

                // Only a FormBody's fields are copied, so any other body type adds nothing to the
                // rebuilt form.
                if (oldRequest.body is FormBody) {
                    oldFormbody = oldRequest.body as FormBody
                }
                if (oldFormbody != null && oldFormbody.size > 0) {
                    // Example: token T and original form a=1&b=2 produce tokenId=T&a=1&b=2. With
                    // an empty token the result is just a=1&b=2.
                    for (i in 0 until oldFormbody.size) {
                        newFormbuBuilder.add(oldFormbody.name(i), oldFormbody.value(i))
                    }
                }
                newRequestBuilder.post(newFormbuBuilder.build())
            }
        }
        return chain.proceed(newRequestBuilder.build())
    }

}
