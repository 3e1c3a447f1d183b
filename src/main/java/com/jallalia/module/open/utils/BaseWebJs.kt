/*
 * Runs JavaScript in the wrapped web view on the main dispatcher and ignores whatever the script
 * returns.
 */
package com.jallalia.module.open.utils

import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.tencent.smtt.sdk.WebView

open class BaseWebJs(val webView: WebView) {

    open fun loadJs(js: String) {
        mLaunchJob(mMain) {
            webView.evaluateJavascript(js) {

            }
        }
    }
}
