/*
 * Runs the album password screen in one of four modes: set, change, enter or close. The mode comes
 * from the intent's extra type, and optional extras carry the from-main flag and an
 * SMS-verification state. The hosted AlbumNumPwdFragment sits in fl_content, while this activity
 * answers the listener callbacks for success, verification and forgotten password. A forgotten
 * password starts AlbumVerifyActivity for a result, and mWaitingVerifyResult stops onStart from
 * starting that flow again until onActivityResult runs. onNewIntent reads the new extras and
 * re-initialises the same fragment, and killMe chooses where to go before the delayed finish.
 */
package com.jallalia.encryptalbum.ui.pwd


import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Intent
import android.view.View

import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.impl.PwdChangeListener
import com.jallalia.encryptalbum.presenter.AlbumPwdContract
import com.jallalia.encryptalbum.presenter.AlbumPwdPresenter
import com.jallalia.encryptalbum.ui.album.EncryptedAlbumActivity
import com.jallalia.encryptalbum.ui.setting.AlbumSettingActivity
import com.jallalia.encryptalbum.utils.EncryptAlbumUtils
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils
import com.jallalia.utlis.FragmentUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger

import kotlinx.android.synthetic.main.activity_album_pwd.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * @file: AlbumPwdActivity
 * @desc: 自定义密码页面
 */
