package com.jallalia.module.im.utils.kouling

import android.app.Activity
import com.jallalia.utlis.ClipboardUtils
import com.tencent.mars.xlog.Mloger
import java.lang.ref.WeakReference

object KoulingChecker {

    val koulingList = listOf<IKouling>(GroupKouling(), TaoKouling(), SecretKouling())
    var weakActivity: WeakReference<Activity>? = null

    fun checkKeyword(activity: Activity) {
        ClipboardUtils.getClipBoardText(activity) { content ->
            Mloger.d("[KoulingChecker content]$content")
            // text between the first pair of '$'
            val key = "(?<=\\$).*?(?=\\$)".toRegex().find(content)?.value
            Mloger.d("[KoulingChecker key]$key")
            // Without a non-empty $…$ pair, no handler runs.
            if(key.isNullOrEmpty()) return@getClipBoardText
            // Held weakly so this singleton does not keep the activity alive.
            weakActivity = WeakReference(activity)
            // List order sets priority; only the first matching handler runs.
            koulingList.forEach {
                if(it.check(content)){
                    it.doSomething(key)
                    return@getClipBoardText
                }
            }
        }

    }
}
