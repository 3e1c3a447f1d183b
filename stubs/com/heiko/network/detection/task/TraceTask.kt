// Stand-in for the network detection library (com.heiko.network.detection.task.TraceTask, not served): diagnoses the
// way to a host on a worker thread: app and network facts (ConnectivityManager), the DNS answer (InetAddress), three
// timed TCP connects to the host's port, then the system ping (when asked to); each piece goes to onUpdated and the
// whole log to onFinish, on the main thread.
package com.heiko.network.detection.task

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.TimeUnit

class TraceTask(private val context: Application, private val url: String, private val callBack: TaskCallBack) {

    private var appVersion: String? = null
    private var appName: String? = null
    private var alwaysPing = false
    private val main = Handler(Looper.getMainLooper())
    private val log = StringBuilder()

    fun setAppVersion(version: String?) {
        appVersion = version
    }

    fun setAppName(name: String?) {
        appName = name
    }

    /** true: also run the system ping against the host. */
    fun setAlwaysPing(alwaysPing: Boolean) {
        this.alwaysPing = alwaysPing
    }

    fun doTask() {
        Thread({
            try {
                run()
                val all = log.toString()
                main.post { callBack.onFinish(all) }
            } catch (e: Exception) {
                main.post { callBack.onFailed(e) }
            }
        }, "TraceTask").start()
    }

    private fun run() {
        val uri = Uri.parse(if (url.contains("://")) url else "http://$url")
        val host = uri.host ?: url
        val port = if (uri.port > 0) uri.port else if (uri.scheme == "https") 443 else 80

        append("应用名称: ${appName ?: ""}\n应用版本: ${appVersion ?: ""}\n")
        append("机型: ${Build.MANUFACTURER} ${Build.MODEL}  系统版本: ${Build.VERSION.RELEASE}\n")
        append("当前网络: ${networkType()}\n")

        append("开始诊断: $host\n")
        val start = System.nanoTime()
        val addresses = InetAddress.getAllByName(host)
        val dnsMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)
        append("DNS解析结果: ${addresses.joinToString { it.hostAddress ?: "" }} (${dnsMs}ms)\n")

        append("TCP连接测试 $host:$port\n")
        for (i in 1..3) {
            val t = System.nanoTime()
            val result = try {
                Socket().use { it.connect(InetSocketAddress(addresses[0], port), 5000) }
                "${TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - t)}ms"
            } catch (e: Exception) {
                "失败 (${e.message})"
            }
            append("  第${i}次: $result\n")
        }

        if (alwaysPing) {
            append("开始ping $host\n")
            val process = ProcessBuilder("ping", "-c", "4", "-W", "2", host).redirectErrorStream(true).start()
            process.inputStream.bufferedReader().forEachLine { append("$it\n") }
            process.waitFor()
        }
    }

    private fun networkType(): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return "unknown"
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return "无网络"
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "移动网络"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "以太网"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "VPN"
            else -> "其他"
        }
    }

    private fun append(piece: String) {
        log.append(piece)
        main.post { callBack.onUpdated(piece) }
    }
}
