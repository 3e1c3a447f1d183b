/*
 * Opens a titled list dialog on the contact screen with three entries: star or unstar, send card
 * and delete friend. Taps are routed to ContactItemClickAction, whose positions rely on this
 * order.
 */
package com.jallalia.module.im.ui.contact

import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.lib.extend.show
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.module.im.R

class ContactOptionsAction(
    private var clicked: IMBeanFriend,
    private var contactActivity: NewContactInfoActivity
) : () -> Unit {
    override fun invoke() {
        CenterListDialog(true)
            .setTitle(StringUtils.getString(R.string.im_items))
            .setContent(
                if (!clicked.isStarFriend) {
                    // The first label follows isStarFriend, matching position 0, which always
                    // requests the opposite state.
                    StringUtils.getString(R.string.im_widgets_star_friend) to 0
                } else {
                    StringUtils.getString(R.string.im_cancel_star_friend) to 0
                },
                StringUtils.getString(R.string.im_send_card) to 0,
                StringUtils.getString(R.string.im_delete_friend) to 0
            )
            .setItemProListener(ContactItemClickAction(contactActivity, clicked))
            .show(contactActivity)
    }

}
