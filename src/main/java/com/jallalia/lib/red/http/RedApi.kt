/*
 * Builds request parameters for the wallet and red-packet endpoints and forwards them to
 * RedService, which BaseApi supplies. Each returned Observable is passed through
 * RxUtils.compose(). The service targets the wallet address that getHttpAddr returns, and one
 * shared instance is created lazily.
 */
package com.jallalia.lib.red.http

import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.http.BaseApi
import com.jallalia.lib.red.bean.BeanEnableRedMember
import com.jallalia.lib.red.bean.BeanUserTransferInfo
import io.reactivex.Observable

class RedApi : BaseApi<RedService>() {

    companion object {
        /**
         * Created on first access; the default lazy mode synchronizes that first creation.
         */
        val instance by lazy { RedApi() }
        // Callers also write getInstance(); the JVM name keeps it apart from the getter of instance.
        @JvmStatic
        @JvmName("obtainInstance")
        fun getInstance(): RedApi = instance
    }

    override fun getHttpAddr(): String = HttpCons.getHttpWalletAddr()

    override fun getService(): Class<RedService> = RedService::class.java

    /**
     * 检测群组里的成员是否有钱包id
     */
    fun checkWalletReceiver(groupId: Long, redId: Long): Observable<BeanResponse<BeanEnableRedMember>> {
        val map = hashMapOf<String, Any>()
        map["groupId"] = groupId
        // These keys become form field names through @FieldMap in RedService.
        map["id"] = redId
        return provideAppService().checkWalletReceiver(map).compose(RxUtils.compose())
    }

    // 红包转账二维码获取明文
    fun getQRTransferInfo(url: String): Observable<BeanResponse<BeanUserTransferInfo>> {
        return provideAppService().getQRTransferInfo(url).compose(RxUtils.compose())
    }

    // 删除全部账单或红包记录
    fun delAllBillOrRedRecord(bill: Boolean): Observable<BeanBase> {
        val map = hashMapOf<String, Any>()
        if (bill) {
            // The flag decides which one key is sent, and the other key is left out.
            map["record_ts"] = intArrayOf(1, 2, 3)
        } else {
            map["packet_ts"] = intArrayOf(1, 2)
        }
        // Uses the JSON service because this map is serialized as the request body rather than
        // sent as form fields.
        return provideAppJsonService().delAllBillOrRedRecord(map).compose(RxUtils.compose())
    }
}
