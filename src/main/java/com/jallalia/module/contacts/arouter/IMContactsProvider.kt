/*
 * Registers an ARouter provider at a fixed route path so other modules can obtain an Intent for
 * the friend-group settings screen, built by SetFriendGroupActivity.getIntent from the friend id
 * and an optional group list.
 */
package com.jallalia.module.contacts.arouter

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import com.jallalia.lib.arouter.provider.IIMContacts
import com.jallalia.module.contacts.ui.friend_group.SetFriendGroupActivity
import java.util.ArrayList

@Route(path = "/i_contacts/contacts")
class IMContactsProvider: IIMContacts {
    /**
     * Needs no setup, so the context is ignored.
     */
    override fun init(context: Context?) {}
    override fun getSetFriendGroupIntent(
        activity: Activity,
        friendId: Long,
        beanFriendGroupArray: ArrayList<out Parcelable>?
    ): Intent? {
        return SetFriendGroupActivity.getIntent(activity,friendId,beanFriendGroupArray)
    }

}
