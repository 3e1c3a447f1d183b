/*
 * Refreshes the production address for a server id. When isMain is false, it first speed-tests the
 * entrance hosts off the main thread, adopts the reordered list and takes its first entry as the
 * entrance. It then checks the id through the SaaS API. Errors go to ServerCheckErrorHandler, and
 * a success records and applies the new address.
 */
package com.jallalia.lib.cons

import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.http.SassCheckServerIdHttpApi
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchProServerInfo(isMain: Boolean, serverId: String, listener: (Boolean) -> Unit) {
    //isMain为false时先对入口域名测速并更新入口地址
    if(isMain.not()) {
        val httpServices = HttpCons.ensureDefaultUrlInList(HttpCons.entranceServices)
        val newOrder = withContext(Dispatchers.IO) {
            HttpCons.speedTest.speedTest(httpServices)
        }
        Mloger.d("测速完成:"+newOrder)
        val newList = HttpCons.ensureDefaultUrlAfterSpeedTest(newOrder, httpServices)
        Mloger.d("更新测速后的域名:"+newList)
        HttpCons.entranceServices = newList
        HttpCons.updateEntranceAdd(newList.first())
    }

    subscribeRes(
        SassCheckServerIdHttpApi.instance.checkServerId(serverId),
        ServerCheckErrorHandler(listener),
        {newInfo ->
            Mloger.d("updateProAddr from server getProServerInfo")
            HttpCons.recordProServiceAddr(newInfo)
            HttpCons.updateProAddr(newInfo)
            // The listener hears of success before the entrance and keyword refreshes run.
            listener(true)
            HttpCons.getSassEntrance()
            if(!isMain) HttpCons.initKeyWord()
        }
    )
}
