/*
 * Requests a voice room from the IM socket under the "g_voice_create" command and returns a
 * SocketDataBack at once. The socket task's success and failure then forward to that object's
 * onSuss or onFail, which the caller sets. If the socket cache from AroProviderUtils is null, no
 * task is sent and neither callback fires.
 */
package com.jallalia.module.im.utils.rtc

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanRtcRoom
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

object RtcRoomSocketApi : BaseSocketApi() {

    override var cmdOP = 128

    fun getRtcRoom(
        id: Long,
        isGroupRtc: Boolean,
        fromType: String,
        userIds: List<Long>? = null
    ):SocketDataBack<BeanRtcRoom> {
        val data = hashMapOf<String, Any>()
        data["id"] = id
        data["is_group"] = isGroupRtc.toInt()
        data["entrance"] = fromType
        data["platform"] = "Android"
        // user_ids is only added when a list is given.
        userIds?.let {
            data["user_ids"] = userIds
        }

        val back = SocketDataBack<BeanRtcRoom>()
        BaseTaskWrapper("g_voice_create", data,outTimer,cmdOP,true).apply {
            // A String payload is decoded and parsed into BeanRtcRoom; any decode or parse
            // exception is reported as a failure with code -1000. Any other payload type succeeds
            // with null data and the server message, or HttpCons.ERROR_NET if that message is null
            // or empty.
            setOnSuss { data, msg ->
                if(data is String){
                    try {
                        // Payload arrives as Base64-encoded JSON
                        val decodeData = Base64Utils.decode(data)
                        val json = String(decodeData, Charsets.UTF_8)
                        Mloger.d("host: g_voice_create\ndata: $json")
                        val userStatusModel =
                            gson.fromJson<BeanRtcRoom>(json, object : TypeToken<BeanRtcRoom>() {}.type)
                        back.onSuss?.invoke(userStatusModel,msg)
                    } catch (e: Exception) {
                        back.onFail?.invoke(-1000, HttpCons.ERROR_NET,null)
                    }
                }else{
                    back.onSuss?.invoke(null,msg?.takeIf { !TextUtils.isEmpty(it) }?: HttpCons.ERROR_NET)
                }
            }
            setOnFail { code, errMsg,_ ->
                back.onFail?.invoke(code, errMsg,null)
            }
        }.run {
            AroProviderUtils.getInstance().imCache?.sendIMSocketTask(this)
        }
        return back
    }

}
