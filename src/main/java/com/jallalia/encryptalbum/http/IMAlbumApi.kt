/*
 * Wraps the album endpoints (folders, access password, SMS code, album items, moments album) as
 * socket requests, each a host path plus a parameter map. Every public method calls sendAlbumTask,
 * which builds a BaseTaskWrapper, hands it to SocketClient and returns a SocketDataBack holder at
 * once. When a reply arrives, the wrapper's success callback decodes the JSON into the method's
 * bean type and calls the holder's onSuss. Failures, including decode errors, go to onFail.
 */
package com.jallalia.encryptalbum.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.encryptalbum.bean.AlbumCate
import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.encryptalbum.bean.AlbumListBean
import com.jallalia.encryptalbum.bean.AlbumParentBean
import com.jallalia.encryptalbum.bean.BeanAlbumInfo
import com.jallalia.encryptalbum.bean.BeanVerifyPwd
import com.jallalia.lib.api.circle.BeanMomentAlbum
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.jallalia.utlis.FileUtils
import com.tencent.mars.xlog.Mloger

/**
 长连接
 */
object IMAlbumApi:BaseSocketApi() {
    /**
     * 0xFC equals 252, the value sendAlbumTask tests, so while this default stands every reply
     * takes the Base64 or Zstd decoding branch.
     */
    override var cmdOP = 0xFC

