/*
 * Settings screen that opens a sub-screen for most rows, saves one switch to preferences, clears
 * the image caches and runs logout. A second presenter, PersonalPresenter, is attached in initUI
 * and handed the main presenter's mCompositeSubscription. Logout starts in outLogin, which shows a
 * progress dialog, sends the IM logout inside a SassConfigHelper callback and arms a 15-second
 * timeout. It ends when an EventOutLogin event reaches onMessageEvent, which tears down the
 * session and returns to login. The EventBus subscription exists only between onStart and onStop,
 * so the event is received only while the screen is started.
 */
package com.jallalia.module.setting.ui


import com.alibaba.android.arouter.facade.annotation.Route
import com.galrania.mutiimgloader.util.BitmapLoader
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.arouter.TeenagerSettingArgKeys
import com.jallalia.lib.arouter.provider.ILogOut
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.bean.EventOutLogin
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.rxjava.RxTimer
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.push.PushApp
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.SassConfigHelper
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.SecondConfirmDialog
import com.jallalia.module.setting.R
import com.jallalia.module.setting.bean.BeanWXBind
import com.jallalia.module.setting.bean.Cons
import com.jallalia.module.setting.presenter.BindWcContract
import com.jallalia.module.setting.presenter.BindWcPresenter
import com.jallalia.module.setting.presenter.PersonalContract
import com.jallalia.module.setting.presenter.PersonalPresenter
import com.jallalia.module.setting.ui.journal.UploadErrorJournalActivity
import com.jallalia.module.setting.ui.notice.NoticeSetActivity
import com.jallalia.module.setting.ui.safe.SafeActivityV2
import com.jallalia.module.setting.ui.version.VersionListActivity
import com.jallalia.module.setting.utils.VersionUtils
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.NetworkUtil
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.ToastUtil
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_setting.*
import kotlinx.coroutines.delay
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

@RequiresPresenter(BindWcPresenter::class)
@Route(path = "/setting/setting")
class SettingActivity : BaseMVPActivity<BindWcPresenter>(), BindWcContract.View, PersonalContract.View {

    /**
     * Logout timeout. It is non-null only while a logout is pending, and outLogin checks for null,
     * so repeated taps never arm a second timer.
     */
    private var mRxTimer: RxTimer? = null
    /**
     * Assigned in initUI. It takes the main presenter's mCompositeSubscription instead of keeping
     * a separate one.
     */
    private lateinit var mPersonalPresenter: PersonalPresenter
    /**
     * Read in initEventAndData. After clearing, the toast shows this older value before it is read
     * again.
     */
    var cacheSize: String? = null

    override fun initUI() {
        mPersonalPresenter = PersonalPresenter()
        mPersonalPresenter.mCompositeSubscription = presenter.mCompositeSubscription
        mPersonalPresenter.attachView(this)
        // On the Google channel the version row is hidden. Otherwise its red badge follows a saved
        // flag that defaults to false when never stored.
        if (AppUtils.isGoogleChannel()){
            item_version.gone()
        }else{
            item_version.visible()
            item_version.setRedBadge(SPUtils.get(Cons.VERSION,Cons.VERSION_SETTING,false))
        }

        // The switch defaults to on when the "sh_gx" key has never been saved.
        sh_gx.setChecked(SPUtils.get("sh_gx",true))
    }

    override fun renderBindWXSuss(msg: BeanWXBind) {
    }

    override fun renderUnBindWXSuss() {
    }

    /**
     * Of the bind and unbind callbacks, only this failure path does anything: it closes the
     * progress dialog and shows the server message.
     */
    override fun renderUnBindWXFail(code: Int, msg: String) {
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showLong(msg)
    }

