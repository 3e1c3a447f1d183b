package com.jallalia.im.basic.enums.status

/**
 * 消息发送相关状态
 */
enum class SendStatus (var status:Int){
    /**
     * Declaration order differs from code order (4 is last), so ordinal never equals status.
     */
    sendIng(1),     //发送中
    sendSuss(2),    //发送成功
    sendFail(3),    //发送失败

    sendFailData(5),//发送失败(补偿)

    //敏感词发送失败
    sendSensitiveFail(6),//发送失败

    // 上传中
    sendUpLoadIng(7),

    // 压缩中
    sendCompression(8),//压缩中

    // 重新添加中
    sendReIng(9),//重新添加中

    // 消息撤回
    sendRevoke(4);  //发送撤回


    /**
     * 根据状态值获取枚举类型
     * @param type 状态值
     * @return SendStatus，无匹配时为 null
     */
    companion object{
        /**
         * Scans all entries; an unknown code such as 0 returns null.
         */
        fun convert(type: Int): SendStatus? {
            return values().find { it.status == type }
        }
    }
}
