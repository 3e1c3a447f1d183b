/*
 * Confirms or cancels a web login from a scanned URL when mType is 1, and logs the web session out
 * when it is anything else. In login mode initEventAndData derives mLoginUrl from the URL, shows
 * loading and asks the presenter for login info. renderLoginWebInfo then stores the returned
 * nonce, which the confirm and cancel clicks send back. In logout mode the click sends a websocket
 * message and starts a 20-second timeout. The EventWebOutLogin subscriber, registered only between
 * onStart and onStop, reports the outcome. loadViewHelper exists only in login mode, so the
 * callbacks that use it assume mType 1.
 */
package com.jallalia.module.im.ui

import com.alibaba.android.arouter.facade.annotation.Route
import com.jallalia.im.basic.event.EventWebOutLogin
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.extraType
import com.jallalia.lib.extend.extraUrl
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.im.IMManager
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.presenter.WebLoginContract
import com.jallalia.module.im.presenter.WebLoginPresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.net.URI
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_web_login.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@RequiresPresenter(WebLoginPresenter::class)
@Route(path = "/im/web_login")
class WebLoginActivity : BaseMVPActivity<WebLoginPresenter>(), WebLoginContract.View {
    /**
     * Stays null in logout mode.
     */
    private var mLoginUrl: String? = null       //登录用的url
    private var observable: Disposable? = null
    /**
     * Empty until renderLoginWebInfo arrives, so a tap before then submits an empty nonce.
     */
    private var nonce = ""
    private var mUrl: String = ""
    /**
     * Any value other than 1 takes the logout path.
     */
    private var mType: Int = 1 // 1登录 2退出登录
    private lateinit var loadViewHelper: LoadViewHelper


    override fun getContentViewId(): Int = R.layout.activity_web_login

    override fun initUI() {
        mUrl = intent.extraUrl as? String ?: ""
        mType = intent.extraType as? Int ?: 1
    }

    override fun initEventAndData() {
        if (mType == 1) {
            // java.net.URI throws URISyntaxException for a malformed mUrl.
            val uri = URI(mUrl)
            mLoginUrl = if (mUrl.contains("/api")) {
                "${uri.scheme}://${uri.authority}/api"
            } else {
                "${uri.scheme}://${uri.authority}"
            }
            // Initialised only here, so renderLoginWebInfo and renderLoginScanInvalid would throw
            // on an uninitialised lateinit in logout mode.
            loadViewHelper = LoadViewHelper(findViewById<android.view.View>(R.id.clt))
            // This invalid-QR layout is what renderLoginScanInvalid later shows via showEmpty.
            loadViewHelper.setEmptyVewRes(R.layout.view_transfer_qr_invalid)
            loadViewHelper.showLoading()
            presenter.getWebLoginInfo(mUrl)
        } else {
            setOutLoginUI()
        }
    }

    /**
     * 注册
     */
    override fun onStart() {
        super.onStart()
        // Events posted while the activity is stopped are not delivered to it.
        EventBusUtils.register(this)
    }

    /**
     * 反注册
     */
    override fun onStop() {
        super.onStop()
        EventBusUtils.unregister(this)
    }


    /**
     * Reuses the login layout for logout by changing the hint, icon and button text and hiding the
     * cancel link.
     */
    private fun setOutLoginUI() {
        tv_icon.text = getString(R.string.im_login_in_web_hint)
        tv_icon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.login_web_icon_hav, 0, 0)
        bt_login.text = getString(R.string.im_logout_from_web)
        tv_out.gone()
    }

    override fun initViewClick() {
        //网页登录与退出登录
        bt_login.setOnClickListener {
            if (mType == 1) {
                ProgressDialog.getInstance().setContent(getString(R.string.im_is_requesting_login)).show(mActivity)
                // true submits a confirm and the cancel link at tv_out sends false, both with the
                // nonce from renderLoginWebInfo.
                presenter.subWebLoginInfo(mLoginUrl, nonce, true)
            } else {
                ProgressDialog.getInstance().setContent(getString(R.string.im_is_requesting_logout)).show(mActivity)
                IMWebSocket.getInstance().sendMsg(WSEnum.opWebOutLoginSend, "")
                // Dropping any running countdown first matters because downTime does nothing while
                // observable is non-null, so each tap restarts the 20-second window.
                observable?.dispose()
                observable = null
                downTime()
            }
        }




        //取消PC端登录
        tv_out.setOnClickListener {
            ProgressDialog.getInstance().setContent(getString(R.string.im_is_canceling_login)).show(mActivity)
            presenter.subWebLoginInfo(mLoginUrl, nonce, false)
        }
    }


    /*处理请求退出超时*/
    private fun downTime() {
        if (observable == null) {
            // interval emits at once and then every second, and take(21) yields 20 down to 0, so
            // completion fires about 20 seconds after the tap and shows the network-error toast.
            observable = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .take(21L)
                    .map { aLong -> 20L - aLong }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { }
                    .doOnComplete {
                        ProgressDialog.getInstance().dismiss()
                        ToastUtil.showLong(HttpCons.ERROR_NET)
                        observable?.dispose()
                        // Clearing the field lets a later logout tap start a new countdown.
                        observable = null
                    }
                    .subscribe { }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending countdown so its completion no longer dismisses the dialog or toasts
        // after this screen is gone.
        observable?.dispose()
        observable = null
    }


    /*socket接收退出*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventWebOutLogin) {
        // Any reply dismisses the dialog, but only a status that converts to true clears the
        // web-login flag and closes the screen.
        ProgressDialog.getInstance().dismiss()
        if (event.status.toBoolean()) {
            IMManager.getInstance().setWebLogin(false)
            finish()
        } else {
            ToastUtil.showLong(getString(R.string.im_logout_failed))
        }
    }


    override fun renderLoginWebInfo(data: String) {
        loadViewHelper.restore()
        // The presenter's string is kept as the nonce for later submit calls.
        nonce = data
    }

    override fun renderLoginWebInfoFail(msg: String) {
        ToastUtil.showLong(msg)
        finish()
    }

    override fun renderLoginSuss(isFlag: Boolean) {
        ProgressDialog.getInstance().dismiss()
        // A false flag, as from a cancel, closes the screen without setting the web-login state or
        // showing the success toast.
        if (isFlag) {
            IMManager.getInstance().setWebLogin(true)
            ToastUtil.showLong(getString(R.string.im_loggin_succ))
        }
        finish()
    }

    override fun renderLoginFail(msg: String) {
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showLong(msg)
    }

    override fun renderLoginScanInvalid() {
        ProgressDialog.getInstance().dismiss()
        // Replaces the page with the invalid-QR empty view and leaves the screen open.
        loadViewHelper.showEmpty()
    }
}