    /**
     * 发送长连接请求, 成功时按 cmdOP 解码数据 (Base64 或 Zstd) 并解析为 T
     */
    private inline fun <reified T> sendAlbumTask(host: String, map: HashMap<String, Any?>): SocketDataBack<T> {
        val data = SocketDataBack<T>()
        // Copied into a local so the task and the callback use the value read at send time.
        val cmdOP = this.cmdOP
        val task = BaseTaskWrapper(host, map, outTimer, cmdOP, true)
        task.setOnSuss { result, msg ->
            if (result is JsonElement) {
                // A JSON null reply is still a success, delivered as a null bean.
                if (result.isJsonNull) {
                    data.onSuss?.invoke(null, msg)
                    return@setOnSuss
                }
                try {
                    val bean: T = if (cmdOP == 252) {
                        // Only these three hosts are passed to ZstdHelper; every other host is
                        // Base64-decoded and read as UTF-8 JSON text.
                        val s = if (host != "/group/members"
                                && host != "/relation/friends"
                                && host != "/message/group/msg_read_list") {
                            String(Base64Utils.decode(result.toString()), Charsets.UTF_8)
                        } else {
                            ZstdHelper.parse(result.toString())
                        }
                        Mloger.d("host: $host\ndata: $s")
                        // Because T is reified, the TypeToken keeps generic arguments such as
                        // AlbumListBean<AlbumParentBean>, so Gson builds the nested beans. This
                        // branch uses the inherited gson instance.
                        gson.fromJson(s, object : TypeToken<T>() {}.type)
                    } else {
                        // Any other cmdOP parses the JsonElement directly with a new Gson, with no
                        // decoding step.
                        Gson().fromJson(result, object : TypeToken<T>() {}.type)
                    }
                    data.onSuss?.invoke(bean, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    // A decode or parse failure is reported as code -1000 with ERROR_NET and no
                    // payload, not as a success.
                    data.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
                return@setOnSuss
            }
            // A result that is not a JsonElement: a String gets no callback at all, while any
            // other value, null included, reaches onSuss as a null bean.
            if (result !is String) {
                data.onSuss?.invoke(null, msg)
            }
        }.setOnFail { code, msg, extra ->
            data.onFail?.invoke(code, msg, extra as? JsonElement)
        }
        // Sent only after both callbacks are attached, so a reply always finds the handlers.
        SocketClient.sendTask(task)
        return data
    }

    /**
     *  相册信息
     */
    fun albumInfo(): SocketDataBack<AlbumCate> {
        // Requests without parameters still send an empty map.
        return sendAlbumTask("/user/album/category_info", hashMapOf())
    }
    /**
     * 相册目录列表
     */
    fun albumList(page:Int,page_size:Int): SocketDataBack<AlbumListBean<AlbumParentBean>> {
        // sort is always 0, so callers cannot choose an order.
        return sendAlbumTask("/user/album/private_album_list",
                hashMapOf("page" to page, "page_size" to page_size,"sort" to 0))
    }
    /**
     * 相册添加文件夹
     */
    fun albumAdd(album_name:String): SocketDataBack<AlbumParentBean> {
        return sendAlbumTask("/user/album/add",
            hashMapOf("album_name" to album_name))
    }
    /**
     * 相册删除文件夹
     */
    fun albumDelete(album_id:Long): SocketDataBack<AlbumDetailBean> {
        return sendAlbumTask("/user/album/delete", hashMapOf("album_id" to album_id))
    }
    /**
     * 相册 +重命名
     */
    fun albumUpdate(album_id:Long,album_name:String): SocketDataBack<AlbumParentBean> {
        return sendAlbumTask("/user/album/update",
            hashMapOf("album_id" to album_id,"album_name" to album_name))
    }
    /**
     * 相册 获取相册个人容量信息
     */
    fun albumSpace(): SocketDataBack<BeanAlbumInfo> {
        return sendAlbumTask("/user/album/space", hashMapOf())
    }
    /**
     * 公开相册列表
     */
    fun albumPublic(user_id:Long,time:Long?): SocketDataBack<List<AlbumDetailBean>> {
        val map = hashMapOf<String, Any?>("user_id" to user_id)
        // The time key is sent only when time is non-null; with null the map holds user_id alone.
        time?.let { map["time"] = it }
        return sendAlbumTask("/user/album/public", map)
    }
    /**
     * 设置访问密码是否开启
     */
    fun albumSetPwdState(state:Int): SocketDataBack<Any> {
        return sendAlbumTask("/user/album/setPwdState", hashMapOf("pwd_state" to state))
    }
    /**
     * 设置访问密码
     */
    fun albumSetPwd(pwd:String): SocketDataBack<Any> {
        return sendAlbumTask("/user/album/setPwd", hashMapOf("password" to pwd))
    }
    /**
     * 校验访问密码
     */
    fun albumValidatePwd(pwd:String): SocketDataBack<BeanVerifyPwd> {
        return sendAlbumTask("/user/album/validatePwd",
                hashMapOf("password" to pwd))
    }
    /**
     * 发送验证码
     * /user/album/sendSMSCode
     */
    fun albumSendSMSCode(): SocketDataBack<Any> {
        return sendAlbumTask("/user/album/sendSMSCode", hashMapOf())
    }
    /**
     * 校验短信验证码
     * /user/album/validateSMSCode
     */
    fun albumValidateSMSCode(sms_code:String): SocketDataBack<Any> {
        return sendAlbumTask("/user/album/validateSMSCode",
                hashMapOf("sms_code" to sms_code))
    }
    /**
     * 相册列表
     * /user/album/item/list
     */
    fun albumItemList(page:Int,page_size:Int,album_id:Long): SocketDataBack<AlbumListBean<AlbumDetailBean>> {
        return sendAlbumTask("/user/album/item/list",
                hashMapOf("page" to page, "page_size" to page_size,"album_id" to album_id))
    }
    /**
     * 相册项添加
     * /user/album/item/add
     */
    fun albumItemAdd(album_id:Long,url:String, type:Int,size:Long, height:Int,width:Int
                            ,cover_url:String? = null,video_len:Int? = null,is_cover:Int=0,upload_at:Long = 0): SocketDataBack<AlbumDetailBean> {
        // Builds the outer map with album_id and an items array holding one item map, so each call
        // adds exactly one item.
        val map = HashMap<String, Any?>()
        map["album_id"]=album_id
        val arr = HashMap<String, Any?>()
        arr["src"] = url
        arr["type"] =type
        arr["size"] =size
        arr["height"] =height
        arr["width"] =width
        arr["is_cover"] =is_cover
        arr["upload_at"] =upload_at
        // md5 comes from the url through FileUtils.getFileNameNoExtension; no file content is read
        // here.
        arr["md5"] =FileUtils.getFileNameNoExtension(url)
        // video_len and cover_src are added only when non-null, so a call that leaves them at
        // their defaults sends neither key.
        if(video_len !=null){
            arr["video_len"]=video_len
        }
        if(cover_url!=null){
            arr["cover_src"] =cover_url
        }
        // Wraps the single item in a one-element array.
        map["items"]= arrayOf(arr)
        return sendAlbumTask("/user/album/item/add", map)
    }
    /**
     * 相册项删除
     * /user/album/item/delete
     */
    fun albumItemDelete(album_id:Long,ids:List<Long>): SocketDataBack<Any> {
        // The id list goes out as given; an empty list is still sent.
        return sendAlbumTask("/user/album/item/delete",
                hashMapOf("album_id" to album_id,"item_ids" to ids))
    }
    /**
     * 相册移动
     * /user/album/item/moveAlbumItems
     */
    fun albumItemMove(src_album_id:Long,des_album_id:Long,ids:List<Long>): SocketDataBack<Any> {
        // The des_album_id parameter is sent under the key dest_album_id.
        return sendAlbumTask("/user/album/item/moveAlbumItems",
                hashMapOf("src_album_id" to src_album_id,"dest_album_id" to des_album_id,"item_ids" to ids))
    }
    /**
     * 朋友圈相册列表
     * /moments/album/all/list
     */
    fun momentAlbum(userId:Long,itemId:String="",size:Int=30): SocketDataBack<BeanMomentAlbum> {
        // All three keys are always sent. When the caller omits them, item_id and size take their
        // defaults, with size 30.
        return sendAlbumTask("/moments/album/all/list",
                hashMapOf("user_id" to userId,"item_id" to itemId,"size" to size))
    }
}
