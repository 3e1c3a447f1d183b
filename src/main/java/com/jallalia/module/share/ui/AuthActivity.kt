/*
 * Handles an authorization request that another app sends as a deep-link URI, whose "p" query
 * parameter carries a JSON request. initUI shows a loading view and then routes the request: to
 * the login screen if no user is logged in, to finish if the screen-password check asks for it,
 * through an IM login if IM is not connected, and otherwise straight to dealAuthMsg. dealAuthMsg
 * parses the JSON into BeanAuthSDK, then either calls the authorize API in subAuth or opens the
 * authorization login screen. goFail reports an IM login failure back to the requesting app.
 */
package com.jallalia.module.share.ui

import android.os.Bundle
import android.text.TextUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.app.AppLifeCycleManager
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.visible
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.IMManager
import com.jallalia.lib.im.loginByWIng
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusProDiaView
import com.jallalia.module.open.bean.BeanAuthSDK
import com.jallalia.module.open.http.OpenApi
import com.jallalia.module.open.utils.AuthLoginUtils
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils
import com.jallalia.module.share.R
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger

/**
 * 收到第三方APP请求授权页面
 * 需要先检测用户是否登录,未登录跳转登录页
 * 显示loading页
 */
class AuthActivity : BaseActivity() {
    /**
     * Raw JSON from the "p" query parameter; stays null if the URI has no such parameter, and is
     * read later by the IM login callbacks.
     */
    private var param: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so this screen fades in rather than using the default
        // transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        super.onCreate(savedInstanceState)
    }

    override fun getContentViewId(): Int
        = R.layout.activity_share

    override fun initEventAndData() {}
    override fun initUI() {
        initImmersionBar()
        findViewById<CusProDiaView>(R.id.cusProDiaView).visible()
        findViewById<CusProDiaView>(R.id.cusProDiaView).setLoadTxt(StringUtils.getString(R.string.share_request_auth))
        // With no data URI none of the branches below run, and the activity stays on the loading
        // view.
        val uri = intent.data
        if (uri != null) {
            Mloger.e(uri.query.toString())
            param = uri.getQueryParameter("p")
            if (UserInfoUtils.getInstance().isLogin) {
                if(ScreenPwdUtils.isNeedShowScreenPwdActivity(mActivity,intent)){
                    finish()
                    return
                }
                if (!IMManager.getInstance().isConnect()) {
                    // Registers the logged-in account before the IM login starts; userId is
                    // asserted non-null here.
                    AppLifeCycleManager.onAccountLogin(
                        UserInfoUtils.getInstance().userId!!
                    )
                    // The success callback and the third callback both continue to dealAuthMsg;
                    // only the failure callback goes to goFail.
                    IMManager.getInstance().loginByWIng(
                        UserInfoUtils.getInstance().tokenId.toString() + "",
                        {
                            //登录成功
                            dealAuthMsg(param)
                        },
                        { code, msg ->
                            //登录失败
                            goFail(param)
                        },
                        {
                            dealAuthMsg(param)

                        },
                        "AuthActivity"
                    )
                } else {
                    dealAuthMsg(param)
                }
            } else {
                // The full URI is handed to the login screen so that the request itself goes with
                // it.
                AroUtils.goLoginActivity(uri.toString() + "")
                finish()
            }
        }
    }


    private fun dealAuthMsg(param: String?) {
        if (param == null) {
            ToastUtil.showLong("授权异常")
            finish()
            return
        }
        var data: BeanAuthSDK? = null
        // An empty string skips parsing, so data stays null and ends in the same toast-and-finish
        // path as a null parameter or bad JSON.
        if (!TextUtils.isEmpty(param)) {
            try {
                data = JsonUtils.getDefaultGson().fromJson(
                    param, BeanAuthSDK::class.java
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (data == null) {
            ToastUtil.showLong("授权异常")
            finish()
            return
        }
        //直接请求授权,否则跳转授权登录页
        if(AuthLoginUtils.getInstance().isAuthOutTime(data.ak)){
           mMain.mLaunch {
               subAuth(data)
           }
        }else{
            AuthLoginUtils.getInstance().goAuthLogin(mActivity, data)
            finish()

        }
    }
    private fun subAuth(data:BeanAuthSDK) {
        // The first lambda is the error branch and shows the server message. The second sends the
        // returned code and the original state to the app named by data.ap.
        OpenApi.authorize(data.ak, data.sv, data.state)
            .subscribeRes({ code,msg,result->
                ToastUtil.showLong(msg)
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            },{result->
                AuthLoginUtils.getInstance().sendSussAuth(
                    mActivity,
                    data.ap,
                    data.state,
                    result.code
                )
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            })
    }

    private fun goFail(param: String?) {
        // Skipped when the activity is already closing, so a failure report is not sent from a
        // screen that is going away.
        if (isFinishing) {
            return
        }
        if (param == null) {
            finish()
            return
        }
        try {
            var data: BeanAuthSDK? = null
            if (!TextUtils.isEmpty(param)) {
                try {
                    data = JsonUtils.getDefaultGson().fromJson(
                        param, BeanAuthSDK::class.java
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // If parsing failed, data?.ap!! throws; the outer catch then only finishes, and no
            // failure is sent.
            AuthLoginUtils.getInstance().sendFailAuth(mActivity, data?.ap!!, data.state)
            finish()
        } catch (e: Exception) {
            finish()
        }
    }
}
