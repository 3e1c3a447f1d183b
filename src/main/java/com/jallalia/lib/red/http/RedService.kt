/*
 * Declares the Retrofit endpoints that RedApi calls: a form-encoded POST, a POST to an address the
 * caller gives, and a POST whose map is serialized as the body.
 */
package com.jallalia.lib.red.http

import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.red.bean.BeanEnableRedMember
import com.jallalia.lib.red.bean.BeanUserTransferInfo
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

// Retrofit rejects the wildcard that Kotlin writes for Map<String, Any> parameters
@JvmSuppressWildcards
interface RedService {

    /**
     * 检测群组里的成员是否有钱包id
     */
    @POST("newWallet/recver")
    @FormUrlEncoded
    fun checkWalletReceiver(@FieldMap map: HashMap<String, Any>): Observable<BeanResponse<BeanEnableRedMember>>

    @POST
    fun getQRTransferInfo(@Url path: String): Observable<BeanResponse<BeanUserTransferInfo>>

    // 删除全部账单或红包记录
    @POST("mwm/clearRecord")
    fun delAllBillOrRedRecord(@Body map: HashMap<String, Any>): Observable<BeanBase>
}
