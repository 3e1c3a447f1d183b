package com.jallalia.im.basic.bean

import com.jallalia.lib.api.bean.BaseBeanMedia

/**
 * Wraps the real media entity with message ids; media also goes to BaseBeanMedia.
 */
data class IMBeanMessageMedia(
    var chatId: Long = 0,
    var serverId: Long = 0,//服务器id独一无二
    var destroy: Int = 0, //消息销毁的时长   S 秒
    var lookTime: Long = 0,  //查阅时间，老化时间

    var bean: IMBeanMessage? = null, //关联的消息
    override val media: Any //真正的媒体实体类
) :
    BaseBeanMedia(media)
