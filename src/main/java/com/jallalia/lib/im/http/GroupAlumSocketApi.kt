/*
 * Sends group album requests over the long-lived socket connection and turns each reply into a
 * typed result. Each public method builds a request map with snake_case keys, creates a
 * SocketDataBack for the expected result type, and passes both with a route path to
 * sendSocketRequest. It returns the holder after the task has been handed to SocketClient.
 * sendSocketRequest later decodes the reply into the reified type and calls the holder's onSuss or
 * onFail.
 */
package com.jallalia.lib.im.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanGroupAlbum
import com.jallalia.im.basic.bean.BeanLimitUser
import com.jallalia.im.basic.bean.BeanUpload
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

object GroupAlumSocketApi : BaseSocketApi() {

    /**
     * Selects the decoding branch in sendSocketRequest: 252 means a Base64 or zstd payload, and
     * any other value parses the JsonElement directly with a fresh Gson.
     */
    override var cmdOP: Int = 252

    /**
     * 发送长连接请求，按 cmdOP 解析返回数据后回调
     */
    private inline fun <reified T> sendSocketRequest(
        back: SocketDataBack<T>,
        host: String,
        map: HashMap<String, Any?>,
    ) {
        // Captured once, so the reply is decoded according to the cmdOP that was in effect when
        // the request was sent, even if the var changes before the reply arrives.
        val cmd = cmdOP
        val wrapper = BaseTaskWrapper(host, map, outTimer, cmd, true)
        wrapper.setOnSuss { data, msg ->
            if (data is JsonElement) {
                // A JSON null payload counts as a success with a null result, not as a parse
                // failure.
                if (data.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                    return@setOnSuss
                }
                try {
                    // For example, "/group/album/list" is not one of the three excluded hosts, so
                    // it takes the Base64 branch. Every route in this object decodes that way.
                    val result: T? = if (cmd == 252) {
                        // 成员、好友、已读列表走 zstd，其余为 base64
                        val json = if (host != "/group/members"
                            && host != "/relation/friends"
                            && host != "/message/group/msg_read_list"
                        ) {
                            val decodedData = Base64Utils.decode(data.toString())
                            String(decodedData, Charsets.UTF_8)
                        } else {
                            ZstdHelper.parse(data.toString())
                        }
                        Mloger.d("host: $host\ndata: $json")
                        // Because T is reified, the TypeToken keeps the full generic type.
                        // MutableList<BeanGroupAlbum> therefore yields a list of beans rather than
                        // generic maps.
                        gson.fromJson<T>(json, object : TypeToken<T>() {}.type)
                    } else {
                        Gson().fromJson<T>(data, object : TypeToken<T>() {}.type)
                    }
                    back.onSuss?.invoke(result, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
                return@setOnSuss
            }
            // A payload that is neither JSON nor a String reports success with null. A String
            // payload triggers neither callback.
            if (data !is String) {
                back.onSuss?.invoke(null, msg)
            }
        }.setOnFail { code, errMsg, data ->
            back.onFail?.invoke(code, errMsg, data as? JsonElement)
        }
        // Queued only after both handlers are attached, so any reply is routed through them.
        SocketClient.sendTask(wrapper)
    }

    /**
     * 上传检查
     */
    fun uploadCheck(
        groupId: Long,
    ): SocketDataBack<Any> {
        val requestMap = HashMap<String, Any?>()
        requestMap["group_id"] = groupId
        val result = SocketDataBack<Any>()
        // Typed as Any, so Gson returns generic maps, lists or primitives for whatever body the
        // server sends.
        sendSocketRequest(result, "/group/album/uploadCheck", requestMap)
        return result
    }

    /**
     * 开始上传
     */
    fun startUpload(
        groupId: Long,
        size: Long,
        content: String,
    ): SocketDataBack<BeanUpload> {
        val requestMap = HashMap<String, Any?>()
        requestMap["group_id"] = groupId
        requestMap["size"] = size
        requestMap["content"] = content
        val result = SocketDataBack<BeanUpload>()
        // The reply is parsed into BeanUpload through the Base64 branch.
        sendSocketRequest(result, "/group/album/startUpload", requestMap)
        return result
    }

    /**
     * 上传完成
     */
    fun finishUpload(
        groupId: Long,
        imgUrls: MutableList<String>,
        taskId: Long,
        size: Long,
        finishType: Int,
    ): SocketDataBack<BeanGroupAlbum> {
        val requestMap = HashMap<String, Any?>()
        requestMap["group_id"] = groupId
        // The list is stored in the map by reference and serialized along with the other fields
        // when the task is sent.
        requestMap["images"] = imgUrls
        requestMap["task_id"] = taskId
        requestMap["size"] = size
        requestMap["finish_type"] = finishType
        val result = SocketDataBack<BeanGroupAlbum>()
        sendSocketRequest(result, "/group/album/finishUpload", requestMap)
        return result
    }

    /**
     * 相册图片列表
     */
    fun albumList(
        groupId: Long,
    ): SocketDataBack<MutableList<BeanGroupAlbum>> {
        val requestMap = HashMap<String, Any?>()
        requestMap["group_id"] = groupId
        val result = SocketDataBack<MutableList<BeanGroupAlbum>>()
        sendSocketRequest(result, "/group/album/list", requestMap)
        return result
    }

    fun checkPhotosExist(
        groupId: Long,
        albumId: Set<Long>,
        imgIds: List<Long>,
    ): SocketDataBack<Any> {
        val requestMap = HashMap<String, Any?>()
        requestMap["group_id"] = groupId
        // checkPhotosExist and deleteAlbum send the same three keys and differ only in route.
        requestMap["album_ids"] = albumId
        requestMap["image_ids"] = imgIds
        val result = SocketDataBack<Any>()
        sendSocketRequest(result, "/group/album/checkPhotosExist", requestMap)
        return result
    }

    /**
     * 删除相册图片
     */
    fun deleteAlbum(
        groupId: Long,
        albumId: Set<Long>,
        imgIds: List<Long>,
    ): SocketDataBack<Any> {
        val requestMap = HashMap<String, Any?>()
        requestMap["group_id"] = groupId
        requestMap["album_ids"] = albumId
        requestMap["image_ids"] = imgIds
        val result = SocketDataBack<Any>()
        sendSocketRequest(result, "/group/album/delete", requestMap)
        return result
    }

    /**
     * 添加限制用户
     */
    fun addLimitUser(
        groupId: Long,
        memberIds: MutableList<Long>,
    ): SocketDataBack<Any> {
        val requestMap = HashMap<String, Any?>()
        requestMap["group_id"] = groupId
        // addLimitUser and rmLimitUser send an identical payload; only the route decides whether
        // members are added or removed.
        requestMap["member_ids"] = memberIds
        val result = SocketDataBack<Any>()
        sendSocketRequest(result, "/group/album/addLimitUser", requestMap)
        return result
    }

    fun getLimitUserList(
        groupId: Long,
    ): SocketDataBack<MutableList<BeanLimitUser>> {
        val requestMap = HashMap<String, Any?>()
        requestMap["group_id"] = groupId
        // The reply is expected to be a JSON array, parsed into a list of BeanLimitUser.
        val result = SocketDataBack<MutableList<BeanLimitUser>>()
        sendSocketRequest(result, "/group/album/getLimitUserList", requestMap)
        return result
    }

    fun rmLimitUser(
        groupId: Long,
        memberIds: MutableList<Long>,
    ): SocketDataBack<Any> {
        val requestMap = HashMap<String, Any?>()
        requestMap["group_id"] = groupId
        requestMap["member_ids"] = memberIds
        val result = SocketDataBack<Any>()
        sendSocketRequest(result, "/group/album/rmLimitUser", requestMap)
        return result
    }
}
