/*
 * Builds one-to-one relation and message requests for the long-lived socket and returns a
 * SocketDataBack that the caller subscribes to. Each public method packs its arguments into a key
 * map and wraps it with a path in a BaseTaskWrapper tagged with cmdOP. It then attaches success
 * and failure adapters and queues the task through SocketClient.sendTask before returning the
 * holder. socketSuss turns the raw reply into T, first decoding Base64 or Zstd text when cmdOP is
 * 252, while socketFail forwards errors with the payload narrowed to JsonElement. Results arrive
 * only through the callbacks on the returned holder, never from the return value itself.
 */
package com.jallalia.lib.im.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanDestroyInvite
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.im.bean.BeanDoubleRevokeModel
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

object SingleSocketApi : BaseSocketApi() {

    /**
     * Operation code passed with every task and checked by socketSuss; at 252 each reply is
     * treated as encoded text that must be decoded before Gson parses it.
     */
    override var cmdOP = 252

    //设置朋友的星标
    fun setContactStar(contactId: Long, status: Int): SocketDataBack<BeanBase> {
        // The same user_id and status keys serve setContactStar and setContactMute; only the path
        // differs.
        val map = hashMapOf<String, Any>(
                "user_id" to contactId,
                "status" to status
        )

        val task = BaseTaskWrapper("/relation/top", map, outTimer, cmdOP, true)
        val dataBack = SocketDataBack<BeanBase>()
        // The path given to socketSuss must match the task's path, because it picks the decoder;
        // /relation/top is not in the Zstd list, so its reply goes through Base64.
        task.setOnSuss(socketSuss(dataBack, cmdOP, "/relation/top"))
                .setOnFail(socketFail(dataBack))
        // The task is queued before the holder is returned; the adapters read dataBack.onSuss and
        // onFail only when a reply arrives, so callbacks set on the holder before then are still
        // used.
        SocketClient.sendTask(task)
        return dataBack
    }

    //设置好友消息免打扰
    fun setContactMute(contactId: Long, status: Int): SocketDataBack<BeanBase> {
        val map = hashMapOf<String, Any>(
                "user_id" to contactId,
                "status" to status
        )

        val task = BaseTaskWrapper("/relation/mute", map, outTimer, cmdOP, true)
        val dataBack = SocketDataBack<BeanBase>()
        task.setOnSuss(socketSuss(dataBack, cmdOP, "/relation/mute"))
                .setOnFail(socketFail(dataBack))
        SocketClient.sendTask(task)
        return dataBack
    }


    fun friendComplaint(
        userId: Long,
        content: String,
        pic: String,
        t: String
    ): SocketDataBack<BeanBase> {

        val map = HashMap<String, Any>()
        map["user_id"] = userId
        map["content"] = content
        map["pic"] = pic
        // t.toInt() throws NumberFormatException for non-numeric text such as "abc", and then
        // nothing is sent; "2" becomes the integer 2.
        map["t"] = t.toInt()

        val task = BaseTaskWrapper("/index/user/complaint", map, outTimer, cmdOP, true)
        val dataBack = SocketDataBack<BeanBase>()
        task.setOnSuss(socketSuss(dataBack, cmdOP, "/index/user/complaint"))
            .setOnFail(socketFail(dataBack))
        SocketClient.sendTask(task)
        return dataBack
    }

    fun friendCircleComplaint(
        userId: Long,
        content: String,
        pic: String,
        t: String,
        momentId: String
    ): SocketDataBack<Any> {

        val map = HashMap<String, Any>()
        map["user_id"] = userId
        map["moment_id"] = momentId
        map["content"] = content
        // The picture argument goes under url here, not pic as in friendComplaint, and the type
        // goes under complaint_type rather than t.
        map["url"] = pic
        map["complaint_type"] = t.toInt()

        val task =
            BaseTaskWrapper("/moments/complaint", map, outTimer, cmdOP, true)
        // Typed as Any, so Gson maps the decoded JSON to generic structures such as maps or lists
        // instead of a bean.
        val dataBack = SocketDataBack<Any>()
        task.setOnSuss(socketSuss(dataBack, cmdOP, "/moments/complaint"))
            .setOnFail(socketFail(dataBack))
        SocketClient.sendTask(task)
        return dataBack
    }


