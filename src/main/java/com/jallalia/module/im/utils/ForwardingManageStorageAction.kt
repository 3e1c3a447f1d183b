/*
 * Holds a lambda that opens the system internal storage settings screen.
 */
package com.jallalia.module.im.utils

import android.content.Intent
import android.provider.Settings
import com.blankj.utilcode.util.ActivityUtils

/**
 * 打开存储空间管理页面
 */
private val ForwardingManageStorageAction: () -> Unit = {
    Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS).let {
        ActivityUtils.startActivity(it)
    }
}
