/*
 * ARouter provider that loads a group's icon into a given ImageView.
 */
package com.jallalia.lib.arouter.provider

import android.widget.ImageView

import com.alibaba.android.arouter.facade.template.IProvider

interface IIMUI : IProvider {
    fun loadGroupIcon(iv: ImageView, groupId: Long)
}
