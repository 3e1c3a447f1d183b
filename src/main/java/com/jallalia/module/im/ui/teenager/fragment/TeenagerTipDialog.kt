/*
 * A dialog that introduces teenager mode. It offers closing, acknowledging, or going to the
 * teenager settings screen through AroUtils routing with the Setting type. Every button ends by
 * dismissing the dialog, allowing state loss so dismissal still works after the host has saved its
 * state.
 */
package com.jallalia.module.im.ui.teenager.fragment

import android.widget.ImageView
import android.widget.TextView

import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.arouter.TeenagerSettingArgKeys
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.module.im.R

class TeenagerTipDialog : BaseNiceDialog() {

    companion object {
        fun getInstance(): TeenagerTipDialog {
            return TeenagerTipDialog()
        }
    }

    override fun intLayoutId(): Int {
        return R.layout.fragment_teenager_tip
    }

    override fun convertView(holder: ViewHolder?, dialog: BaseNiceDialog?) {
        UserInfoUtils.getInstance().isOpenTeenager()

        setShowBottom(true)

        //关闭
        holder?.getView<ImageView>(R.id.iv_close)?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        //知道了
        holder?.getView<TextView>(R.id.tv_confirm)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        //去设置
        holder?.getView<TextView>(R.id.toTeenager)?.setOnDebouncedClickListener {
            // Debounced so rapid taps don't route twice; routing starts before the dialog is
            // dismissed.
            AroUtils.goTeenagerSetting(TeenagerSettingArgKeys.Type.Setting)
            dismissAllowingStateLoss()
        }

    }
}
