/*
 * Handles taps in the contact options list by position. Position 0 toggles the friend's star
 * state. Position 1 records a card message for the shown contact and opens the recent-chat picker.
 * Positions 2 and 3 open the delete dialog. Positions must follow the entry order built by
 * ContactOptionsAction.
 */
package com.jallalia.module.im.ui.contact

import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.module.im.model.CardMessage
import com.jallalia.module.im.utils.ForwardingUtils

class ContactItemClickAction(
    private var contactActivity: NewContactInfoActivity,
    private var clicked: IMBeanFriend
) : (Int, String) -> Unit {
    override fun invoke(position: Int, value: String) {
        when (position) {
            0 -> contactActivity.getPresenter().starFriend(!clicked.isStarFriend, clicked.friendId)
            1 -> {
                // Throws if mData, or its friendId, nickname or usericon, is null; account,
                // numberType and concealAccount fall back to an empty string or 0.
                ForwardingUtils.getInstance().recordMsg(
                    CardMessage(
                        contactActivity.mData?.friendId!!, contactActivity.mData?.nickname!!,
                        contactActivity.mData?.usericon!!,
                        contactActivity.mData?.account ?: "",
                        contactActivity.mData?.numberType ?: 0,
                        contactActivity.mData?.concealAccount ?: 0
                    ).message
                )
                ForwardingUtils.getInstance()
                    .goSelectSendRecentActivity(contactActivity.mActivity)
            }
            2 -> contactActivity.showDelDialog()
            3 -> contactActivity.showDelDialog()
        }
    }

}
