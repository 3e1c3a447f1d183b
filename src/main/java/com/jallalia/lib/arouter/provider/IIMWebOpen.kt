/*
 * ARouter provider that handles web-page data strings for sharing and IM auth, answering each
 * request through an IWebCallBack.
 */
package com.jallalia.lib.arouter.provider

import android.app.Activity

import com.alibaba.android.arouter.facade.template.IProvider
import com.jallalia.lib.utlis.web.IWebCallBack

interface IIMWebOpen : IProvider {

    fun shareWithShareData(context: Activity, data: String, back: IWebCallBack)
    /**
     * WebView链接JSBridge回调
     */
    fun geJxImAuthData(context: Activity, data: String, back: IWebCallBack)

}
