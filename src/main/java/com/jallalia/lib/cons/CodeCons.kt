/*
 * Groups server result codes and VIP experience action ids by feature area. The same number can
 * mean different things per area: 600 is a picture violation, a missing moment and a
 * group-creation limit. A code must therefore be read against the request it came from.
 */
package com.jallalia.lib.cons

object CodeCons {

    object Picture {
        const val PICTURE_VIOLATION = 600
    }

    object User {
        const val HIGH_DANGER_ACCOUNT = 601
    }

    object Circle {
        const val MOMENT_NO_EXISTS = 600
        const val MOMENT_DELETE = 602
        const val MOMENT_NO_FRIEND = 603
        const val MOMENT_FRIEND_BLOCK_ME = 604
        const val MOMENT_FRIEND_BE_BANDED = 605

        /**
         * 朋友圈已经不存在了
         */
        fun isNoExists(code: Int): Boolean {
            // True for 600, 602, 603, 604 and 605; any other code, including 601, returns false.
            return code == MOMENT_FRIEND_BLOCK_ME || code == MOMENT_NO_EXISTS || code == MOMENT_DELETE || code == MOMENT_NO_FRIEND || code == MOMENT_FRIEND_BE_BANDED
        }

    }

    object GroupCodeCons {
        const val MEMBER_LIMIT = 407 // 没有权限
        const val GROUP_HAS_BEEN_DISMISS = 609  // 群组已经解散了
        const val GROUP_UP_TO_THE_LIMIT = 600  // 您要创建群组超过最大限制，解散或者退出一些群再试吧
        const val MEMBER_NO_MORE_THAN = 402  //加入的群数量已达上限，请退出一些群再试

        /**
         * The only negative code here, so it cannot collide with the positive ones above.
         */
        const val NEED_REAL_NAME_AUTH = -100 // 需要实名认证
        const val JOIN_NEED_OWNER_PERMISSION = 401  // 需要群主权限
    }

    object VipExperience {
        /**
         * Ids are neither contiguous nor listed in numeric order.
         */
        const val ACTION_ID_REG_FIR = 1 // 首次注册
        const val ACTION_ID_ADD_FRI = 4 // 添加好友
        const val ACTION_ID_OPE_VIP = 6 // vip会员超级 苹果登录
        const val ACTION_ID_IVI_NEW = 7 // 邀新
        const val ACTION_ID_OPE_LIA = 20// 左右摇录音
        const val ACTION_ID_SHA_GRO = 19// 分享群
        const val ACTION_ID_SHA_MYQ = 18// 分享个人二维码
        const val ACTION_ID_ADD_SEC = 17// 添加秘友
        const val ACTION_ID_ADV_USE = 15// 高级超能 镜像投屏 用户每次使用IP限制数
        const val ACTION_ID_ADV_INP = 16//高级超能 镜像投屏 连接成功数
        const val ACTION_ID_ADV_CHA = 14// 高级超能 镜像投屏 投屏通道
        const val ACTION_ID_ADV_IMP = 13// 高级超能 镜像投屏 图像参数
        const val ACTION_ID_ADV_CON = 12// 高级超能 镜像投屏 连接参数
    }

}
