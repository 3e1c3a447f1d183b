/*
 * Lets other modules load a group's icon into an ImageView through ARouter by passing only the
 * view and group id to ChatInfoUtils; init does nothing.
 */
package com.jallalia.module.im.provider

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.widget.ImageView

import com.jallalia.lib.arouter.provider.IIMUI
import com.jallalia.module.im.utils.ChatInfoUtils

@Route(path = "/i_im/im_ui")
class UIProvider : IIMUI {

    override fun loadGroupIcon(iv: ImageView, groupId: Long) {
        ChatInfoUtils.loadGroupIcon(iv, groupId)
    }

    override fun init(context: Context?) {
    }

}
