/*
 * Official-account kinds whose integer value is sent as official_type by analysisOfficial.
 */
package com.jallalia.lib.common.http

enum class MaidianOfficialType(val value: Int) {

    // 1-福利
    FuliAccount(1),

    // 2-系统通知
    SystemNotificationAccount(2),

    // 3-文件
    FileAccount(3),

    SaveMoneyAccount(4)
}
