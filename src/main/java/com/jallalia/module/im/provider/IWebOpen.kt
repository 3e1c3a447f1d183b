/*
 * Bridges web-page requests into the IM module: one entry shares an image or web link into a chat,
 * the other obtains an authorization code for a third-party app. Both entries parse the incoming
 * JSON and require a logged-in user before calling checkAppKey. checkAppKey asks the socket API
 * for a timestamp and config version. It reuses a gzip-compressed app-info record cached under the
 * MD5 of the appkey when the versions match, and otherwise fetches fresh info through
 * getDeveloperInfo and caches it. EventWeb(0) is posted when the key check starts and EventWeb(1)
 * on many of the later paths. Results reach the page only through the IWebCallBack passed in.
 */
package com.jallalia.module.im.provider

import com.alibaba.android.arouter.facade.annotation.Route
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.jallalia.im.basic.bean.BeanWebShareData
import com.jallalia.im.basic.bean.MsgShare
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMShareType
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.arouter.provider.IIMWebOpen
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.web.IWebCallBack
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.module.im.model.ShareMessage
import com.jallalia.module.im.utils.ForwardingUtils
import com.jallalia.module.login.bean.EventWeb
import com.jallalia.module.open.bean.BeanAuthAppInfo
import com.jallalia.module.open.cons.OpenCons
import com.jallalia.module.open.http.OpenApi
import com.jallalia.module.open.http.OpenSocketApi
import com.jallalia.module.open.utils.AuthLoginUtils
import com.jallalia.module.open.utils.OpenApiUtils
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.EncryptUtils
import com.jallalia.utlis.GzipUtil
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.Utils
import org.json.JSONObject

@Route(path = "/i_im/webOpen")
class IWebOpen : IIMWebOpen {
    /**
     * Preference group for SPUtils; each entry is keyed by the MD5 of an appkey and holds
     * gzip-compressed JSON of a BeanAuthAppInfo.
     */
    val SP_AUTH_INFO = "most_web_auth_info"

    override fun init(context: Context) {
    }

