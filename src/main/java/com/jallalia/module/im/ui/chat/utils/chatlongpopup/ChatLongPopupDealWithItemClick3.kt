/*
 * Defines a private singleton function object; invoking it has no effect.
 */
package com.jallalia.module.im.ui.chat.utils.chatlongpopup

/** ChatLongPopup 菜单项点击时使用的空操作回调。 */
private object ChatLongPopupDealWithItemClick3 : () -> Unit {
    override fun invoke() {}
}
