/*
 * Holds the string keys that label each in-app guide prompt, such as screen password, VIP, GS,
 * clone-group steps, destroy-chat and call guides, with the Chinese doc comment on each key naming
 * the feature it belongs to. The object has no state or methods, so code elsewhere only reads
 * these values.
 */
package com.jallalia.lib.cons

/**
 * Each key is a const val, so Kotlin copies its literal into any code that uses it; after changing
 * a value, callers must be recompiled to see it. Every value here is distinct, so no two guides
 * share a key, and any new key should also be checked against the existing ones.
 */
object GuideConstants {

    /** 屏幕密码 */
    const val GUIDE_SCREEN_PWD = "guide_screen_pwd"

    /** SECRET急救包 */
    const val GUIDE_SECRET_FEEDBACK = "guide_secret_feedback"

    /** SECRET急救包（红色reddot） */
    const val GUIDE_SECRET_FEEDBACK_RED = "guide_secret_feedback_red"

    /** 重要事项标签 */
    const val GUIDE_IMP_THING = "guide_important_thing"

    /** 清除会话 */
    const val GUIDE_BOTH_CLEAR = "guide_both_clear"

    /** SECRET分享 */
    const val GUIDE_SECRET_SHARE = "guide_secret_share"

    /** 关于他 */
    const val GUIDE_LOOK_HE = "guide_look_he"

    /** 朋友分组 */
    const val GUIDE_FRIEND_GROUP = "guide_friend_group"

    /** VIP功能引导 */
    const val GUIDE_VIP_LEVEL = "guide_vip"

    /** VIP等级提升引导 */
    const val GUIDE_VIP_LEVEL_UP = "guide_vip_level_up"

    /** GS流程 */
    const val GUIDE_GS = "guide_gs"

    /** 克隆群step1 */
    const val GUIDE_CLONE_GROUP_STEP_1 = "guide_clone_group_step_1"

    /** 克隆群step2 */
    const val GUIDE_CLONE_GROUP_STEP_2 = "guide_clone_group_step_2"

    /** 销毁单聊 */
    const val GUIDE_DESTROY_SINGLE = "guide_destroy_single"

    /** 销毁群聊 */
    const val GUIDE_DESTROY_GROUP = "guide_destroy_group"

    /** GS群相册全局 */
    const val GUIDE_GS_GROUP_ALBUM = "guide_gs_group_album"

    /** GS聊天详情群相册局部 */
    const val GUIDE_INFO_GROUP_ALBUM = "guide_info_group_album"

    /** GS主界面局部 */
    const val GUIDE_GS_MAIN = "guide_gs_main"

    /** GS联系人局部 */
    const val GUIDE_GS_CONTACT = "guide_gs_contact"

    /** GS会话局部 */
    const val GUIDE_GS_CONVERSATION = "guide_gs_conversation"

    /** "VIP我的页特效"引导 */
    const val GUIDE_USER_VIP = "guide_user_vip_new"

    /** "超级群"引导 */
    const val GUIDE_SUPER_GROUP = "guide_super_group_new"

    /** 加密相册 */
    const val GUIDE_ENCRYPT_ALBUM = "guide_encrypt_album"

    /** Remark Icon */
    const val GUIDE_REMARK_ICON = "guide_remark_icon"

    /** 视频通话 */
    const val GUIDE_VIDEO_CALL = "guide_video_call2"

    /** 语音通话 */
    const val GUIDE_VOICE_CALL = "guide_voice_call"

    /** VOICE ANIM Icon */
    const val GUIDE_VOICE_ANIM = "guide_voice_anim2"
}
