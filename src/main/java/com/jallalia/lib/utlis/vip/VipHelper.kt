/*
 * Offers a VIP check whose two overloads both return true; the activity overload calls the string
 * overload, whose title, content and confirm defaults come from string resources.
 */
package com.jallalia.lib.utlis.vip

import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.R

object VipHelper {

    fun checkOrShowVipOpenHintDialog(
        activity: AppCompatActivity,
    ):Boolean{
        return checkOrShowVipOpenHintDialog()
    }


    fun checkOrShowVipOpenHintDialog(
        title: String = StringUtils.getString(R.string.tips),
        content: String = StringUtils.getString(R.string.base_vip_fun_detail),
        confirm: String = StringUtils.getString(R.string.base_go_open)
    ):Boolean{
        return true
    }

}
