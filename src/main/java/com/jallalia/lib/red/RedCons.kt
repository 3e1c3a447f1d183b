package com.jallalia.lib.red

/**
 * Wallet, red packet and transfer codes. Groups reuse the same small integers, so a value means
 * something only together with the field it came from.
 */
object RedCons {

    const val environment = "pro"

    const val MERCHANT_ID = "890000975"

    const val IS_CHANGE = true
    const val SP_WALLET = "most_sw"

    const val RED_GROUP_TYPE_FIXED = 1//平分
    const val RED_GROUP_TYPE_RANDOM = 2//拼手气
    const val RED_GROUP_TYPE_EXCLUSIVE = 3//专属

    //红包状态
    const val RED_STATUS_CAN = 1//可领取
    const val RED_STATUS_NO = 2//已领取
    const val RED_STATUS_OUTTIME = 3//已过期
    const val RED_STATUS_END = 3//已领完
    const val RED_STATUS_NO_PERMISSION = 4//无权限
    const val RED_STATUS_PROHIBITED = 5//被禁止
    const val RED_STATUS_LAST = 10//已领完10

    //红包密码输入类型
    const val INPUT_TYPE_PWD = 0
    const val INPUT_TYPE_BANK = 1
    const val INPUT_TYPE_SMS = 2
    const val INPUT_TYPE_SEL_PAY = 3

    //转账领取或退还
    const val TRANSFER_STATUS_CAN = 0//可领取
    const val TRANSFER_STATUS_NO = 1//已领取
    const val TRANSFER_STATUS_RETURN = 6//已退还
    const val TRANSFER_STATUS_OUTTIME = 7//已过期

    //金钱流水类型
    const val RED_RECORD_SPENDING_SEND = 1//发出红包

    //红包类型
    const val RED_TYPE_SINGLE = 11//红包类型（1、单聊普通红包 2、单聊拼手气红包 11、群聊普通红包 12、群聊拼手气红包 13、群聊专属红包）

    const val RED_TYPE_GROUP = 13//红包类型（1、单聊普通红包 2、单聊拼手气红包 11、群聊普通红包 12、群聊拼手气红包 13、群聊专属红包）

    const val RED_SUSS = 200
    const val RED_FREEZE = 401

    //收支明细筛选状态
    const val WALLET_RED_RECOED_INCOME = 1
    const val WALLET_RED_RECOED_SPENDING = 2
    const val WALLET_RED_RECOED_WITHDRAW = 3

    //我的页面item类型
    const val WALLET_ITEM_TYPE_BILL_NEW = 1
    const val WALLET_ITEM_TYPE_RED_NEW = 2
    const val WALLET_ITEM_TYPE_HISTORY = 3
    const val WALLET_ITEM_TYPE_REAL_NAME = 4
    const val WALLET_ITEM_TYPE_BANK_CARD = 5
    const val WALLET_ITEM_TYPE_PWD = 6
    const val WALLET_ITEM_TYPE_ADVERT = 7
    const val WALLET_ITEM_TYPE_BALANCE = 8


    //红包状态
    enum class AliPayRedStatus(val status: Int) {
        /**
         * Compare on status, not ordinal: the ordinals run 0..2 while the codes run 1..3.
         */
        WAIT_TO_OPEN(1)
        , OPENED(2)
        , OUT_TIME(3)
    }


    /**
     * The String constants and the Int constants are two separate schemes, and a value from one
     * cannot be used as the other.
     */
    object RedType {
        const val SINGLE = "ONE_TO_ONE"
        const val GROUP_FIXED = "GROUP_NORMAL"
        const val GROUP_RANDOM = "GROUP_LUCK"
        const val NORMAL = 1 //普通红包
        const val LUCK = 2//拼手气红包
        const val SPECIFIED = 3//指定红包发放
    }

    object PayWay {
        const val PAY_TYPE_WX = 0//微信
        const val PAY_TYPE_MO = 1//微包
    }

    object BILL_INCOME_TYPE { //收入
        /**
         * Takes 1 from WALLET_RED_RECOED_INCOME, so changing that constant changes this value too.
         */
        const val RED_RECORD_INCOME_ROB = WALLET_RED_RECOED_INCOME//收入红包
        const val RED_RECORD_INCOME_BACK = 2//红包退还
        const val RED_RECORD_INCOME_RECHARGE = 3//充值
        const val RED_RECORD_INCOME_WITHDRAW_FAIL = 4//提现失败
        const val WALLET_RECEIVE_TRANSFER = 5//收款转账
        const val WALLET_BACK_TRANSFER = 6 //退还转账
        const val WALLET_OUTTIME_BACK_TRANSFER = 7 //过期退还转账
        const val WALLET_QR_TRANSFER = 8//二维码收款
    }

