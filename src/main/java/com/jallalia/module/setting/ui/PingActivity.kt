/*
 * Runs a network diagnostic against a host the user types and shows the log on screen. At startup
 * it fetches the storage config and fills the input with the host of the first bucket URL. A click
 * on btnPing requests the exit IP, then starts a TraceTask with this activity as its TaskCallBack.
 * The task reports through onUpdated, onFinish and onFailed, and each appends to tvPing. onFinish
 * adds per-stage timings from the shared IDataPoolHandleImpl map and copies the whole log to the
 * clipboard, while uploadTestResult saves the log to a file and uploads it.
 */
package com.jallalia.module.setting.ui

import android.net.Uri
import android.text.method.ScrollingMovementMethod
import android.widget.Toast
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.ThreadUtils
import com.heiko.network.detection.task.TaskCallBack
import com.heiko.network.detection.task.TraceTask
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.http.SassCheckServerIdHttpApi
import com.jallalia.lib.nettrace.IDataPoolHandleImpl
import com.jallalia.lib.nettrace.NetWorkUtils
import com.jallalia.lib.nettrace.NetworkTraceBean
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.lib.upload.http.UpLoadApi
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.module.setting.R
import com.jallalia.module.setting.databinding.ActivityPingBinding
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import android.view.View

class PingActivity : BaseActivity(), TaskCallBack {
    /**
     * Holds the running trace. Each run builds a new one, and onDestroy drops the reference.
     */
    private var traceTask: TraceTask? = null
    private var isPing = false
    /**
     * Assigned in getContentViewRoot, so that must run before initUI or any callback that touches
     * the views.
     */
    private lateinit var mBinding: ActivityPingBinding
    override fun getContentViewId() = 0

    override fun getContentViewRoot(): View {
        mBinding = ActivityPingBinding.inflate(layoutInflater)
        return mBinding.root
    }

    override fun initUI() {
        super.initUI()
        BarUtils.setStatusBarLightMode(window, true)
        // Lets tvPing scroll its own text as the log grows.
        mBinding.tvPing.movementMethod = ScrollingMovementMethod.getInstance()
        mBinding.btnPing.setOnDebouncedClickListener { ping() }
        mBinding.cusActionBar.getBack().setOnDebouncedClickListener { finish() }
    }

    override fun initEventAndData() {
        UpLoadApi.getInstance()
            .getTencentStsDomain()
            .subscribeRes({ code, msg, data ->
                Mloger.e("getOssConfig error $code $msg $data")
                // Posting through the main handler keeps the toast on the UI thread, whichever
                // thread subscribeRes calls back on.
                ThreadUtils.getMainHandler().post {
                    ToastUtil.showShort("获取oss配置失败")
                }
            }, {
                Mloger.d("getOssConfig success $it")
                ThreadUtils.getMainHandler().post {
                    // Only the first config entry is used. A bucket URL with scheme, host and path
                    // leaves just the host in the input field.
                    val ossConfig = it.config.firstOrNull()
                    ossConfig?.let {
                        val parse = Uri.parse(it.bucketUrl)
                        mBinding.editPing.setText(parse.host.toString())
                    } ?: run {
                        ToastUtil.showShort("配置中的ossConfig列表为空")
                    }
                }
            })
    }

