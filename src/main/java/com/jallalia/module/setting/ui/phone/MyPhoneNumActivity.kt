/*
 * Shows the stored phone number in partly masked form and opens ChangePhoneNewActivity from its
 * button.
 */
package com.jallalia.module.setting.ui.phone

import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.setting.R
import kotlinx.android.synthetic.main.activity_my_phone_num.*
import org.jetbrains.anko.startActivity

class MyPhoneNumActivity : BaseActivity() {

    override fun getContentViewId(): Int {
        return R.layout.activity_my_phone_num
    }

    override fun initEventAndData() {
        bt_next.setOnClickListener {
            startActivity<ChangePhoneNewActivity>()
        }
    }

    override fun initViewClick() {
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onResume() {
        super.onResume()
        // The number is re-read on every resume, so the view reflects the stored user info after
        // returning from another screen. A missing user or cellphone sets the text to null.
        val userInfo = UserInfoUtils.getInstance().userInfo
        val regionId = userInfo?.regionId
        // For region 86, characters 3–6 are masked (13812345678 → 138****5678). Otherwise the
        // first three characters become "***". A number too short to mask is shown as stored.
        tv_phone.text = userInfo?.cellphone?.let {
            if (regionId == "86") {
                if (it.length >= 7) it.replaceRange(3, 7, "****") else it
            } else {
                if (it.length >= 3) it.replaceRange(0, 3, "***") else it
            }
        }
    }

}
