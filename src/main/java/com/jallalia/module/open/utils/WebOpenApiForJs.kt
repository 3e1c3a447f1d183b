/*
 * Exposes methods to page JavaScript under the name JxImJSApis and answers each call by running a
 * named global page callback through loadJs from BaseWebJs. Calls either post parsed beans to the
 * event bus or hand work to a helper: the voice helper, the location helper, the union-pay
 * singleton or the routed IIMWebOpen service. Each helper callback turns a success or an error
 * code into a code/message JSON object, where 200 marks success, and jsString quotes that object
 * before it is sent. config stores the app key and passes it to the voice helper that all voice
 * calls share. destroy, bound to ON_DESTROY, releases the voice helper and any location helper.
 */
package com.jallalia.module.open.utils

import android.app.Activity
import android.text.TextUtils
import android.webkit.JavascriptInterface

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.arouter.provider.IIMWebOpen
import com.jallalia.lib.bean.BeanWebOpenConfig
import com.jallalia.lib.bean.EventScreenConfig
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.X5WebView
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.web.IWebCallBack
import com.jallalia.module.im.utils.RecorderUtil
import com.jallalia.module.open.R
import com.jallalia.module.open.bean.BeanMenu
import com.jallalia.module.open.cons.OpenCons
import com.jallalia.module.open.ui.PayWebActivity
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.JsonUtils
import com.tencent.mars.xlog.Mloger

import org.jetbrains.anko.startActivity
import org.json.JSONObject

/*
js call api
 */