    /**
     * 网络测试
     */
    private fun ping() {
        // isPing is set before the exit-IP request, and onFinish or onFailed clears it. This keeps
        // a second click from starting a second trace over the same output.
        if (isPing){
            ToastUtil.showShort("网络测试中，请稍后再试")
            return
        }
        // Trimmed first, so input made only of whitespace counts as empty.
        val net = mBinding.editPing.text.toString().trim()
        if (net.isEmpty()) {
            Toast.makeText(this, "输入内容不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        // Clears the previous run's log before a new run appends to it.
        mBinding.tvPing.text = ""
        isPing = true
        // Both outcomes of this exit-IP request start the same trace. Only success first writes
        // the exit IP and the VPN flag at the top of the log.
        SassCheckServerIdHttpApi.getInstance()
            .testPing
            .subscribeRes({ code, msg, data ->
            Mloger.e("getSassAddressConfig error code:$code msg:$msg")
            isPing = true
            // The trace gets the application context, the trimmed target and this activity as its
            // callback.
            traceTask = TraceTask(this.application, net, this)
            traceTask?.apply {
                this.setAppVersion(AppUtils.getAppVersionName())
                this.setAppName(AppUtils.getAppName())
                this.setAlwaysPing(true)
                doTask()
            }
        }, {
            //通过访问接口获取外网ip 地址
            Mloger.e("getSassAddressConfig success data:$it")
            // The lines end in a newline because refreshTextView appends without adding one.
            refreshTextView("出口ip:$it\n")
            refreshTextView("是否vpn:${NetworkUtils.isUsingVPN()}\n")
            isPing = true
            traceTask = TraceTask(this.application, net, this)
            traceTask?.apply {
                this.setAppVersion(AppUtils.getAppVersionName())
                this.setAppName(AppUtils.getAppName())
                this.setAlwaysPing(true)
                doTask()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        traceTask = null
    }

    /**
     * desc : 刷新 UI
     */
    private fun refreshTextView(msg: String) {
        // Appends, then scrolls the ScrollView to the bottom so the newest line stays visible.
        mBinding.tvPing.append(msg)
        mBinding.scrollView.fullScroll(View.FOCUS_DOWN)
    }

    override fun onUpdated(log: String) {
        refreshTextView(log)
    }

    override fun onFinish(log: String) {
        // Cleared first, so a new test can be started even if the statistics below produce
        // nothing.
        isPing = false
        // The map is a shared singleton filled while the trace runs. It is cleared at the end so
        // the next run starts empty.
        IDataPoolHandleImpl.getInstance().traceModelMap?.let {
            refreshTextView("接口耗时统计")
            var logString = ""
            IDataPoolHandleImpl.getInstance()?.traceModelMap?.let {
                if (it.isNotEmpty()) {
                    val values = it.values
                    val builder = StringBuilder()
                    if (values.isNotEmpty()) {
                        // Copying the values into a list allows indexing. Only the first bean's
                        // events are formatted, so the map's iteration order decides which one. A
                        // stage that took 120 ms gives the line "<stage>消耗时间 : 120ms".
                        val networkTraceBeans: List<NetworkTraceBean> = ArrayList(values)
                        val map = networkTraceBeans[0].networkEventsMap
                        val traceDetailMap: MutableMap<String, Long> = NetWorkUtils.transformToTraceDetail(map)
                        for ((key, value) in traceDetailMap) {
                            builder.append(key).append("消耗时间 : ").append(value).append("ms").append("\n")
                        }
                    }
                    logString = builder.toString()
                    Mloger.d("onResponse:$builder")
                }
            }
            refreshTextView(logString)
            IDataPoolHandleImpl.getInstance().traceModelMap.clear()
        }
        // Copies the whole log, exit IP, trace output and timings included.
        ClipboardUtils.copyText(mBinding.tvPing.text.toString())
        ToastUtil.showLong("网络测试完成,结果已复制到剪贴板")
    }

    override fun onFailed(e: Exception?) {
        // With a null exception the appended message reads as null.
        refreshTextView("诊断失败:${e?.message}")
        isPing = false
    }

    private fun showUpLoadTestResult() {
        // On confirm the dialog calls uploadTestResult, and cancel does nothing more.
        ConfirmDialog()
            .setTitle("上传测试报告")
            .setContent("网络测试完成,是否上传诊断报告")
            .setCancel(getString(R.string.base_cancel))
            .setConfirm(getString(R.string.base_sure))
            .setConfirmListener {
                uploadTestResult()
            }
            .show(supportFragmentManager)
    }


    /**
     * Writes the log to a fixed file in internal app storage, overwriting any earlier one, then
     * uploads it under the account name plus the current millisecond time.
     */
    private fun uploadTestResult() = mLaunchJob {
        //网络诊断结果保存到文件
        val netTestResultPath: String = PathUtils.getInternalAppFilesPath() + "/netTestResult.txt"
        FileUtils.createOrExistsFile(netTestResultPath)
        FileIOUtils.writeFileFromString(netTestResultPath, mBinding.tvPing.text.toString())
        //文件上传
        UpLoadClient.with()
            .asFile()
            .name("${UserInfoUtils.getInstance().userInfo?.account}_${System.currentTimeMillis()}.txt")
            .path(netTestResultPath)
            .suss {
                // The file is deleted only after success. On failure it stays at the same path,
                // and the next call overwrites it.
                FileUtils.delete(netTestResultPath)
                ThreadUtils.getMainHandler().post {
                    Mloger.d("上传成功:${it.url}")
                    ClipboardUtils.copyText(it.url)
                    ToastUtil.showShort("上传成功,地址已复制到剪贴板")
                    // Closes the activity once the URL is on the clipboard.
                    finish()
                }
            }.fail {
                ThreadUtils.getMainHandler().post {
                    Mloger.e("上传失败msg:${it} , 路径：$netTestResultPath")
                    ToastUtil.showShort(getString(R.string.upload_upload_failed))
                }
            }.start()
    }
}
