package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

//wallet配置数据
data class BeanWalletConfig(
    @SerializedName("pay_type") val payType: Int = 0,//支付方式
    @SerializedName("recharge_config") val rechargeConfig: RechargeConfig = RechargeConfig(),
    @SerializedName("withDraw_config") val withDrawConfig: WithDrawConfig = WithDrawConfig(),
    @SerializedName("dayCount") val dayCount: Int? = null,//当日次数（checkMoWalletConfig 读取）
) {
    //充值配置
    data class RechargeConfig(
        @SerializedName("bank_list") val bankList: List<BeanMoBankCard>? = listOf(),//银行列表
        @SerializedName("switch") val switch: Boolean = false,//充值开关
        @SerializedName("tip") val tip: String = "",//提示语
    )

    //提现配置
    data class WithDrawConfig(
        @SerializedName("bank_list") val bankList: List<BeanMoBankCard>? = listOf(),//银行列表
        @SerializedName("switch") val switch: Boolean = false,//提现开关
        @SerializedName("tip") val tip: String = "",//提示语
        @SerializedName("withdraw_cover_charge") val withdrawCoverCharge: Int = 0,
        @SerializedName("withdraw_money") val withdrawMoney: Int = 0,
        @SerializedName("withdraw_num") val withdrawNum: Int = 0,//提现次数
        @SerializedName("withdraw_service_charge") val withdrawServiceCharge: Double = 0.0,//提现手续费
    )
}
