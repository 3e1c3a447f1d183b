/*
 * Runs the account-cancellation screen. initEventAndData loads the cancellation notice from remote
 * config. A successful load shows the notice and starts a 15-second countdown on the confirm
 * button, and onDestroy disposes that countdown. Tapping confirm asks the server whether the
 * account can be cancelled, then either opens safe verification or shows a rejection dialog chosen
 * by the returned status.
 */
package com.jallalia.module.setting.ui.safe

import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.widget.LinearLayout
import android.widget.TextView
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.SassConfigHelper
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.widget.CusAppActionLayout
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.setting.R
import com.jallalia.module.setting.http.SettingSocketApi
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class CancellationActivity : BaseActivity() {

    /**
     * Holds the countdown subscription, which is set only after the notice loads and stays null if
     * loading fails.
     */
    private var disposable: Disposable? = null
    private lateinit var mLoadViewHelper: LoadViewHelper

    override fun getContentViewId(): Int = R.layout.activity_cancellation

    override fun initEventAndData() {
        mLoadViewHelper = LoadViewHelper(findViewById<LinearLayout>(R.id.ll_content))
        findViewById<TextView>(R.id.tv_content).movementMethod = ScrollingMovementMethod.getInstance()
        // This is the label before the countdown; the button is enabled only after the countdown
        // reaches zero.
        findViewById<TextView>(R.id.bt_confirm).text = getString(R.string.setting_request_cancel_15)
        getCancelText()
    }

    override fun initUI() {
        findViewById<CusAppActionLayout>(R.id.caal).setBackDrawable(R.drawable.icon_close)
    }

    override fun initViewClick() {
        findViewById<TextView>(R.id.bt_confirm).setOnClickListener {
            ProgressDialog.instance.show(this)
            SettingSocketApi.userCancelAccount().setOnSuss { bean, _ ->
                ProgressDialog.instance.dismiss()
                // If the success callback gets a null bean, it dismisses the progress dialog and
                // shows nothing else.
                bean ?: return@setOnSuss
                // Status 0 leads to safe verification, statuses 1 to 6 each pick their own
                // rejection text, and any other value gets the generic text.
                when (bean.status) {
                    0 -> SafeVerifyActivity.go(this, SafeVerifyActivity.CANCELLATION)
                    1 -> showDialog(getString(R.string.setting_reject_cancel_1))
                    2 -> showDialog(getString(R.string.setting_reject_cancel_2))
                    3 -> showDialog(getString(R.string.setting_reject_cancel_3))
                    4 -> showDialog(getString(R.string.setting_reject_cancel_4))
                    5 -> showDialog(getString(R.string.setting_reject_cancel_5))
                    6 -> showDialog(getString(R.string.setting_reject_cancel_6))
                    else -> showDialog(getString(R.string.setting_reject_cancel_7))
                }
            }.setOnFail { _, msg, _ ->
                ProgressDialog.instance.dismiss()
                ToastUtil.showShort(msg)
            }
        }
    }

    fun getCancelText() {
        mLoadViewHelper.showLoading()
        // The first lambda handles failure by showing a toast and offering a retry that reruns
        // getCancelText, which shows the loading state again.
        SassConfigHelper.fetchConfig({ _, msg, _ ->
            ToastUtil.showShort(msg)
            mLoadViewHelper.showNetWorkError {
                getCancelText()
            }
        }, {
            mLoadViewHelper.restore()
            // A null config or a null cancelTip gives empty text.
            findViewById<TextView>(R.id.tv_content).text = Html.fromHtml(it?.cancelTip ?: "")
            // 15-second countdown before the confirm button becomes usable
            disposable = Observable.intervalRange(1, 15, 1, 1, TimeUnit.SECONDS)
                    .compose(RxUtils.compose())
                    .subscribe {
                        // intervalRange emits 1 to 15, one per second after a 1 s delay, so the
                        // label counts 14 down to 0; at 15, the button is enabled and gets its
                        // final label.
                        findViewById<TextView>(R.id.bt_confirm).text = getString(R.string.setting_request_cancel_timer, 15 - it)
                        if (15 - it <= 0) {
                            findViewById<TextView>(R.id.bt_confirm).isEnabled = true
                            findViewById<TextView>(R.id.bt_confirm).text = getString(R.string.setting_req_cancel)
                        }
                    }
        })
    }

    /**
     * The confirm listener is empty, so tapping it triggers no further action.
     */
    private fun showDialog(msg: String) {
        com.jallalia.lib.widget.dialog.ConfirmDialog()
                .setTitle(getString(R.string.setting_request_fail))
                .setContent(msg)
                .setConfirm(getString(R.string.setting_i_konw))
                .setConfirmListener {

                }.show(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the countdown from touching views after destroy; it is null if the
        // countdown never started.
        disposable?.dispose()
    }

}
