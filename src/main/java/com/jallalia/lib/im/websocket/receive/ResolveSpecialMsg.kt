/*
 * Decodes a special message whose payload is a JSON string that itself holds JSON, then routes the
 * result by its special type. Only the Moment type is acted on: it passes the sender id, content
 * and date to the moment API, and every other type is ignored.
 */
package com.jallalia.lib.im.websocket.receive

import android.text.TextUtils
import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.SpecialMsg
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMSpecialType
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.websocket.model.WsReceiveMsg
import com.tencent.mars.xlog.Mloger

class ResolveSpecialMsg {


    /**
     *  特殊消息处理
     */
    fun dealSpecialMsg(reso: WsReceiveMsg<JsonElement>, type: IMConversationType) {
        Mloger.d("动态  " + reso.msg.toString())

        // First pass: the payload must decode as a JSON string, and any other shape throws and
        // yields null.
        val strOther = try {
            JsonUtils.getDefaultGson().fromJson(
                reso.msg,
                String::class.java
            )
        } catch (e: Exception) {
            null
        }

        // Second pass parses that string into the detail object. A null or empty string skips
        // parsing, and a parse error also gives null, so the when below does nothing.
        val specialDetail = if (TextUtils.isEmpty(strOther)) null else try {
            JsonUtils.getDefaultGson().fromJson(
                strOther,
                SpecialMsg.specialInfo::class.java
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        Mloger.d("动态  " + specialDetail?.spType)

        when (specialDetail?.spType) {
            IMSpecialType.Moment -> {
                // Matching spType smart-casts specialDetail to non-null here.
                AroProviderApi.getMomentApi()?.sendMomentMsg(reso.senderid.toLong(),specialDetail.spContent,reso.date)

            }
            else -> {}
        }
    }
}
