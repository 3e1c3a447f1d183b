/*
 * Gates posting and commenting behind one check, isProhibition, and offers two ways to tell the
 * user about a block: a bottom-anchored confirm dialog or a short toast. Both return the same
 * Boolean, so callers can stop their action when it is true. The high-risk check reads the current
 * user's info on its own and does not feed into isProhibition.
 */
package com.jallalia.lib.utlis

import android.content.Context
import com.jallalia.lib.R
import com.jallalia.lib.extend.show
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils

/**
 * posts版块（发布/评论）功能禁用规则
 */
object ProhibitionUtils {
    fun isProhibition(): Boolean {
        return false
    }

    /**
     * 获取是否禁用并显示禁用弹框对话框
     *
     * @param context 上下文
     * @param back 弹框返回事件,null表示不处理事件
     * @return true表示封禁了1 false表示未禁用
     */
    fun showProhibitionDialog(context: Context, back: (() -> Unit)? = null): Boolean {
        val baseProhibition = isProhibition()
        if (baseProhibition) {
            ConfirmDialog()
                .setTitle(context.getString(R.string.circle_post_prohibition_tag))
                .setContent(context.getString(R.string.circle_part_limit_cant_comment))
                .setConfirm(context.getString(R.string.txt_know))
                .setConfirmListener {
                    // back runs only from the confirm listener, so a null back leaves confirm with
                    // no extra action.
                    back?.invoke()
                }.setLayoutToBottom(true)
                .setOutCancel(false)
                .show(context)
        }
        return baseProhibition
    }

    /**
     * 弹土司获取禁用状态
     */
    @get:JvmName("prohibition") val prohibition get() = getProhibition()
    fun getProhibition(): Boolean {
        val baseProhibition = isProhibition()
        if (baseProhibition) ToastUtil.showShort(Utils.getContext().getString(R.string.base_be_limited))
        return baseProhibition
    }


    /**
     * 是否是高风控手机
     *
     * @return true 高风控/false 不是
     */
    fun isPhoneHighRisk(): Boolean {
        // Missing user info or a null flag gives false, and only 1 counts, so 0, 2 or any other
        // value is not high risk.
        return UserInfoUtils.getInstance().userInfo?.phoneIsHighRisk?.let {
            it == 1
        } ?: false
    }
}
