package com.jallalia.module.login.bean

import com.google.gson.annotations.SerializedName

//一些数据配置
data class ConfigSwitch(
    //云闪付支付通道
    @SerializedName("CloudPay")
    var cloudPay: Boolean = false,
    //云闪付或
    @SerializedName("CloudPayOr")
    var cloudPayOr: Boolean = false,
    //自家定额支付
    @SerializedName("OurPay")
    var ourPay: Boolean = false,
    //登录页是否显示清除缓存按钮
    @SerializedName("Clear")
    var clear: Boolean = false,
    //注销app删除app权限
    @SerializedName("Destroy")
    var destroy: Boolean = false,
    @SerializedName("s_destroy_model")
    var s_destroy_model: Int = 0,
    //聊天动态跑马灯
    @SerializedName("Marquee")
    var marquee: Boolean = false,
    //视频中性通讯开关
    @SerializedName("AvSwitch")
    var avSwitch: Boolean = false,
    @SerializedName("wallet_tip")
    var walletTip: String = "",
    //显示电脑端pc端登录
    @SerializedName("Web")
    var webScan: Boolean = false,
    @SerializedName("group_tip")
    var groupTip: SwitchGroupTip? = null,
    //提现提示
    @SerializedName("withdraw_tip")
    var withdrawTip: BeanWithdrawTip? = null,
    //黑名单列表勾选提示
    @SerializedName("auth_tip")
    var auth_tip: String?=null,
    //1 管理员 2群主 群主群管
    @SerializedName("group_owner_auth")
    var group_owner_auth: Int=1,

    //true 显示已读未读
    @SerializedName("Read")
    var Read: Boolean = false,
    // 开启单聊音频
    @SerializedName("single_voice")
    var singleVoice: Boolean = false,
    // 开启单聊视频
    @SerializedName("single_video")
    var singleVideo: Boolean = false,
    // 开启群聊音频
    @SerializedName("group_voice")
    var groupVoice: Boolean = false,
    @SerializedName(value = "introduction")
    var introduction: String? = "",
    @SerializedName("moment_used") //True开启加密
    var momentUsed: Boolean = false,
    @SerializedName("rsa_encrypt_code") //加密秘钥
    var momentKey: String = "",
    @SerializedName("moment_day_num") // 距离多少天屏蔽不让看
    var momentDayNum: Int = 0,
    @SerializedName("moment_interval") // 加密时间多少分钟
    var momentInterval: Int = 0,

    @SerializedName("group_used")
    var groupUsed: Boolean = false,

    //群发红包
    @SerializedName("group_red_packet")
    var groupRedPacket: Int = 0,
    //钱包
    @SerializedName("alipay_status")
    var walletRedStatus: Int = 0,
    @SerializedName("double_recall")
    var doubleRecall: Int = 0,
    //钱包开通的时间 时间戳
    @SerializedName("wallet_use_time")
    var walletUseTime: Long = 0,

    @SerializedName("knowledge_assets")
    var knowledgeAssets: Boolean = false,
    @SerializedName("pangolin_ad")
    var pangolinAd: Boolean = false,
    @SerializedName("pangolin_ad_info")
    var pangolinAdInfo: PangolinAdInfo = PangolinAdInfo(),
    
    @SerializedName(value = "wallet_switch")
    var walletSwitch: Boolean = false,// 钱包显示开关

    @SerializedName(value = "filings")
    var filings: String = "",// ICP备案号

    @SerializedName(value = "verify_status")
    var verifyStatus: Boolean = false,// 用户是否实名

    @SerializedName(value = "is_youth_mod")
    var teenagerMod: Boolean = false,// 用户设置打开青少年模式

    @SerializedName("mo_web_url")
    var webUrl: String = "",
    //闲置自动注销提示
    @SerializedName("error_cancel_tip")
    var autoLogoutTip: String = "",
)
