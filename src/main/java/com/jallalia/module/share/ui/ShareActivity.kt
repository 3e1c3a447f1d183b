/*
 * Handles an incoming share link by reading the "p" query parameter from the launching intent's
 * URI and making sure the user is logged in and the IM connection is up. If "img_data" bytes were
 * passed, it uploads them as the share image. It fills in an app key when needed, then hands the
 * message to ForwardingUtils2 to pick a chat. When sending ends, or a step fails, it starts
 * MLifeEntryActivity in the package named by the share's ap field, with a JSON "res" extra holding
 * a result code and the oe value. A five-second timer guards the upload path.
 */
package com.jallalia.module.share.ui

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.jallalia.im.basic.bean.MsgShare
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMShareType
import com.jallalia.lib.app.AppLifeCycleManager
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.bean.BeanShareRes
import com.jallalia.lib.extend.visible
import com.jallalia.lib.im.IMManager
import com.jallalia.lib.im.loginBy
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusProDiaView
import com.jallalia.module.im.model.ShareMessage
import com.jallalia.module.im.utils.ForwardingUtils2
import com.jallalia.module.open.utils.OpenApiUtils
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils
import com.jallalia.module.share.R
import com.jallalia.utlis.EncryptUtils
import com.tencent.mars.xlog.Mloger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

// 跳转页面
class ShareActivity : BaseActivity() {

    // 参数
    private var param: String? = null