@RequiresPresenter(AlbumPwdPresenter::class)
@Route(path = "/encrypt_album/number_pwd")
class AlbumPwdActivity : BaseMVPActivity<AlbumPwdPresenter>(), PwdChangeListener,
    AlbumPwdContract.View {

    /**
     * The mode values are compared with the extra type. REQUEST_VERIFY tags results from
     * AlbumVerifyActivity, and the two STATE values are compared with the extra value, which is
     * only read in enter mode.
     */
    companion object {

        const val TYPE_PWD_SET = 0 //设置密码
        const val TYPE_PWD_CHANGE = 1 //修改密码
        const val TYPE_PWD_ENTER = 2 //输入密码
        const val TYPE_PWD_CLOSE = 3//关闭密码

        const val REQUEST_VERIFY = 0x585

        const val STATE_PWD_ERROR_TOO_MUCH = 20
        const val STATE_PWD_ERROR_VERIFY = 30
    }

    /**
     * Created in initEventAndData and reused by onNewIntent; reading it before initEventAndData
     * runs throws, because it is lateinit.
     */
    private lateinit var mNumberScreenPwdFragment: AlbumNumPwdFragment

    private var mCurType: Int = TYPE_PWD_SET //0-设置密码 1-修改密码 2-进相册输入密码页面

    /**
     * Cleared on every initTitleBar call, set through setPwdVerified and read through
     * isPwdVerified.
     */
    private var mHasVerified = false //是否验证过密码

    private var mIsGesturePwd: Boolean = false

    /**
     * 20 makes onStart show the invalid-password dialog, and 30 makes onStart call forgetPwd; the
     * dialog's confirm also sets it to 30.
     */
    private var mShouldVerifySMSCodeState: Int = 0 //默认0 流程正常
    /**
     * When returning from verification, onStart runs before onActivityResult clears this flag, so
     * the flag keeps onStart from repeating the dialog or the launch.
     */
    private var mWaitingVerifyResult: Boolean = false //验证页面结果未返回
    private var mFromMain: Boolean = false //判断是否从主界面打开相册

    override fun getContentViewId(): Int = R.layout.activity_album_pwd

    override fun initUI() {
        super.initUI()
        initTitleBar(intent)
    }

    private fun initTitleBar(intent: Intent?) {
        // A missing or non-Int extra falls back to enter mode, so a launch with no extras opens
        // the unlock screen.
        mCurType = intent?.getExtraType() as? Int ?: TYPE_PWD_ENTER
        mFromMain = intent?.getExtraData() as? Boolean ?: false

        LogUtil.d("$mCurType ========== ${ScreenPwdUtils.albumPwdState}")
        // Album state 10 or 0 closes an enter-mode screen; finish only schedules the close, so the
        // setup below still runs.
        if (mCurType == TYPE_PWD_ENTER && (ScreenPwdUtils.albumPwdState == 10 || ScreenPwdUtils.albumPwdState == 0)) {
            finish()
        }

        // Reset on each call because onNewIntent calls this again; only enter mode fills the SMS
        // state back in.
        mShouldVerifySMSCodeState = 0
        mHasVerified = false
        cusActionBar.visibility = View.VISIBLE
        when (mCurType) {
            TYPE_PWD_SET -> {
                cusActionBar.setTitleText(getString(R.string.title_set_album_pwd))
            }
            TYPE_PWD_CHANGE -> {
                cusActionBar.setTitleText(getString(R.string.album_pwd_title_change))
            }
            TYPE_PWD_ENTER -> {
                // In enter mode, opening from main shows the bar with an empty title, and any
                // other opening hides the bar but keeps its space.
                if (mFromMain) {
                    cusActionBar.setTitleText("")
                } else {
                    cusActionBar.visibility = View.INVISIBLE
                }
                mShouldVerifySMSCodeState = intent?.getExtraValue() as? Int ?: 0
            }
            TYPE_PWD_CLOSE -> {
                cusActionBar.setTitleText(getString(R.string.album_pwd_title_close))
            }
        }
    }


    override fun onStart() {
        super.onStart()
        if (mWaitingVerifyResult) return
        if (mShouldVerifySMSCodeState == STATE_PWD_ERROR_TOO_MUCH) {
            setPwdInvalid()
        } else if (mShouldVerifySMSCodeState == STATE_PWD_ERROR_VERIFY) {
            forgetPwd()
        }
    }

    override fun initEventAndData() {
        mNumberScreenPwdFragment = AlbumNumPwdFragment()
        mNumberScreenPwdFragment.let {
            FragmentUtils.add(supportFragmentManager, it, R.id.fl_content, false, false)
        }
    }

    override fun setPwdSuccess() {
        Mloger . d ("setPwdSuccess")
        // Only set and change modes show a toast; every mode then goes through killMe.
        when (mCurType) {
            TYPE_PWD_SET -> {
                ToastUtil.showShort(R.string.album_setting_success)
            }
            TYPE_PWD_CHANGE -> {
                ToastUtil.showShort(R.string.album_change_success)
            }
        }
        killMe()
    }

    override fun curPwdType(): Int = mCurType

    override fun forgetPwd() {
        LogUtil.d("forgetPwd")
        // Album state becomes 20 before verification starts.
        ScreenPwdUtils.albumPwdState = 20
        mWaitingVerifyResult = true
        startActivityForResult<AlbumVerifyActivity>(REQUEST_VERIFY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // RESULT_OK turns the password off and reopens this activity in set mode so a new one can
        // be chosen. A cancel only acts when the SMS state is 30: enter mode with neither the
        // album nor the settings activity open just finishes, and otherwise goToMain is called
        // with 2.
        if (REQUEST_VERIFY == requestCode) {
            mWaitingVerifyResult = false
            if (resultCode == Activity.RESULT_OK) {
                EncryptAlbumUtils.setPwdEnable(false)
                startActivity<AlbumPwdActivity>(
                    "extraType" to TYPE_PWD_SET
                )
            } else if (resultCode == Activity.RESULT_CANCELED) {
                //忘记密码验证取消，回到主页
                if (mShouldVerifySMSCodeState == STATE_PWD_ERROR_VERIFY) {
                    if (mCurType == TYPE_PWD_ENTER && AppManager.getInstance()
                            .findActivity(EncryptedAlbumActivity::class.java) == null && AppManager.getInstance().findActivity(
                            AlbumSettingActivity::class.java) == null
                    ) {
                        finish()
                    } else {
                        AroUtils.goMainActivity(2)
                    }

                }
            }
        }
    }

    /**
     * Re-runs the title setup and the fragment's init steps so the reused fragment follows the new
     * intent's mode.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        LogUtil.d("================ ${intent?.getExtraType()}")
        initTitleBar(intent)
        mNumberScreenPwdFragment.initUI()
        mNumberScreenPwdFragment.initViewClick()
        mNumberScreenPwdFragment.initEventAndData()
    }

    /**
     * 密码失效
     */
    override fun setPwdInvalid() {
        // The dialog cannot be dismissed from outside. Confirm sets state 30, launches
        // verification, and then asks the presenter to verify the SMS code.
        ConfirmDialog().setTitle(getString(R.string.album_pwd_invalid))
            .setConfirm(getString(R.string.txt_next))
            .setConfirmListener {
                mShouldVerifySMSCodeState = STATE_PWD_ERROR_VERIFY
                forgetPwd()
                presenter.goVerifySMSCode()
            }
            .setOutCancel(false)
            .show(mActivity)
    }

    override fun useGesturePwd() {
    }

    override fun useNumberPwd() {
    }

    private fun cancelPwd() {
        EncryptAlbumUtils.cancelPwd()
    }

    override fun isPwdVerified(): Boolean = mHasVerified

    /**
     * Success resets the try count to 0. Enter mode opens the album unless one already exists and
     * then finishes, close mode removes the password and leaves through killMe, and set and change
     * modes do nothing here.
     */
    override fun setPwdVerified(verified: Boolean) {
        mHasVerified = verified
        if (verified) {
            EncryptAlbumUtils.setPwdTryCount(0)
            when (mCurType) {
                TYPE_PWD_ENTER -> {
                    if (AppManager.getInstance()
                            .findActivity(EncryptedAlbumActivity::class.java) == null
                    ) {
                        startActivity<EncryptedAlbumActivity>()
                    }
                    finish()
                }
                TYPE_PWD_CLOSE -> {
                    LogUtil.d("closeAlbumPwdSuccess")
                    cancelPwd()
                    killMe()
                }
            }
        }
    }

    /**
     * Back skips the default handling and routes through killMe.
     */
    override fun onBackPressed() {
        killMe()
    }

    /**
     * If neither the settings nor the album activity is open, set mode opens the album when a
     * password is enabled and otherwise finishes. If either is open, enter mode calls goToMain
     * with 3. In every branch, finish runs 50 ms later through fl_content; for example, set mode
     * with a password enabled starts the album and closes 50 ms after.
     */
    private fun killMe() {
        if (AppManager.getInstance().findActivity(AlbumSettingActivity::class.java) == null && AppManager.getInstance().findActivity(
                EncryptedAlbumActivity::class.java) == null
        ) {
            if (mCurType == TYPE_PWD_SET) {
                if (EncryptAlbumUtils.isAlbumPwdEnable()) {
                    startActivity<EncryptedAlbumActivity>()
                } else {
                    finish()
                }
            }
        } else {
            if (mCurType == TYPE_PWD_ENTER) {
                if (AppManager.getInstance().findActivity(EncryptedAlbumActivity::class.java) != null || AppManager.getInstance().findActivity(
                        AlbumSettingActivity::class.java) != null
                ) {
                    AroUtils.goMainActivity(3)
                }
            }
        }

        fl_content.postDelayed({
                                   finish()
                               }, 50)
    }
}
