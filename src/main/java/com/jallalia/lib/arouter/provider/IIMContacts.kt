/*
 * ARouter provider that other modules use to get an Intent for setting a friend's groups.
 */
package com.jallalia.lib.arouter.provider

import android.app.Activity
import android.content.Intent
import android.os.Parcelable

import com.alibaba.android.arouter.facade.template.IProvider

import java.util.ArrayList

interface IIMContacts : IProvider {

    /**
     * The returned Intent may be null, and the group array argument may also be null.
     */
    fun getSetFriendGroupIntent(activity: Activity, friendId: Long, beanFriendGroupArray: ArrayList<out Parcelable>?): Intent?
}