    //消息撤回

    /**
     * 离线消息撤回
     */
    fun repealMsg(
        type: IMConversationType,
        id: Long,
        msgId: Long,
        edId: Long? = null,
        date: Long,
    ): SocketDataBack<BeanBase> {
        val map = HashMap<String, Any>()
        map["id"] = id
        map["type"] = type.type
        map["msgId"] = msgId
        map["date"] = date
        // When edId is null the key is left out entirely rather than sent as null.
        if (edId != null)
            map["edId"] = edId

        val task =
            BaseTaskWrapper("/offlinemsg/xrepeal", map, outTimer, cmdOP, true)
        val dataBack = SocketDataBack<BeanBase>()
        task.setOnSuss(socketSuss(dataBack, cmdOP, "/offlinemsg/xrepeal"))
            .setOnFail(socketFail(dataBack))
        SocketClient.sendTask(task)
        return dataBack
    }

    /**
     * 离线消息编辑
     */
    fun editMsg(
        type: IMConversationType,
        id: Long,
        msgId: Long,
        edId: Long? = null,
        date: Long,
        text: String
    ): SocketDataBack<BeanBase> {
        val map = HashMap<String, Any>()
        map["id"] = id
        map["type"] = type.type
        map["msgId"] = msgId
        map["date"] = date
        if (edId != null)
            map["edId"] = edId
        // Same keys as repealMsg plus the new text, sent to the edit path instead.
        map["text"] = text

        val task =
            BaseTaskWrapper("/offlinemsg/edit", map, outTimer, cmdOP, true)
        val dataBack = SocketDataBack<BeanBase>()
        task.setOnSuss(socketSuss(dataBack, cmdOP, "/offlinemsg/edit"))
            .setOnFail(socketFail(dataBack))
        SocketClient.sendTask(task)
        return dataBack
    }

    /**
     * 析构 邀请
     * @param rid 朋友ID
     * @param destroy 析构时间（可不传）
     */
    fun destroyInvite(
        rid: Long,
        destroy: Int?
    ): SocketDataBack<BeanDestroyInvite> {
        val map = HashMap<String, Any>()
        map["user_id"] = rid
        // With destroy null the t key is omitted, so the request carries only user_id.
        destroy?.let { map["t"] = it }

        val task =
            BaseTaskWrapper("/relation/invite", map, outTimer, cmdOP, true)
        val dataBack = SocketDataBack<BeanDestroyInvite>()
        task.setOnSuss(socketSuss(dataBack, cmdOP, "/relation/invite"))
            .setOnFail(socketFail(dataBack))
        SocketClient.sendTask(task)
        return dataBack
    }

    /**
     * 析构 同意/拒绝
     * @param rid 邀请ID
     * @param destroy 析构时间
     */
    fun destroyChoice(
        rid: Int?,
        destroy: Int?
    ): SocketDataBack<BeanBase> {
        val map = HashMap<String, Any>()
        // Each key is dropped when its argument is null; with both null an empty map is sent.
        rid?.toInt()?.let { map["invite_id"] = it }
        destroy?.toInt()?.let { map["t"] = it }

        val task =
            BaseTaskWrapper("/relation/choice", map, outTimer, cmdOP, true)
        val dataBack = SocketDataBack<BeanBase>()
        task.setOnSuss(socketSuss(dataBack, cmdOP, "/relation/choice"))
            .setOnFail(socketFail(dataBack))
        SocketClient.sendTask(task)
        return dataBack
    }