    object BILL_SPENDING_TYPE { //支出
        /**
         * Also takes 1 from WALLET_RED_RECOED_INCOME and changes along with it.
         */
        const val RED = WALLET_RED_RECOED_INCOME//支出红包
        const val TRANSFER = 2//支出转账
        const val QR = 3//二维码付款
    }

    /**
     * Transfer states are uppercase strings, unlike the Int TRANSFER_STATUS_* codes. Match them
     * with exact, case-sensitive equality.
     */
    object Transfer {
        const val STATUS_INIT = "INIT"//创建
        const val STATUS_PROCESS = "PROCESS"//处理中
        const val STATUS_SUCCESS = "SUCCESS"//转账成功
        const val STATUS_FAIL = "FAIL"//转账失败
        const val STATUS_CANCEL = "CANCEL"//已撤销
        const val STATUS_TIMEOUT = "TIMEOUT"//已过期
        const val STATUS_REJECT = "REJECT"//已拒绝
        const val STATUS_SEND = "SEND"//已领取
    }

    object BillType {
        /**
         * Also bound to WALLET_RED_RECOED_INCOME (1). The other five are literals.
         */
        const val RED = WALLET_RED_RECOED_INCOME//红包类型（1：红包 2：转账 3：扫码，4：充值，5 提现 6 转换余额）
        const val TRANSFER = 2//红包类型（1：红包 2：转账 3：扫码，4：充值，5 提现 6 转换余额）
        const val QR = 3//红包类型（1：红包 2：转账 3：扫码，4：充值，5 提现 6 转换余额）
        const val RECHARGE = 4//红包类型（1：红包 2：转账 3：扫码，4：充值，5 提现 6 转换余额）
        const val WITHDRAW = 5//红包类型（1：红包 2：转账 3：扫码，4：充值，5 提现 6 转换余额）
        const val BALANCE = 6//红包类型（1：红包 2：转账 3：扫码，4：充值，5 提现 6 转换余额）
    }

    object Withdraw {
        const val STATUS_ING = 0//处理中
        const val STATUS_SUSS = 1//成功
        const val STATUS_CANCEL = 2//已取消
        const val STATUS_FAIL = 3//失败
    }

    /**
     * Some codes equal values in other groups: 200 is also RED_SUSS and 401 is also RED_FREEZE, so
     * check which response field a code came from.
     */
    object WalletStatus {
        const val NEED_UPDATE = 1//需要升级
        const val HAVE_OPEN = 200//已开通
        const val NOT_OPEN = 201//未开通
        const val WALLET_NOT_EXIST = 802//Wallet not exist
        const val NOT_IN_GROUP = 810//不在群内
        const val NEED_UPDATE_AUTH = 803//Need Update Auth 需要更新授权
        const val NO_PERMISSION = 803//禁止操作
        const val PAY_PASSWORD_ERROR = 804//密码错误
        const val PAY_PASSWORD_NOT_SET = 805//交易密码未设置
        const val MAINTAINING = 801//系统维护，请稍后重试
        const val RED_PACKET_FINISHED = 807//很抱歉，手慢了，红包派完了
        const val LOGIN_PASSWORD_NOT_SET = 808//登录密码未设置
        const val WALLET_BALANCE_NOT_ENOUGH = 809//钱包余额不足
        const val PASSWORD_ERROR_WITHIN_LIMIT = 811//密码错误，未超过次数限制
        const val PASSWORD_ERROR_EXCEED_LIMIT = 812//PASSWORD_ERROR_EXCEED_LIMIT
        const val NOT_REAL = 401//未实名
        const val NOT_SEQ = 0//没有顺序

    }

    object BankType {
        const val BIND_BANK = 0//绑定银行卡
        const val UNBAND_BANK = 1//解绑银行卡
        const val BANK_LIST = 2//所有银行卡列表
        const val ADD_BANK_CARD = 3//添加银行卡
    }

    object PasswordType {
        /**
         * 0 describes a state, while 1 to 3 name the password action to take.
         */
        const val PASSWORD_EMPTY = 0//支付密码为空 未设置
        const val PASSWORD_SET = 1//支付状态 设置支付密码
        const val PASSWORD_MODIFY = 2//支付状态 修改支付密码
        const val PASSWORD_RETRIEVE = 3//支付状态 找回支付密码
    }


    object SXValueAdded {
        const val KOI_FINANCIAL = "KOI_FINANCIAL"
        const val OFPAY_MALL = "OFPAY_MALL"
    }

    object WalletType {
        const val WALLET_PURSE = 1
        const val WALLET_POCKET = 0
    }
}
