/*
 * Handles a failed withdraw request. After a short pause it closes the loading dialog and the
 * popup's menu if one exists, then shows the error text as a toast.
 */
package com.jallalia.module.im.ui.chat.utils.chatlongpopup

import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.ToastUtil

/** 延迟 500ms 后关闭加载框与长按菜单，并提示错误信息。 */
private suspend fun ChatLongPopup.dismissAndShowError(errMsg: String) {
    mDelay(500L)
    ProgressDialog.getInstance().dismiss()
    mFloatMenu?.dismiss()
    ToastUtil.showShort(errMsg)
}

/** 撤回请求失败：ChatLongPopup.withdrawMsg 在主线程协程里调用。 */
internal suspend fun withdrawMsgError(popup: ChatLongPopup, errMsg: String) = popup.dismissAndShowError(errMsg)