    override fun initViewClick() {
        sh_gx.setOnClickListener {
            // Saves the state the switch reports when clicked, under the same key that initUI
            // reads back.
            SPUtils.put("sh_gx", sh_gx.isChecked())
        }

//         退出登录
        bt_logout.setOnClickListener {
            ConfirmCancelDialog()
                .setTitle(getString(R.string.setting_want_logout))
                .setConfirmListener {
                    outLogin()
                }
                .show(mActivity)
        }
        item_about.setOnClickListener {

        }
        item_universal.setOnClickListener {
            startActivity<UniversalActivity>()
        }
        item_notice.setOnClickListener {//消息通知与提醒
            startActivity<NoticeSetActivity>()
        }
        item_privacy.setOnClickListener {//隐私设置
            startActivity<PrivacySetActivity>()
        }
        item_version.setOnClickListener {
            // Clearing the badge and saving false keeps it cleared the next time initUI runs.
            item_version.setRedBadge(false)
            SPUtils.put(Cons.VERSION,Cons.VERSION_SETTING,false)
            VersionUtils.getInstance().checkVersion(mActivity, isShow = true)
        }
        item_teenager.setOnDebouncedClickListener {//青少年模式
            AroUtils.goTeenagerSetting(TeenagerSettingArgKeys.Type.Setting)
        }
        item_version_list.setOnClickListener {
            startActivity<VersionListActivity>()
        }
        item_safe.setOnClickListener {//安全中心
            startActivity<SafeActivityV2>()
        }
        item_journal.setOnClickListener {
            startActivity<UploadErrorJournalActivity>()
        }
        item_login_device.setOnClickListener {//登录设备
            startActivity<LoginDeviceActivity>()
        }
        item_cache.setOnClickListener {//清除缓存
            SecondConfirmDialog()
                    .setTitle(getString(R.string.setting_want_clear_cache))
                    .setConfirm(getString(R.string.setting_confrim))
                    .setConfirmListener {
                        // Both caches are cleared on a plain background thread. The toast and the
                        // size refresh are posted back through item_cache so they run on the UI
                        // thread.
                        thread {
                            ImageLoader.clearDiskCache(applicationContext)
                            BitmapLoader.getInstance(this).delete()
                            item_cache.post {
                                // The toast reports the size measured before clearing. For
                                // example, if cacheSize was "12MB", the toast says 12MB was
                                // released, and only then is the new size read.
                                ToastUtil.showShort(getString(R.string.setting_release_cache_with, cacheSize))
                                cacheSize = ImageLoader.getCacheSize(applicationContext)
                            }
                        }
                    }
                    .show(mActivity)
        }
        item_network_diagnosis.setOnClickListener {//网络诊断
            startActivity<PingActivity>()
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop. A logout event sent while the screen is stopped is
        // not delivered here.
        EventBusUtils.register(this)
    }

    override fun initEventAndData() {
        cacheSize = ImageLoader.getCacheSize(applicationContext)
        item_version.setValue(getString(R.string.setting_current_version_with, AppUtils.getAppVersionName()))
    }

    override fun getContentViewId(): Int = R.layout.activity_setting

    fun outLogin() {
        // Without a network this returns before any dialog, IM call or timer is started.
        if (!NetworkUtil.networkAvailableHint()) return
        ProgressDialog.getInstance()
            .setContent(getString(R.string.setting_logout_ing))
            .show(mActivity)
        // The IM logout message and the offline-time cache reset run only inside this callback.
        // Both services are nullable and are skipped when absent.
        SassConfigHelper.getVersionStatus {
            //发送通知服反注册
            val service: ILogOut? = AroProviderUtils.getInstance().getIMOutLogin()
            service?.sendOutLoginMsg()
            AroProviderUtils.getInstance().getIMCache()?.clearImOfflineTimeCache()
        }
        // If no EventOutLogin arrives within 15000 ms, the timer cancels and clears itself, closes
        // the dialog and asks the user to retry. A later outLogin can then arm a new one.
        if (mRxTimer == null) {
            mRxTimer = RxTimer()
            mRxTimer!!.timer(15000L) {
                mRxTimer?.cancel()
                mRxTimer = null
                ProgressDialog.getInstance().dismiss()
                ToastUtil.showLong(getString(R.string.setting_net_error_retry))
            }
        }
    }

    /** 退出登录 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventOutLogin) {
        // Cancelling the timer here stops the timeout toast from appearing after a logout that
        // succeeded.
        ProgressDialog.getInstance().dismiss()
        mRxTimer?.cancel()
        mRxTimer = null
        //解绑推送
        PushApp.getInstance().unregisterPush()
        //清除用户信息 并跳转登录页面
        UserInfoUtils.getInstance().outLogin()
        // The login page is opened first, so it exists when the other activities are finished.
        AroUtils.goLoginActivity()

        // 延迟后关闭登录页以外的所有页面
        mLaunch(mMain){
            // After a 300 ms wait on the main dispatcher, every activity except LoginActivity is
            // finished. Class.forName throws ClassNotFoundException if that name is not on the
            // classpath.
            delay(300)
            AppManager.getInstance().finishOthersActivitys(Class.forName("com.jallalia.module.login.ui.login.LoginActivity"))
        }
    }

    override fun renderUserSuss() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending logout timeout so its callback cannot touch this activity after it
        // is destroyed.
        mRxTimer?.cancel()
        mRxTimer = null
    }

    override fun renderUserFail(s: String) {
    }

    override fun onStop() {
        super.onStop()
        EventBusUtils.unregister(this)
    }
}