class WebOpenApiForJs constructor(val activity: Activity, webView: X5WebView) :
        BaseWebJs(webView), LifecycleObserver {

    /**
     * Created lazily by the first getLocation call and reused after that; the setter lets the
     * owner inject or clear one.
     */
    private var locationUtils: LocationUtils2? = null
    private var recorderUtil: RecorderUtil? = null
    /**
     * Set by config only when the page sends a non-empty appKey.
     */
    private var appKey: String? = null
    /**
     * Built with the activity at construction, so it exists before config; config supplies its app
     * key later.
     */
    private val webVoiceUtils = WebVoiceUtils(activity)

    init {
        // Registering in init makes every @JavascriptInterface method below callable from page
        // scripts as JxImJSApis.name(...) as soon as the object exists.
        webView.addJavascriptInterface(this, "JxImJSApis")
    }

    fun getRecorderUtil(): RecorderUtil? {
        return recorderUtil
    }

    fun setRecorderUtil(recorderUtil: RecorderUtil?) {
        this.recorderUtil = recorderUtil
    }

    fun getWebVoiceUtils(): WebVoiceUtils {
        return webVoiceUtils
    }

    fun getLocationUtils(): LocationUtils2? {
        return locationUtils
    }

    fun setLocationUtils(locationUtils: LocationUtils2?) {
        this.locationUtils = locationUtils
    }

    @JavascriptInterface
    fun config(data: String) {
        Log("config--------$data")
        // A parse exception is swallowed into null so the page gets the JSON-format error through
        // callBackConfig instead of an exception on the bridge thread.
        val bean = try {
            Gson().fromJson(data, BeanWebOpenConfig::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (bean == null) {
            resConfig(OpenCons.ERROR_CODE_TYPE_JSON, getFailMsgByCode(OpenCons.ERROR_CODE_TYPE_JSON))
            return
        }
        // Null or empty appKey stops here and leaves any previously stored appKey untouched.
        if (TextUtils.isEmpty(bean.appKey)) {
            resConfig(OpenCons.ERROR_CODE_TYPE_KEY_EMPTY, getFailMsgByCode(OpenCons.ERROR_CODE_TYPE_KEY_EMPTY))
            return
        }
        val key = bean.appKey
        appKey = key
        // The !! cannot throw, because the isEmpty check above already rejected null.
        webVoiceUtils.setAppKey(key!!)
        resConfig(200, StringUtils.getString(R.string.dev_plat_init_success))
    }
    @JavascriptInterface
    fun setScreenConfig(data: String) {
        // Malformed JSON yields null and nothing is posted; a parsed EventScreenConfig is
        // broadcast on the event bus.
        var bean: EventScreenConfig? = try {
            Gson().fromJson(data, EventScreenConfig::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        bean?.run {
            EventBusUtils.post(this)
        }
    }
    @JavascriptInterface
    fun setMenuConfig(data :String ) {
        // An empty string skips parsing; both empty and unparsable input end with no event posted,
        // only the log line below.
        var bean: BeanMenu ?=  if(TextUtils.isEmpty(data)){
            null
        }else{
            try {
                Gson().fromJson(data, object : TypeToken<BeanMenu>() {}.type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        // Logs the raw input beside the parsed bean, so a null here marks a parse failure.
        Mloger.d("$data     ($bean)")
        bean?.run{
            EventBusUtils.post(this)
        }
    }
    @JavascriptInterface
    fun shareWithShareData(data: String) {
        // The share service is looked up through the router on each call; if the route does not
        // resolve to an IIMWebOpen, nothing happens and the page gets no callback.
        val nav = AroUtils.get("/i_im/webOpen").navigation()
        val i: IIMWebOpen? = if (nav is IIMWebOpen) nav else null
        if (i != null) i.shareWithShareData(this.activity, data, object : IWebCallBack {
            override fun onSuss() {
                shareSuss()
            }

            override fun onFail(errCode: Int, errMsg: String?) {
                // getFailMsgByCode keeps the service's own message and falls back to the code
                // table only when that message is empty.
                shareFail(errCode, getFailMsgByCode(errCode, errMsg))
            }
        })
    }


    @JavascriptInterface
    fun geJxImAuthData(data: String) {
        LogUtil.e(data)
        val nav = AroUtils.get("/i_im/webOpen").navigation()
        val i: IIMWebOpen? = if (nav is IIMWebOpen) nav else null
        // Same routed lookup as sharing. Success sends code 200 with the auth code and state to
        // callBackCode, and failure goes to callBackError; the plain onSuss is left empty because
        // this flow reports through onAuthSuss.
        if (i != null) i.geJxImAuthData(this.activity, data, object : IWebCallBack {
            override fun onAuthSuss(code: String,state:String) {
                authSuss(200, code,state)
            }

            override fun onFail(errCode: Int, errMsg: String?) {
                authFail(errCode, getFailMsgByCode(errCode, errMsg))
            }

            override fun onSuss() {
            }
        })
    }


    @JavascriptInterface
    fun startRecord() {
        Log("开始录音")
        // Recording results arrive through the JSONObject overload of onSuss, which forwards the
        // data to callBackRecord; the no-argument overload is left empty.
        webVoiceUtils.startRecord(object : IWebCallBack {
            override fun onSuss() {

            }

            override fun onSuss(json: JSONObject) {
                resRecord(200, StringUtils.getString(R.string.dev_plat_record_success), json)
            }

            override fun onFail(errCode: Int, errMsg: String?) {
                resRecord(errCode, getFailMsgByCode(errCode, errMsg))
            }

        })
    }

    @JavascriptInterface
    fun stopRecord() {
        Log("stopRecord")
        // Reports to the same callBackRecord callback as startRecord, with the recording data from
        // the JSONObject overload.
        webVoiceUtils.stopRecord(object : IWebCallBack {
            override fun onSuss() {
            }

            override fun onSuss(json: JSONObject) {
                resRecord(200, StringUtils.getString(R.string.dev_plat_record_success), json)
            }

            override fun onFail(errCode: Int, errMsg: String?) {
                resRecord(errCode, getFailMsgByCode(errCode, errMsg))
            }

        })
    }

    @JavascriptInterface
    fun playVoice(data: String) {
        Log(data)
        // playVoice and stopVoice both report to callBackPlay with the same play-end message on
        // success.
        webVoiceUtils.playVoice(data, object : IWebCallBack {
            override fun onSuss() {
                resVoicePlay(200, StringUtils.getString(R.string.dev_plat_voice_play_end))
            }

            override fun onFail(errCode: Int, errMsg: String?) {
                resVoicePlay(errCode, getFailMsgByCode(errCode, errMsg))
            }
        })
    }

    @JavascriptInterface
    fun stopVoice() {
        Log("stopVoice")
        webVoiceUtils.stopVoice(object : IWebCallBack {
            override fun onSuss() {
                resVoicePlay(200, StringUtils.getString(R.string.dev_plat_voice_play_end))
            }

            override fun onFail(errCode: Int, errMsg: String?) {
                resVoicePlay(errCode, getFailMsgByCode(errCode, errMsg))
            }
        })
    }

    @JavascriptInterface
    fun uploadVoice(data: String) {
        // The request is handed off and this method returns at once; the log below runs before the
        // upload result, which comes later through callBackUploadVoice.
        webVoiceUtils.uploadVoice(data, object : IWebCallBack {
            override fun onSuss() {

            }

            override fun onSuss(json: JSONObject) {
                Log(json.toString())
                resVoiceUpload(200, StringUtils.getString(R.string.dev_plat_upload_success), json)
            }

            override fun onFail(errCode: Int, errMsg: String?) {
                resVoiceUpload(errCode, getFailMsgByCode(errCode, errMsg))
            }
        })
        Log("uploadVoice")
    }

    @JavascriptInterface
    fun downloadVoice(data: String) {
        Log("downloadVoice")
        // The downloaded result reaches callBackDownVoice under "data".
        webVoiceUtils.downVoice(data, object : IWebCallBack {
            override fun onSuss() {

            }

            override fun onSuss(json: JSONObject) {
                Log(json.toString())
                resVoiceDown(200, StringUtils.getString(R.string.dev_plat_download_success), json)
            }

            override fun onFail(errCode: Int, errMsg: String?) {
                resVoiceDown(errCode, getFailMsgByCode(errCode, errMsg))
            }
        })
    }

    @JavascriptInterface
    fun getDisplayInfo(data: String) {
        Log("getDisplayInfo: $data")

    }

    @JavascriptInterface
    fun getLocation() {
        // The helper and its listener are created once; later calls reuse them and only restart
        // location.
        if (locationUtils == null) {
            val l = LocationUtils2(activity)
            locationUtils = l
            l.setLocationListener { bean ->
                when (bean.errorCode) {
                    // -200: location permission not granted
                    -200 ->
                        resLocation(OpenCons.ERROR_CODE_TYPE_LOCATION_PERMISSIONS, getFailMsgByCode(OpenCons.ERROR_CODE_TYPE_LOCATION_PERMISSIONS))
                    // errorCode 0 is success and sends latitude and longitude; any code other than
                    // 0 or -200 gets a generic location error whose message embeds the code and
                    // error info.
                    0 -> {
                        val json = JSONObject()
                        json.put("latitude", bean.latitude)
                        json.put("longitude", bean.longitude)
                        resLocation(200, StringUtils.getString(R.string.dev_plat_locate_success), json)
                        Mloger.d("普通  ${bean.longitude},${bean.latitude}")
                    }
                    else ->
                        resLocation(OpenCons.ERROR_CODE_TYPE_LOCATION_OTHER, StringUtils.getString(R.string.dev_plat_loc_failed_detail, bean.errorCode, bean.errorInfo))
                }
            }
        }
        // Runs on every call, including the first, after the listener is attached, so the first
        // result is not missed.
        locationUtils?.startLocation()
    }

    @JavascriptInterface
    fun onUnionCreateOrder(data: String) {
        MUnionUtil.getInstance()
                .pay(this.activity,data) {
                    // A 200 result sends orderId, payWay and status as data; any other code sends
                    // only code and message; both go to callBackUnionCreateOrder.
                    if (it.code == 200) {
                        val json = JSONObject()
                        json.put("orderId", it.orderId)
                        json.put("payWay", it.payWay)
                        json.put("status", it.status)
                        onCallBackJs(it.code, it.msg, "callBackUnionCreateOrder", json)
                    } else
                        onCallBackJs(it.code, it.msg, "callBackUnionCreateOrder", null)

                }
    }

    @JavascriptInterface
    fun onUnionPayOrder(data: String) {
        LogUtil.d("------------------------------($data)")
        // The pay URL is awaited inside mLaunch(mMain). Only a 200 result acts: a re-pay result
        // invokes mRePayListener if one is set, and otherwise PayWebActivity opens with the order
        // URL and id. A non-200 result sends nothing to the page.
        mLaunch(mMain) {
            MUnionUtil.getInstance()
                    .getPayUrl(data).await().let {
                        val json = JSONObject()

                        Mloger.d("联运支付    $it")
                        if (200 == it.code)
                            if (it.isRePay)
                                mRePayListener?.invoke()
                            else
                                activity.startActivity<PayWebActivity>("extraUrl" to it.orderUrl, "extraId" to it.orderId)
                    }
        }

    }

    /**
     * Set by the owner through setRePayListener; while null, a re-pay result does nothing.
     */
    var mRePayListener: (() -> Unit)? = null
    fun setRePayListener(back: () -> Unit) {
        mRePayListener = back
    }


    @JavascriptInterface
    fun onUnionUrl(data: String) {
        MUnionUtil.getInstance().unionUrl(data)
    }


    @JavascriptInterface
    fun onUnionPayResult(data: String) {
        // Closes the hosting activity whatever the data argument holds.
        this.activity.finish()
    }

    /**
     * Native code calls this, not the page; it runs appShareGame() with no arguments.
     */
    fun getUnionShareContent() {
        onCallBackJs(null, null, "appShareGame", null)
    }


    @JavascriptInterface
    fun onStartShareGame(data: String) {
        MUnionUtil.getInstance().shareUnion(this.activity, data)
    }

    @JavascriptInterface
    fun getAppInfo() {
        // versionCode is sent as a string beside versionName; the map is serialized to JSON and
        // passed quoted to setAppInfo.
        val appInfo = AppUtils.getAppInfo()
        val code = appInfo.versionCode  //版本号
        val name: String = appInfo.versionName //版本名
        val map = HashMap<String,String>()
        map["versionCode"] = code.toString()
        map["versionName"] = name
        loadJs("javascript:setAppInfo(${jsString(JsonUtils.toJsonData(map))})")
    }

    /**
     * Native code reports a finished union payment here; the order id is wrapped as data under
     * code 200 for callBackUnionPayResult.
     */
    fun onUnionPayCallBack(data: String) {
        val json = JSONObject()
        json.put("orderId", data)
        onCallBackJs(200, StringUtils.getString(R.string.dev_plat_pay_end), "callBackUnionPayResult", json)
    }

    fun onUnionPayIngRefresh() {
        LogUtil.d("c")
        onCallBackJs(null, null, "refreshWebPage", null)
    }

    /**
     * If code or msg is null, the callback runs with no argument at all; otherwise it builds
     * {code, message, data?} and passes it as one quoted string the page must parse. Example:
     * (200, "ok", "f", null) loads javascript:f("{\"code\":200,\"message\":\"ok\"}").
     */
    private fun onCallBackJs(code: Int?, msg: String?, loadName: String, jsonObject: JSONObject?) {
        if (code == null || msg == null) {
            loadJs("javascript:$loadName()")
            return
        }
        val json = JSONObject()
        json.put("code", code)
        json.put("message", msg)
        if (jsonObject != null)
            json.put("data", jsonObject)
        loadJs("javascript:$loadName(${jsString(json.toString())})")
    }

    private fun jsString(value: String): String {
        return JSONObject.quote(value)
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029")
    }


    /**
     * A non-empty errMsg always wins; otherwise the code selects a localized message, with a fixed
     * fallback for codes not listed. Example: (ERROR_CODE_TYPE_NET, "") gives the network-error
     * string.
     */
    private fun getFailMsgByCode(errCode: Int, errMsg: String? = null): String {
        return if (!TextUtils.isEmpty(errMsg)) errMsg!!
        else {
            when {
                errCode == OpenCons.ERROR_CODE_TYPE_JSON ->
                    StringUtils.getString(R.string.dev_plat_json_format_abnarmal)
                errCode == OpenCons.ERROR_CODE_TYPE_CANCEL ->
                    StringUtils.getString(R.string.dev_plat_user_cancel_auth_hint)
                errCode == OpenCons.ERROR_CODE_TYPE_KEY_EMPTY ->
                    StringUtils.getString(R.string.dev_plat_invalid_appkey)
                errCode == OpenCons.ERROR_CODE_TYPE_NET ->
                    StringUtils.getString(R.string.dev_plat_network_error)
                errCode == OpenCons.ERROR_CODE_TYPE_PARAM_EMPTY ->
                    StringUtils.getString(R.string.dev_plat_invalid_argument)
                errCode == OpenCons.ERROR_CODE_TYPE_VOICE_DOWN ->
                    StringUtils.getString(R.string.dev_plat_voice_download_failed)
                errCode == OpenCons.ERROR_CODE_TYPE_VOICE_EMPTY ->
                    StringUtils.getString(R.string.dev_plat_local_voice_file_not_exist)
                errCode == OpenCons.ERROR_CODE_TYPE_VOICE_E ->
                    StringUtils.getString(R.string.dev_plat_play_error)
                errCode == OpenCons.ERROR_CODE_TYPE_VOICE_UPLOAD ->
                    StringUtils.getString(R.string.dev_plat_upload_failed)
                errCode == OpenCons.ERROR_CODE_TYPE_RECORD_NOT_PERMISSIONS ->
                    StringUtils.getString(R.string.dev_plat_user_deny_record_permission)
                errCode == OpenCons.ERROR_CODE_TYPE_RECORD_NOT_START ->
                    StringUtils.getString(R.string.dev_play_record_time_too_short)
                errCode == OpenCons.ERROR_CODE_TYPE_RECORD ->
                    StringUtils.getString(R.string.dev_plat_record_failed)
                errCode == OpenCons.ERROR_CODE_TYPE_LOCATION_PERMISSIONS ->
                    StringUtils.getString(R.string.dev_plat_get_location_permission_failed)
                else -> "未知错误"
            }
        }
    }

    /**
     * The res helpers below all build the same {code, message} object, add "data" only when given,
     * and each targets one fixed page callback; only the callback name differs.
     */
    private fun resConfig(code: Int, msg: String) {
        val json = JSONObject()
        json.put("code", code)
        json.put("message", msg)
        loadJs("javascript:callBackConfig(${jsString(json.toString())})")
    }

    private fun resLocation(code: Int, msg: String, data: JSONObject? = null) {
        val json = JSONObject()
        json.put("code", code)
        json.put("message", msg)
        if (data != null)
            json.put("data", data)
        loadJs("javascript:callBackLocation(${jsString(json.toString())})")
    }

    private fun resRecord(code: Int, msg: String, data: JSONObject? = null) {
        val json = JSONObject()
        json.put("code", code)
        json.put("message", msg)
        if (data != null)
            json.put("data", data)
        loadJs("javascript:callBackRecord(${jsString(json.toString())})")
    }

    private fun resVoicePlay(code: Int, msg: String) {
        val json = JSONObject()
        json.put("code", code)
        json.put("message", msg)
        loadJs("javascript:callBackPlay(${jsString(json.toString())})")
    }

    private fun resVoiceUpload(code: Int, msg: String, data: JSONObject? = null) {
        val json = JSONObject()
        json.put("code", code)
        json.put("message", msg)
        if (data != null)
            json.put("data", data)
        loadJs("javascript:callBackUploadVoice(${jsString(json.toString())})")
    }

    private fun resVoiceDown(code: Int, msg: String, data: JSONObject? = null) {
        val json = JSONObject()
        json.put("code", code)
        json.put("message", msg)
        if (data != null)
            json.put("data", data)
        loadJs("javascript:callBackDownVoice(${jsString(json.toString())})")
    }

    private fun shareFail(code: Int, msg: String) {
        val json = JSONObject()
        json.put("code", code)
        json.put("message", msg)
        loadJs("javascript:callBackShareError(${jsString(json.toString())})")
    }


    /**
     * Always reports code 200 with a fixed message, whatever the share service passed to onSuss.
     */
    private fun shareSuss() {
        val json = JSONObject()
        json.put("code", 200)
        json.put("message", "分享成功")
        loadJs("javascript:callBackShareSuccess(${jsString(json.toString())})")
    }

    private fun authFail(code: Int, msg: String) {
        val json = JSONObject()
        json.put("code", code)
        json.put("message", msg)
        loadJs("javascript:callBackError(${jsString(json.toString())})")
    }

    /**
     * Unlike the other replies, the auth code and state sit at the top level beside code, with no
     * message and no data wrapper.
     */
    private fun authSuss(code: Int, authCode: String,state :String) {
        val json = JSONObject()
        json.put("code", code)
        json.put("authCode", authCode)
        json.put("state", state)
        loadJs("javascript:callBackCode(${jsString(json.toString())})")
    }


    /**
     * Runs on ON_DESTROY of a lifecycle this object observes: the voice helper is reset, and a
     * location helper, if one was ever created, is destroyed.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        webVoiceUtils.reset()
        locationUtils?.onDestroy()
    }

    /**
     * Prefixes each debug message with a fixed tag so the bridge's log lines can be filtered
     * together.
     */
    private fun Log(v: String) {
        LogUtil.e("web调试参数-----$v")
    }
}
