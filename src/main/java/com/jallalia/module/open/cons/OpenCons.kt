package com.jallalia.module.open.cons

object OpenCons {
    // 错误码 300开头
    val ERROR_CODE_TYPE_JSON = 300 // json解析错误

    // 错误码 301开头
    val ERROR_CODE_TYPE_KEY_EMPTY = 301 // appKey不存在
    val ERROR_MSG_TYPE_KEY_EMPTY = "appKey不存在,请先执行初始化函数 config"
    val ERROR_CODE_TYPE_CANCEL = 302 // 取消原因
    val ERROR_CODE_TYPE_NET = 303 // 网络异常
    val ERROR_CODE_TYPE_PARAM_EMPTY = 304 // 参数异常

    // 开放平台录音错误 4000开头
    val ERROR_CODE_TYPE_RECORD = 4001
    val ERROR_CODE_TYPE_RECORD_NOT_START = 4002
    val ERROR_CODE_TYPE_RECORD_NOT_PERMISSIONS = 4003 // 权限申请失败

    // 4010开头 VOICE_
    val ERROR_CODE_TYPE_VOICE_EMPTY = 4010
    val ERROR_CODE_TYPE_VOICE_DOWN = 4011
    val ERROR_CODE_TYPE_VOICE_E = 4012

    //4020开头 VOICE_语音操作问题
    val ERROR_CODE_TYPE_VOICE_UPLOAD = 4021

    // 4100开头 LOCATION_定位错误
    val ERROR_CODE_TYPE_LOCATION_OTHER = 4100// 其他
    val ERROR_CODE_TYPE_LOCATION_PERMISSIONS = 4101// 权限

}
