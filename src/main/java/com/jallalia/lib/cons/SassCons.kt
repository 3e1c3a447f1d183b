/*
 * Keeps the current SaaS service id, service name, short host and OSS endpoint host in memory.
 * Each value is backed by an SPUtils entry in the "saddr" group. The service id is also published
 * through a LiveData, and every write to it is posted to the main handler, so setters may run on
 * any thread. Short host and endpoint are stored per service id under "short_<id>" and
 * "endPoint_<id>", so the id must be in place before they are saved or read. bbCheck caches one
 * server answer per phone number.
 */
package com.jallalia.lib.cons

import androidx.core.net.toUri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.ThreadUtils
import com.jallalia.lib.bean.BeanSaasPermission
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.http.SassHttpApi
import com.jallalia.utlis.SPUtils
import com.tencent.mars.xlog.Mloger

/**
 *  @desc   :sass 相关的 不同的公司id的存储和获取
 */
object SassCons {

    /**
     * Null or empty means not loaded yet; getServerId then reads it back from storage.
     */
    private var mServiceId: String? = null
    private var mShortIp: String = ""
    private var mOssEndPoint: String = ""
    /**
     * Written only from main-handler posts; serviceIdLiveData exposes it read-only.
     */
    private val _serviceIdLiveData = MutableLiveData<String>()
    val serviceIdLiveData: LiveData<String> get() = _serviceIdLiveData
    private var serviceName: String = ""
    private var mPhone = ""

    /**
     * request becomes true once bbCheck holds a server answer for mPhone, and bbCheck is that
     * answer.
     */
    private var request = false
    private var bbCheck = false


    var mServiceName: String
        @JvmName("mServiceName") get() = getMServiceName()
        @JvmName("mServiceName") set(value) = setMServiceName(value)
    /**
     * Assigning null stores "" in memory only; nothing is persisted.
     */
    @get:JvmName("serverId") @set:JvmName("serverId")
    var serverId: String?
        get() = getServerId()
        set(value) = setServerId(value ?: "")
    @get:JvmName("ossEndPoint") val ossEndPoint get() = getOssEndPoint()

    fun setMServiceName(serviceName: String) {
        this.serviceName = serviceName
        SPUtils.put("saddr", "serverName", serviceName)


    }

    /**
     * A stored name is returned but not copied into serviceName, so each call reads storage until
     * a name is set.
     */
    fun getMServiceName(): String {
        if (serviceName.isNotEmpty()) return serviceName
        return SPUtils.get("saddr", "serverName", "") ?: ""
    }

    // 内存中没有时从缓存读取，并同步到 LiveData
    fun getServerId(): String? {
        // Example: in a fresh process with "42" stored, mServiceId is null and becomes "42". That
        // differs from the LiveData's null value, so "42" is posted.
        if (mServiceId.isNullOrEmpty()) {
            mServiceId = SPUtils.get("saddr", "serverId", "")
            if (mServiceId != serviceIdLiveData.value) {
                ThreadUtils.getMainHandler()
                    .post(Runnable {
                        _serviceIdLiveData.value = mServiceId ?: ""
                    })
            }
        }
        return mServiceId
    }

    //仅仅设置
    fun setServerId(serverId: String) {

        // Memory only: the next process start reads back whatever saveServerId last stored.
        if (mServiceId != serverId) {
            mServiceId = serverId
            ThreadUtils.getMainHandler()
                .post(Runnable { _serviceIdLiveData.value = serverId })
        }
    }


    //缓存+设置
    fun saveServerId(serverId: String) {
        // The change check uses the old value, so it must run before mServiceId is overwritten;
        // storage is written even when the id is unchanged.
        if (mServiceId != serverId) {
            ThreadUtils.getMainHandler()
                .post(Runnable { _serviceIdLiveData.value = serverId })
        }
        mServiceId = serverId
        SPUtils.put("saddr", "serverId", serverId)
    }


    /**
     * Reads storage on every call; with no id it returns "" and leaves mShortIp as it is.
     */
    fun getShortIp(): String {
        var shortIp = ""
        getServerId()?.let {
            if (it.isNotEmpty()) {
                shortIp = SPUtils.get("saddr", "short_$it", "") ?: ""
                mShortIp = shortIp
            }
        }
        return shortIp
    }

    fun saveShortIp(shortAddress: String) {
        Mloger.d("saveShortIp:$shortAddress")
        val uri = shortAddress.toUri()
        val host = uri?.host
        if (host.isNullOrEmpty()) return
        // Compared against the freshly read stored value; that read also loads the mServiceId used
        // in the key below.
        if (getShortIp() == host) return
        mShortIp = host
        SPUtils.put("saddr", "short_$mServiceId", mShortIp)
    }


    //获取当前服务的 OSS endPoint 缓存
    fun getOssEndPoint(): String {
        var ossEndPoint = ""
        getServerId()?.let {
            if (it.isNotEmpty()) {
                ossEndPoint = SPUtils.get("saddr", "endPoint_$it", "") ?: ""
                mOssEndPoint = ossEndPoint
            }
        }
        return ossEndPoint
    }

    //缓存当前服务的 OSS endPoint（只保存 host）
    fun saveOssEndPoint(endPoint: String) {
        Mloger.d("saveOssEndPoint:$endPoint")
        val uri = endPoint.toUri()
        val host = uri?.host
        if (host.isNullOrEmpty()) return
        // Compared with the in-memory value only, which getOssEndPoint or an earlier save has set.
        if (mOssEndPoint == host) return
        mOssEndPoint = host
        SPUtils.put("saddr", "endPoint_$mServiceId", mOssEndPoint)
    }


    fun clearServiceId() {
        saveShortIp("")
        // Posts an empty id and persists it before the memory fields are blanked.
        saveServerId("")
        mServiceId = ""
        mShortIp = ""
        setMServiceName("")
    }

    /**
     * Without an id the block is never called. Otherwise it gets a permission with request = true
     * and an empty message, with no network call.
     */
    fun checkSassPermission(block: (BeanSaasPermission, String) -> Unit) {
        getServerId() ?: return
        block.invoke(BeanSaasPermission(request = true), "")
    }


    /**
     * 校验自己的手机号码是否为记录
     */
    fun bbCheck(phone: String, block: (Boolean) -> Unit) {
        if (isInternational()) {
            request = false
            bbCheck = false
            mPhone = ""
            block.invoke(false)
            return
        }
        // A different phone discards the cached answer, so the check below goes to the server.
        if (mPhone != phone) {
            request = false
            bbCheck = false
            mPhone = ""
        }
        if (request) {
            block.invoke(bbCheck)
            return
        }
        // An empty phone answers false without a request and without caching.
        if (phone.isEmpty()) {
            block.invoke(false)
            return
        }

        val bbCheck = SassHttpApi.getInstance()
            .bbCheck(phone)

        // Failure leaves request false, so the next call with the same phone asks the server
        // again.
        subscribeRes(
            bbCheck,
            { statusCode, errMsg, errObj ->
                Mloger.d("bbCheck fail statusCode:$statusCode  errMsg:$errMsg errObj:$errObj")
                block.invoke(false)
            },
            {
                Mloger.d("bbCheck success $it")
                mPhone = phone
                request = true
                // The local val above shadows this field, hence the "this." prefix.
                this.bbCheck = it.flag
                block.invoke(this.bbCheck)
            }
        )
    }

    fun isInternational(): Boolean {
        return false
    }
}
