package com.jallalia.module.im.presenter

import com.jallalia.lib.im.dbsel.IMManagerExt

suspend fun customerSevUnreadData(): Int {
    val messageManager = IMManagerExt.getInstance().customerSevManager
    return messageManager.getAllUnReadNum()
}