    // 倒计时
    private var mObservable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Replaces the default open animation with a fade in and out.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onCreate(savedInstanceState)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_share
    }

    override fun initUI() {
        initImmersionBar()
        // 展示进度条
        findViewById<CusProDiaView>(R.id.cusProDiaView).visible()
        // 获取参数内容
        val mUri: Uri? = intent.data
        // 图片分享时使用
        val mByteArray: ByteArray? = intent.getByteArrayExtra("img_data")
        // Without a data URI nothing else runs, the progress view stays visible and the activity
        // is not finished here.
        if (mUri != null) {
            Mloger.e("${mUri.query}")
            param = mUri.getQueryParameter("p")
            if (UserInfoUtils.getInstance().isLogin) {
                // 需要显示解锁界面时，直接结束当前页面
                if (ScreenPwdUtils.isNeedShowScreenPwdActivity(mActivity, intent)) {
                    finish()
                    return
                }
                // When IM is not connected, reconnect with the stored token first; only the
                // success callback continues to dealImage, while an error reports failure through
                // goFail.
                if (!IMManager.getInstance().isConnect()) {
                    // The non-null assertion throws if the logged-in state has no user id.
                    AppLifeCycleManager.onAccountLogin(UserInfoUtils.getInstance().userId!!)
                    IMManager.getInstance().loginBy("${UserInfoUtils.getInstance().tokenId}", {

                        dealImage(param, mByteArray)

                    }, { errCode, errMsg ->
                        goFail(param)
                    }, "ShareActivity")
                } else {
                    dealImage(param, mByteArray)
                }
            } else {
                // 去登录，登录后回跳
                AroUtils.goLoginActivity(mUri.toString())
                finish()
            }
        }
    }

    // 处理图片数据后进行下一步
    private fun dealImage(param: String?, mByteArray: ByteArray?) {
        // A missing "p" parameter stops the flow here, leaving the progress view showing.
        if (param == null) return
        // 解析参数
        val msgShare = ShareMessage(param)
        // 图片分享时设置消息类型
        if (msgShare.getShare()?.st == IMShareType.Image) {
            msgShare.message?.msgChildType = IMElemType.Image
        }

        if (mByteArray != null) {
            // This check keeps a second call from starting another timer.
            if (mObservable == null) {
                // 开启定时器，避免图片分享时，失败后无跳转
                mObservable = Observable.timer(5000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { goFail(param) }
            }

            // The name comes from the MD5 of the bytes, so the same image always gets the same
            // upload name.
            val fileName = "ishare/${EncryptUtils.encryptMD5ToString(mByteArray)}.jpg"

            UpLoadClient.with().asSDK()
                .fileByte(mByteArray)
                .name(fileName)
                .suss {
                    mObservable?.dispose()
                    msgShare.setShareImage(it.url)
                    makeAppKey(msgShare)
                }.fail {
                    goFail(param)
                }.start()
        } else {
            makeAppKey(msgShare)
        }
    }

    // 制造分享KEY
    fun makeAppKey(msg: ShareMessage) {
        // Skips the rest when a failure result has already closed the activity, for example after
        // the timer fired.
        if (isFinishing) return
        val mShare = msg.getShare()
        // Only when sv is set and ak is empty is the app key looked up by ap before continuing;
        // otherwise the message goes straight on.
        if (!TextUtils.isEmpty(mShare?.sv) && TextUtils.isEmpty(mShare?.ak)) {
            OpenApiUtils.getInstance().getAppkeyByAp(
                mShare?.ap, mShare?.ak
            ) {
                msg.setShareAppKey(it)
                next(msg)
            }
        } else {
            next(msg)
        }
    }

    // 下一步功能，跳转选择页面
    fun next(msg: ShareMessage) {
        // 记录分享信息
        ForwardingUtils2.getInstance().recordMsg(msg.message)
        //调转至最近聊天及选择页面
        ForwardingUtils2.getInstance().goSelectSendRecentActivity(mActivity)
        // 设置不展示窗口
        ForwardingUtils2.getInstance().setBackDialogShow(false)
        // Runs once the selection page reports a send result; the share count uses 2 for image
        // shares and 1 otherwise.
        ForwardingUtils2.getInstance().setOnSendResultListener { errCode ->
            val mShare = msg.getShare()
            // 记录分享次数
            OpenApiUtils.getInstance().subShareCountByEach(
                mShare?.ak, mShare?.ap, mShare?.sv, "android",
                if (mShare?.st == IMShareType.Image) 2 else 1
            )
            // 返回信息
            try {
                // Sends errCode and oe back to the app named by ap; any exception while building
                // or starting the intent is only logged.
                msg.getShare()?.let { mShare ->
                    val intent = Intent()
                    val cmp =
                        ComponentName(mShare.ap, "com.jallalia.share.sdk.ui.MLifeEntryActivity")
                    intent.putExtra(
                        "res",
                        JsonUtils.getJsonStr(
                            BeanShareRes(
                                errCode, mShare.oe
                            )
                        )
                    )
                    intent.component = cmp
                    startActivity(intent)
                    finish()
                }
            } catch (e: Exception) {
                Mloger.e("跳转失败${e}")
            }
        }
        // The activity closes right after opening the selection page; the listener above is what
        // reports the result later.
        finish()
    }

    // 分享调转失败
    private fun goFail(param: String?) {
        if (isFinishing) return
        if (param == null) return
        try {
            // Parses param as MsgShare JSON; an empty string or a parse error gives null, and then
            // no result is sent and the activity is not finished.
            val mShare: MsgShare? = if (!TextUtils.isEmpty(param)) {
                try {
                    JsonUtils.getDefaultGson().fromJson(param, MsgShare::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }
            mShare?.let {
                val intent = Intent()
                val cmp =
                    ComponentName(it.ap, "com.jallalia.share.sdk.ui.MLifeEntryActivity")
                intent.putExtra(
                    "res",
                    JsonUtils.getJsonStr(
                        BeanShareRes(
                            -3, it.oe
                        )
                    )
                )
                intent.component = cmp
                startActivity(intent)
                finish()
            }
        } catch (e: Exception) {
            Mloger.e("跳转失败${e}")
            finish()
        }
    }

    override fun onDestroy() {
        // Disposing here stops the timeout from calling goFail after the activity is destroyed.
        mObservable?.dispose()
        super.onDestroy()
    }

    override fun initEventAndData() {
    }
}