    /**
     * 分享数据：校验 appkey 后打开转发选择页
     */
    override fun shareWithShareData(context: Activity, shareData: String, webCallBack: IWebCallBack) {
        // Parse errors are swallowed here, so empty input and malformed JSON both end in the same
        // ERROR_CODE_TYPE_JSON failure below.
        var data: BeanWebShareData? = null
        if (!TextUtils.isEmpty(shareData)) {
            try {
                data = JsonUtils.getDefaultGson().fromJson(shareData, BeanWebShareData::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (data == null) {
            webCallBack?.onFail(OpenCons.ERROR_CODE_TYPE_JSON)
            return
        }

        if (TextUtils.isEmpty(data.appkey)) {
            webCallBack?.onFail(OpenCons.ERROR_CODE_TYPE_KEY_EMPTY)
            return
        }

        // When not logged in, the login screen is opened and the method returns without invoking
        // the callback.
        if (!UserInfoUtils.getInstance().isLogin()) {
            AroUtils.goLoginActivity()
            return
        }

        checkAppKey(data.appkey, {
            startShareData(context, it, data, webCallBack)
        }, { code, msg ->
            if (code == -1000) {
                webCallBack?.onFail(OpenCons.ERROR_CODE_TYPE_NET)
            } else {
                webCallBack?.onFail(code, msg)
            }
        })
    }

    private fun startShareData(context: Activity, itData: BeanAuthAppInfo, data: BeanWebShareData, webCallBack: IWebCallBack?) {
        EventBusUtils.post(EventWeb(1))
        // The share payload carries the verified app's icon, name, Android package name and appkey
        // alongside the content.
        val share = MsgShare(
            ai = itData.icon,
            an = itData.appName,
            ap = itData.android.packetName,
            ak = data.appkey
        )

        // Only Image and Web share types are accepted. Image needs imagePath; Web needs title and
        // webPath, while content and imagePath are optional. Any other type fails with
        // ERROR_CODE_TYPE_PARAM_EMPTY naming shareType.
        if (data.shareType == IMShareType.Image) {
            if (TextUtils.isEmpty(data.imagePath)) {
                webCallBack?.onFail(OpenCons.ERROR_CODE_TYPE_PARAM_EMPTY, "无效参数 imagePath")
                return
            }
            share.st = IMShareType.Image
            share.mi = data.imagePath
        } else if (data.shareType == IMShareType.Web) {
            if (TextUtils.isEmpty(data.title)) {
                webCallBack?.onFail(OpenCons.ERROR_CODE_TYPE_PARAM_EMPTY, "无效参数 title")
                return
            }
            if (TextUtils.isEmpty(data.webPath)) {
                webCallBack?.onFail(OpenCons.ERROR_CODE_TYPE_PARAM_EMPTY, "无效参数 webPath")
                return
            }

            share.mt = data.title
            share.mc = data.content
            share.mi = data.imagePath
            share.web = data.webPath
            share.ct = 1
            share.st = IMShareType.Web
        } else {
            webCallBack?.onFail(OpenCons.ERROR_CODE_TYPE_PARAM_EMPTY, "无效参数 shareType")
            return
        }

        val message = ShareMessage(JsonUtils.getJsonStr(share))
        // For image shares the wrapped message's child type is set to Image after the ShareMessage
        // is built from the JSON.
        if (message.getShare()?.st == IMShareType.Image) {
            message.message?.msgChildType = IMElemType.Image
        }
        // The message is recorded in ForwardingUtils before the recent-chat selector is opened.
        // The send-result listener is registered afterwards.
        ForwardingUtils.getInstance().recordMsg(message.message)
        ForwardingUtils.getInstance().goSelectSendRecentActivity(context)
        ForwardingUtils.getInstance().setOnSendResultListener { code: Int ->
            when (code) {
                0 -> {
                    OpenApiUtils.getInstance().subShareCountByEach(
                        data.appkey, "", "",
                        "andH",
                        if (data.shareType == IMShareType.Image) 2 else 1
                    )
                    webCallBack?.onSuss()
                }

                -2 -> {
                    webCallBack?.onFail(OpenCons.ERROR_CODE_TYPE_CANCEL, context.getString(R.string.im_user_cancel_share))
                }
            }
        }
    }

    /**
     * appkey is required and state is optional, defaulting to empty. Any JSONObject parse or
     * getString error is reported as ERROR_CODE_TYPE_JSON.
     */
    override fun geJxImAuthData(context: Activity, appData: String, webCallBack: IWebCallBack) {
        var appkey = ""
        var state = ""
        try {
            val json = JSONObject(appData)
            if (json.isNull("appkey")) {
                webCallBack?.onFail(OpenCons.ERROR_CODE_TYPE_KEY_EMPTY)
                return
            }
            appkey = json.getString("appkey")

            if (!json.isNull("state")) {
                state = json.getString("state")
            }
        } catch (e: Exception) {
            webCallBack?.onFail(OpenCons.ERROR_CODE_TYPE_JSON)
            return
        }

        if (!UserInfoUtils.getInstance().isLogin()) {
            AroUtils.goLoginActivity()
            return
        }

        checkAppKey(appkey, {
            checkAuthOutTime(context, it, appkey, state, webCallBack)
        }, { code, msg ->
            if (code == -1000) {
                webCallBack?.onFail(OpenCons.ERROR_CODE_TYPE_NET)
            } else {
                webCallBack?.onFail(code, msg)
            }
        })
    }

    private fun checkAuthOutTime(context: Activity, it: BeanAuthAppInfo, appkey: String, state: String, webCallBack: IWebCallBack?) {
        // If isAuthOutTime returns true for this appkey, the code is requested directly without
        // the consent dialog. Otherwise the user must confirm in the dialog first.
        if (AuthLoginUtils.getInstance().isAuthOutTime(appkey)) {
            getAuthCode(it, appkey, state, webCallBack)
        } else {
            EventBusUtils.post(EventWeb(1))
            showAuthDialog(context, it, appkey, state, webCallBack)
        }
    }

    private fun showAuthDialog(context: Activity, it: BeanAuthAppInfo, appkey: String, state: String, webCallBack: IWebCallBack?) {
        val dialog = NiceDialog().setLayoutId(R.layout.dialog_web_auth_login) //设置dialog布局文件
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    val tag = holder.getView<BabushkaText>(R.id.btv_tag)
                    val icon: ImageView = holder.getView(R.id.roundShadowImage)

                    // The dialog shows the app name with a permission prompt, the app icon, and
                    // one bullet line built with BabushkaText after reset() clears earlier spans.
                    holder.setText(R.id.tv_app_name, it.appName + "\n" + context.getString(R.string.im_request_following_permission))
                    ImageLoader.loadAvatar(it.icon, icon)
                    tag.reset()
                    tag.setAutoBabushaText("● ", 12, R.color.blue_428)
                    tag.setAutoBabushaText("获得你的公开信息（昵称、头像等）", 14, R.color.gray_707a8e)
                    tag.display()

                    // Both buttons dismiss the dialog first. Cancel reports
                    // ERROR_CODE_TYPE_CANCEL, and confirm continues to getAuthCode with the same
                    // appkey and state.
                    holder.setOnClickListener(R.id.tv_cancel, View.OnClickListener { _ ->
                        dialog.dismiss()
                        webCallBack?.onFail(OpenCons.ERROR_CODE_TYPE_CANCEL, context.getString(R.string.im_user_cancel_auth))
                    })
                    holder.setOnClickListener(R.id.tv_confirm, View.OnClickListener { _ ->
                        dialog.dismiss()
                        getAuthCode(it, appkey, state, webCallBack)
                    })
                }
            })
        dialog.show(context)
    }

