package com.jallalia.module.im.utils

import android.content.Intent
import com.blankj.utilcode.util.ActivityUtils

/**
 * 打开存储空间管理页面
 */
private val ForwardingManageStorageAction: () -> Unit = {
    Intent(Intent.ACTION_MANAGE_PACKAGE_STORAGE).let {
        // Implicit intent, so the system picks the storage screen to open.
        ActivityUtils.startActivity(it)
    }
}
