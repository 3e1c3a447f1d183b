/*
 * Builds a dial intent from the contact's cellphone and starts it from the screen's activity; a
 * null mData passes a null number.
 */
package com.jallalia.module.im.ui.contact

import android.content.Intent
import com.jallalia.utlis.IntentUtils

/**
 * 拨打电话
 */
class DialPhoneAction(private var contactActivity: NewContactInfoActivity) : () -> Unit {
    override fun invoke() {
        val intent: Intent = IntentUtils.getDialIntent(contactActivity.mData?.cellphone)
        contactActivity.mActivity.startActivity(intent)
    }

}