    @SuppressLint("CheckResult")
    fun getAuthCode(info: BeanAuthAppInfo, appkey: String, state: String, webCallBack: IWebCallBack?) {
        // Requests the code with the appkey, this app's version name and the caller's state. On
        // success it records daily usage, stores the app in the auth database (a null name or icon
        // becomes empty), and hands code and state to onAuthSuss. On failure it toasts the server
        // message and maps -1000 to a localized network error.
        OpenApi.authorize(appkey, AppUtils.getAppVersionName(), state).subscribeRes(
            onSuccess = {
                EventBusUtils.post(EventWeb(1))
                OpenApiUtils.getInstance().subCountByEveryDayForOne(appkey)
                AuthLoginUtils.getInstance().addOrUpAuthDB(appkey, info.appName ?: "", info.icon ?: "", "")

                webCallBack?.onAuthSuss(it.code, it.state)
            },
            onFailure = { code, msg, _ ->
                EventBusUtils.post(EventWeb(1))
                ToastUtil.showLong(msg)
                if (code == -1000) {
                    webCallBack?.onFail(OpenCons.ERROR_CODE_TYPE_NET, Utils.getContext().getString(R.string.im_network_error))
                } else {
                    webCallBack?.onFail(code, msg)
                }
            }
        )
    }

    /**
     * 验证appkey
     * 更新本地版本
     */
    private fun checkAppKey(appkey: String?, onSuss: (data: BeanAuthAppInfo) -> Unit, onFail: (Int, String) -> Unit) {
        // Every call makes a network request for the timestamp; the cached app info only replaces
        // the app-info fetch, not this check.
        EventBusUtils.post(EventWeb(0))
        OpenSocketApi.authTs(appkey!!).setOnFail_2 { code, errMsg, _ ->
            EventBusUtils.post(EventWeb(1))
            onFail.invoke(code, errMsg)
        }.setOnSuss_2 { ts, _ ->
            if (ts == null) return@setOnSuss_2

            // An empty value means nothing is cached for this appkey, so the full app info is
            // fetched with the returned timestamp.
            val localAuthData = SPUtils.get(SP_AUTH_INFO, EncryptUtils.encryptMD5ToString(appkey), "")
            if (TextUtils.isEmpty(localAuthData)) {
                getDeveloperInfo(appkey, ts.ts, onSuss, onFail)
                return@setOnSuss_2
            }

            try {
                val localAuthDataUnzip = GzipUtil.uncompress(localAuthData)
                var localBean: BeanAuthAppInfo? = null
                if (!TextUtils.isEmpty(localAuthDataUnzip)) {
                    try {
                        localBean = JsonUtils.getDefaultGson().fromJson(localAuthDataUnzip, BeanAuthAppInfo::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Versions are compared as strings. For example, server cv "3" and cached cv 3
                // give "3" == "3", so the cached bean is used. If the cache did not parse,
                // localBean?.cv.toString() yields "null", which normally differs from the server
                // value and leads to a fresh fetch.
                if (ts.cv == localBean?.cv.toString()) {
                    onSuss.invoke(localBean!!)
                } else {
                    getDeveloperInfo(appkey, ts.ts, onSuss, onFail)
                }
            } catch (e: Exception) {
                ToastUtil.showLong(Utils.getContext().getString(R.string.im_request_error))
                SPUtils.put(SP_AUTH_INFO, EncryptUtils.encryptMD5ToString(appkey), "")
            }
        }
    }

    /**
     * 获取开发者信息
     */
    private fun getDeveloperInfo(appkey: String, ts: String, onSuss: (data: BeanAuthAppInfo) -> Unit, onFail: (code: Int, msg: String) -> Unit) {
        // Fetches app info with the appkey and the server timestamp. On success it dismisses the
        // shared ProgressDialog and caches the result compressed under the MD5 key before calling
        // onSuss. On failure it posts EventWeb(1) and forwards the code and message.
        OpenApi.authAppInfo(appkey, ts).subscribeRes(
            onSuccess = {
                ProgressDialog.getInstance().dismiss()
                SPUtils.put(
                    SP_AUTH_INFO, EncryptUtils.encryptMD5ToString(appkey),
                    GzipUtil.compress(JsonUtils.getJsonStr(it))
                )
                onSuss.invoke(it)
            },
            onFailure = { code, msg, _ ->
                EventBusUtils.post(EventWeb(1))
                onFail.invoke(code, msg)
            }
        )
    }
}
