/*
 * Copies the account held in the shared reference to the clipboard, then toasts a confirmation.
 */
package com.jallalia.module.im.ui.contact

import com.jallalia.module.im.R
import com.jallalia.utlis.ClipboardUtils
import com.jallalia.utlis.ToastUtil
import kotlin.jvm.internal.Ref

class CopyAccountAction(
    private var account: Ref.ObjectRef<String?>,
    private var contactActivity: NewContactInfoActivity
) : () -> Unit {
    override fun invoke() {
        // A null element becomes the text "null" through toString() and is copied as is.
        ClipboardUtils.copyText(account.element.toString())
        ToastUtil.showShort(contactActivity.getString(R.string.im_id_copied))
    }

}
