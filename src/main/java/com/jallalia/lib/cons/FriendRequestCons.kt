package com.jallalia.lib.cons

/**
 * Callers see only these string values, and several differ from the constant name: FRI_TKL is
 * "fri_assistant" and FRI_BACK is "fri_getBack". Match on the value, not the name.
 */
object FriendRequestCons {
    /**
     * 查朋友方式 — 关键字（系统）
     */
    const val FRI_SEARCH = "fri_search"

    /**
     * 查朋友方式 — 通讯录
     */
    const val FRI_BOOK = "fri_book"

    /**
     * 查朋友方式 — 雷达
     */
    const val FRI_RANK = "fri_rank"

    /**
     * 查朋友方式 — 二维码
     */
    const val FRI_QR = "fri_qr"

    /**
     * 查朋友方式 — 名片
     */
    const val FRI_CARD = "fri_card"

    /**
     * 查朋友方式 — 群组
     */
    const val FRI_GROUP = "fri_group"

    /**
     * 查朋友方式 — TKL助手
     */
    const val FRI_TKL = "fri_assistant"

    /**
     * 查朋友方式 — 口令
     */
    const val FRI_CMD = "fri_cmd"

    /**
     * 查朋友方式 — 邀请
     */
    const val FRI_INVITE = "fri_invite"

    /**
     * 查朋友方式 — 找回
     */
    const val FRI_BACK = "fri_getBack"

    /**
     * 查朋友（手机号码）
     */
    const val SEARCH_BY_PHO = "phone"

    /**
     * 查朋友（账号）
     */
    const val SEARCH_BY_ACC = "account"
}