    /**
     * 设置析构
     * @param rid 朋友ID
     * @param destroy 析构时间
     * @param screen 截屏
     */
    fun setFriendBurningAfterReading(
        rid: Long,
        destroy: Int?,
        screen: Int?
    ): SocketDataBack<String> {
        val map = HashMap<String, Any>()
        // Every value here is sent as a string, so rid 42 becomes "42", unlike the numeric fields
        // used by the other methods.
        map["rid"] = rid.toString()
        destroy?.let { map["destroy"] = it.toString() }
        // The screen flag is stored under the key screenN.
        screen?.let { map["screenN"] = it.toString() }

        val task = BaseTaskWrapper("/user/funcs", map, outTimer, cmdOP, true)
        val dataBack = SocketDataBack<String>()
        task.setOnSuss(socketSuss(dataBack, cmdOP, "/user/funcs"))
            .setOnFail(socketFail(dataBack))
        SocketClient.sendTask(task)
        return dataBack
    }


    //刷新通讯录碰碰提示
    fun taggedFriendTips() {
        // The map comes from getMap() with no keys added here.
        val map = getMap()
        val task = BaseTaskWrapper("/index/sign_user_tip", map, outTimer, cmdOP, true)
        val dataBack = SocketDataBack<Any>()
        task.setOnSuss(socketSuss(dataBack, cmdOP, "/index/sign_user_tip"))
            .setOnFail(socketFail(dataBack))
        SocketClient.sendTask(task)
        // The holder is not returned to the caller; the only handler attached is setOnSuss_2 with
        // an empty lambda.
        dataBack.setOnSuss_2 { _, _ -> }
    }

    //双向撤回
    fun bothClear(userId: Long): SocketDataBack<BeanDoubleRevokeModel> {
        val map = HashMap<String, Any>()
        map["user_id"] = userId
        val task =
            BaseTaskWrapper(
                "/user/double_recall",
                map,
                outTimer,
                cmdOP,
                true
            )
        val dataBack = SocketDataBack<BeanDoubleRevokeModel>()
        task.setOnSuss(socketSuss(dataBack, cmdOP, "/user/double_recall"))
            .setOnFail { code, errMsg, err ->
                dataBack.onFail?.invoke(code, errMsg, err as? JsonElement)
            }
        SocketClient.sendTask(task)
        return dataBack
    }

    /**
     * 解析长连接返回数据：cmdOP 为 252 时数据经 Base64（部分接口为 Zstd）编码
     */
    private inline fun <reified T> socketSuss(
        dataBack: SocketDataBack<T>,
        cmdOP: Int,
        host: String
    ): (Any?, String) -> Unit = { data, msg ->
        if (data is JsonElement) {
            // A JSON null reply counts as success with a null result and skips decoding.
            if (data.isJsonNull) {
                dataBack.onSuss?.invoke(null, msg)
            } else {
                try {
                    // Replies under op 252 are decoded to JSON text first; other op codes are
                    // parsed straight from the JsonElement.
                    val result: T? = if (cmdOP == 252) {
                        // Only these three paths use Zstd; every path sent from this file takes
                        // the Base64 branch.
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
                        // The TypeToken built from the reified T keeps the full generic type, such
                        // as a list of beans, which is why the function is inline.
                        gson.fromJson<T>(json, object : TypeToken<T>() {}.type)
                    } else {
                        Gson().fromJson<T>(data, object : TypeToken<T>() {}.type)
                    }
                    dataBack.onSuss?.invoke(result, msg)
                } catch (e: Exception) {
                    // Any decode or parse failure becomes failure code -1000 with
                    // HttpCons.ERROR_NET and no payload, so the caller gets onFail instead of
                    // onSuss.
                    e.printStackTrace()
                    Mloger.e("\u957f\u8fde\u63a5\u6d88\u606f\u89e3\u6790\u5931\u8d25" + e)
                    dataBack.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            }
        } else if (data !is String) {
            dataBack.onSuss?.invoke(null, msg)
        }
    }

    /**
     * Code and message pass through unchanged; the payload is kept only when it is a JsonElement,
     * otherwise it becomes null.
     */
    private fun <T> socketFail(dataBack: SocketDataBack<T>): (Int, String, Any?) -> Unit =
        { code, errMsg, err ->
            dataBack.onFail?.invoke(code, errMsg, err as? JsonElement)
        }

}
