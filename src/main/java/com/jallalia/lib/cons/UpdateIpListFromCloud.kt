/*
 * Fetches the IP list from the cloud and reports it through the callback. It falls back to the
 * locally cached file when the download yields no non-null entry or throws. It reports false with
 * null only when neither source gives data.
 */
package com.jallalia.lib.cons

import android.content.Context
import com.tencent.mars.xlog.Mloger

suspend fun updateIpListFromCloudJob(context: Context, callback: (Boolean, List<String>?) -> Unit) {
    try {
        // 從雲端下載最新的 IP 列表
        Mloger.d("開始從雲端下載 IP 列表（強制更新）")
        val ipList = HttpCons.CloudFileDownloader.downloadIpList(context)

        // An empty list, or one holding only nulls, counts as a failed download.
        if (ipList?.firstOrNull { it != null } != null) {
            Mloger.d("雲端下載成功")
            callback(true, ipList)
        } else {
            // 如果雲端下載失敗，從本地快取讀取作為備用
            val cachedList = HttpCons.CloudFileDownloader.readFromFile(context)
            if (cachedList != null) {
                Mloger.d("雲端下載失敗，使用本地快取作為備用")
                // The single cached value is wrapped as a one-element list.
                callback(true, mutableListOf(cachedList))
            } else {
                Mloger.e("雲端下載失敗且無本地快取")
                callback(false, null)
            }
        }
    } catch (e: Exception) {
        Mloger.e("更新 IP 列表異常: ${e.message}")
        
        // 嘗試從本地快取恢復
        val cachedList = HttpCons.CloudFileDownloader.readFromFile(context)
        if (cachedList != null) {
            Mloger.d("異常情況下使用本地快取")
            callback(true, mutableListOf(cachedList))
        } else {
            callback(false, null)
        }
    }
}
