/*
 * Hosts every login and registration screen of the module as a fragment in one container and
 * switches between them by the integer screen ids in the companion object. onChangeFragment is the
 * single switch point. It drops all fragments except the phone, password and second-password ones
 * through clearFragment, then finds or creates the target through initFragment. It then hands
 * values over as arguments or through setDate, hides the rest and records the id in fragmentStack,
 * which back moves pop. Start-up reads the type, url and status extras to pick the first screen,
 * and onNewIntent re-reads them to handle the 7777 and 6666 status values. One-click login
 * callbacks, LoginWxEvent messages from EventBus and switchAccount all route through
 * onChangeFragment.
 */
package com.jallalia.module.login.ui.login


import com.alibaba.android.arouter.facade.annotation.Route
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraUrl
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.utlis.cache.CacheHelper
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.JsonUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.SassConfigHelper
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.WXUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.login.R
import com.jallalia.module.setting.bean.BeanCountry
import com.jallalia.module.setting.http.CountryApi
import com.jallalia.oneclicklogin.OneClickLoginUtil
import com.jallalia.oneclicklogin.bean.LoginWxEvent
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.delay
import me.jessyan.autosize.internal.CancelAdapt
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registered with ARouter at the path /login/main so other modules can open it by path.
 * CancelAdapt is the AndroidAutoSize marker interface that leaves this activity out of that
 * library's density adaptation.
 */
@Route(path = "/login/main")
class LoginActivity : BaseActivity(), CancelAdapt {


    /**
     * Screen ids understood by onChangeFragment and initFragment. The same values are stored in
     * mIndex and fragmentStack and can arrive as the intent's type extra. Every id from 0 to 20
     * except 2 has its own branch in initFragment. Any other value falls to the default and shows
     * the LoginPhoneFragment used by LOGIN_SMS.
     */
    companion object {
        /**
         * Target of switchAccount and of the back move in onBackPressed. Its fragment is one of
         * three that clearFragment keeps instead of removing.
         */
        const val LOGIN_SMS = 0
        /**
         * Like LOGIN_SMS, its fragment survives clearFragment and receives keyboard, setSwitch and
         * setPhone calls from this activity.
         */
        const val LOGIN_PWD = 1

        /**
         * initFragment has no branch for 2, so a switch to it shows the LOGIN_SMS fragment.
         */
        @Deprecated("已经不需要了，微信登录也被合并了")
        const val LOGIN_WX = 2
        /**
         * Shown by LoginAccountCodeFragment under the literal tag "LoginCodeFragment2". One-click
         * login picks it when haveLogin is true, and onNewIntent replaces it with LOGIN_SMS after
         * status 6666.
         */
        const val LOGIN_CODE = 3
        /**
         * Second-password screen. Its fragment is kept across switches and gets keyboard
         * visibility from the action bar listener.
         */
        const val LOGIN_SECOND = 4
        /**
         * First screen when the intent has no Int type extra, and the screen a back move lands on
         * once fragmentStack is empty.
         */
        const val LOGIN_VERIFY_SERVER_ID = 5
        const val LOGIN_ACCOUNT = 6
        const val LOGIN_ACCOUNT_REGISTER = 7
        const val LOGIN_INVITE_CODE = 8

        /**
         * 一键登录后跳转的界面
         */
        const val LOGIN_BUTTON_LIST = 9
        const val REGISTER_BUTTON_LIST = 10

        /**
         * 新的手机号登录
         */
        const val LOGIN_PHONE_NEW = 11

        /**
         * 新的手机号验证码登录
         */
        const val LOGIN_PHONE_CODE_NEW = 12

        /**
         * 新的账号密码登录
         */
        const val LOGIN_ACCOUNT_NEW = 13

        /**
         * 邮箱登录
         */
        const val LOGIN_MAIL = 14
        const val LOGIN_MAIL_CODE = 15

        /**
         * 注册
         */
        const val REGISTER_PHONE_NEW = 16
        const val REGISTER_PHONE_CODE_NEW = 17
        const val REGISTER_ACCOUNT_NEW = 18
        const val REGISTER_MAIL = 19
        const val REGISTER_MAIL_CODE = 20
    }

    /**
     * initFragment adds every screen to R.id.fragment_container and initViewClick looks up
     * R.id.cusActionBar, both within this content view.
     */
    override fun getContentViewId() = R.layout.activity_login
    /**
     * Set only by switchAccount. onNewIntent forwards an unfrozen phone to the phone and password
     * fragments only while it is true.
     */
    var isSwitchAccount = false
    /**
     * Kotlin already generates a JVM getter named isSwitchAccount() for the property above, so
     * this function takes another JVM name to avoid a clashing signature.
     */
    @JvmName("obtainIsSwitchAccount") fun isSwitchAccount() = isSwitchAccount
    /**
     * True only when the last onNewIntent carried status 6666. Any new intent with another status
     * sets it back to false.
     */
    var isUnfreezeSuccess = false
    /**
     * Same JVM clash as above: the property's generated getter is already named
     * isUnfreezeSuccess(), so this function is renamed.
     */
    @JvmName("obtainIsUnfreezeSuccess") fun isUnfreezeSuccess() = isUnfreezeSuccess
    /**
     * The generated getter is renamed to unfreezePhone() so that getUnfreezePhone() below does not
     * clash with it. The value is set in onNewIntent from the value extra after status 6666.
     */
    @get:JvmName("unfreezePhone")
    var unfreezePhone: String? = null
    fun getUnfreezePhone() = unfreezePhone
    /**
     * Renamed for the same reason, so getMUrl() can exist. Holds the url extra from initUI or the
     * last onNewIntent, or null when that extra is missing or not a String.
     */
    @get:JvmName("mUrl")
    var mUrl: String? = null
    fun getMUrl() = mUrl
    /**
     * Status extra as read in initUI and onNewIntent. It is null when the extra is absent or not
     * an Int, and showFreezeDialog compares it with 7777.
     */
    var mStatus //状态
            : Int? = null
    /**
     * Id of the screen now shown, which on a back move comes from fragmentStack rather than the
     * requested index. onBackPressed reads it to choose between going back and exiting.
     */
    private var mIndex = -1
    /**
     * Each fragment field caches the fragment for one screen id. initFragment fills it from a tag
     * lookup or a new instance, and clearFragment resets all but the phone, password and
     * second-password ones to null on every switch.
     */
    private var mLoginPhoneFragment //短信登录
            : LoginPhoneFragment? = null
    private var mLoginPhoneCodeFragment //短信相关
            : LoginPhoneCodeFragment? = null
    private var mLoginMailFragment //邮箱登录
            : LoginMailFragment? = null
    private var mLoginMailCodeFragment //邮箱验证码相关
            : LoginMailCodeFragment? = null
    private var mLoginPwdFragment //密码登录
            : LoginPwdFragment? = null
    /**
     * Registered under the literal tag "LoginCodeFragment2" rather than its class name, both in
     * initFragment and in clearFragment.
     */
    private var mLoginCodeFragment2 //微信登录-密码登录之后验证
            : LoginAccountCodeFragment? = null
    private var mLoginSecondPwdFragment //二级密码
            : LoginSecondPwdFragment? = null
    private var mLoginInviteCodeFragment //邀请码
            : LoginInviteCodeFragment? = null
    private var mLoginVerifyServerIdFragment //验证新服务器的密码
            : LoginVerifyServerIdFragment? = null
    private var mLoginAccountFragment //账号登录
            : LoginAccountFragment? = null
    private var mLoginAccountRegisterFragment //账号注册
            : LoginAccountRegisterFragment? = null
    private var mLoginButtonListFragment //一键登录后跳转的界面
            : LoginButtonListFragment? = null
    private var mLoginPhoneNewFragment //新的手机号登录
            : LoginPhoneNewFragment? = null
    private var mLoginAccountNewFragment //新的账号密码
            : LoginAccountNewFragment? = null

    private var mRegisterButtonListFragment //注册的按钮
            : RegisterButtonListFragment? = null
    private var mRegisterPhoneNewFragment //新的手机号注册
            : RegisterPhoneNewFragment? = null
    private var mRegisterPhoneCodeFragment //新的手机号验证码注册
            : RegisterPhoneCodeFragment? = null
    private var mRegisterMailFragment //新的邮箱注册
            : RegisterMailFragment? = null
    private var mRegisterMailCodeFragment //新的邮箱验证码注册
            : RegisterMailCodeFragment? = null
    private var mRegisterAccountNewFragment //新的账号注册
            : RegisterAccountFragment? = null


    /**
     * Created on the first onePass. Each later quickLogin reuses this instance and sets a new
     * callback on it.
     */
    private val oneClickLoginUtil by lazy { OneClickLoginUtil() }
    var wxUtils: WXUtils? = null
    /**
     * Requested screen ids, newest first, so index 0 is the current screen. Forward switches
     * insert at 0 and back moves remove from 0.
     */
    private val fragmentStack = mutableListOf<Int>()
    /**
     * Single error dialog built on the first showErroDialog call. Later calls only change its
     * title.
     */
    private var mErroDialog: ConfirmDialog? = null
    override fun initEventAndData() {}
    /**
     * EventBus is registered here and unregistered in onDestroy. mStatus is read before
     * showFreezeDialog checks it, and the first screen is chosen last.
     */
    override fun initUI() {
        Mloger.e("----------phone==" + UserInfoUtils.getInstance().lastPhone + "----" + UserInfoUtils.getInstance().secondPhone)
        EventBusUtils.register(this)
        // as? turns a missing or non-String extra into null instead of throwing.
        mUrl = intent.getExtraUrl() as? String
        mStatus = intent.getExtraStatus() as? Int
        showFreezeDialog()
        initTypeFragment()
    }

    /**
     * The action bar reports keyboard visibility. Only the three fragments that clearFragment
     * keeps receive it, and each call is skipped while its field is null.
     */
    override fun initViewClick() {
        findViewById<CusActionBar>(R.id.cusActionBar).setOnKeyboardListener { isShow: Boolean, _: Int ->
            mLoginSecondPwdFragment?.keyboard(isShow)
            mLoginPhoneFragment?.keyboard(isShow)
            mLoginPwdFragment?.keyboard(isShow)
        }
    }

    private fun initTypeFragment() {
        // Without an Int type extra the first screen is LOGIN_VERIFY_SERVER_ID. For example, an
        // extra of 11 opens LOGIN_PHONE_NEW, while 2 opens the LOGIN_SMS fragment through
        // initFragment's default.
        onChangeFragment(intent.getExtraType() as? Int ?: LOGIN_VERIFY_SERVER_ID)
    }

    private fun showFreezeDialog() {
        // Only status 7777 opens the dialog; null or any other value shows nothing. The method
        // runs from initUI and again from onNewIntent, so every such intent builds and shows a new
        // ConfirmDialog.
        if (mStatus == 7777) { //账号冻结
                ConfirmDialog().setTitle(getString(R.string.login_relogin_please))
                    .setContent(getString(R.string.login_relogin_please_tip)).show(mActivity)
        }
    }

    /**
     * setSwitch runs after onChangeFragment, so the LOGIN_SMS fragment field is filled by then.
     * mLoginPwdFragment stays null, and gets no call, if the password screen was never shown.
     */
    fun switchAccount() {
        isSwitchAccount = true
        onChangeFragment(LOGIN_SMS)
        mLoginPhoneFragment?.setSwitch()
        mLoginPwdFragment?.setSwitch()
    }

    /**
     * 一键/验证码登录
     */
    fun quickLogin() {
        // The screen switch happens later, from one of the callbacks set in onePass, not from this
        // call.
        onePass()

    }


    /**
     * 一键登录
     */
    private fun onePass() {
        // Each branch below ends in onChangeFragment or does nothing, and onChangeFragment ignores
        // a request for the screen already shown.
        oneClickLoginUtil.setCallback(object : OneClickLoginUtil.Callback {
            override fun preFetch(success: Boolean) { //提前取号后会立即执行方法
                // A successful prefetch delays the switch to LOGIN_BUTTON_LIST by 1000 ms. A
                // failed one switches at once. Both outcomes show the same screen.
                mLaunchJob(mMain) {
                    if (success) {
                        delay(1000L)
                    }
                    onChangeFragment(LOGIN_BUTTON_LIST)
                }
            }

            // A user with a previous login (haveLogin) goes to LOGIN_CODE, and anyone else goes to
            // LOGIN_BUTTON_LIST.
            override fun onFail() {
                if (UserInfoUtils.getInstance().haveLogin) {
                    onChangeFragment(LOGIN_CODE)
                } else {
                    onChangeFragment(LOGIN_BUTTON_LIST)
                }
            }

            override fun onSuccess(token: String, accessCode: String) {
                // Same split as onFail, but the switch is skipped when that screen's fragment
                // field is already set, so a screen already reached through preFetch is not
                // entered again.
                if (UserInfoUtils.getInstance().haveLogin) { //之前已经登录过了
                    if (mLoginCodeFragment2 == null) {
                        onChangeFragment(LOGIN_CODE)
                    }
                } else {
                    if (mLoginButtonListFragment == null) {
                        onChangeFragment(LOGIN_BUTTON_LIST) //去按钮列表
                    }
                }
            }
        })
        ProgressDialog.getInstance().show(mActivity)
        // Starts the number prefetch. preFetch, onFail and onSuccess above report its outcome, so
        // the callback must be set before this call.
        oneClickLoginUtil.getPreMobileNumber()
    }

    /**
     * Removes every screen fragment except the LOGIN_SMS, LOGIN_PWD and LOGIN_SECOND ones, which
     * are kept and hidden by onChangeFragment instead. A fragment is removed only if its field is
     * set, and the field is set to null in any case. Pending transactions run first, so a fragment
     * whose add is still queued is found by its tag and removed too.
     */
    private fun clearFragment() { //清空所有fragment
        supportFragmentManager.executePendingTransactions()
        // All removals go into one transaction committed at the end. It is separate from the
        // transaction onChangeFragment began before calling here, and it is committed ahead of
        // that one.
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        if (mLoginVerifyServerIdFragment != null) {
            val fragment =
                supportFragmentManager.findFragmentByTag(LoginVerifyServerIdFragment::class.java.simpleName)
            fragment?.let<Fragment, Unit> { fragmentTransaction.remove(it) }
            mLoginVerifyServerIdFragment = null
        }
        if (mLoginAccountFragment != null) {
            val fragment =
                supportFragmentManager.findFragmentByTag(LoginAccountFragment::class.java.simpleName)
            fragment?.let<Fragment, Unit> { fragmentTransaction.remove(it) }
            mLoginAccountFragment = null
        }
        if (mLoginAccountRegisterFragment != null) {
            val fragment =
                supportFragmentManager.findFragmentByTag(LoginAccountRegisterFragment::class.java.simpleName)
            fragment?.let<Fragment, Unit> { fragmentTransaction.remove(it) }
            mLoginAccountRegisterFragment = null
        }
        // This literal tag must match the one initFragment uses for LOGIN_CODE, or the fragment
        // would not be found and removed.
        if (mLoginCodeFragment2 != null) {
            val fragment =
                supportFragmentManager.findFragmentByTag("LoginCodeFragment2")
            fragment?.let<Fragment, Unit> { fragmentTransaction.remove(it) }
            mLoginCodeFragment2 = null
        }
        if (mLoginInviteCodeFragment != null) {
            val fragment =
                supportFragmentManager.findFragmentByTag(LoginInviteCodeFragment::class.java.simpleName)
            fragment?.let<Fragment, Unit> { fragmentTransaction.remove(it) }
            mLoginInviteCodeFragment = null
        }
        if (mLoginButtonListFragment != null) {
            val fragment =
                supportFragmentManager.findFragmentByTag(LoginButtonListFragment::class.java.simpleName)
            fragment?.let<Fragment, Unit> { fragmentTransaction.remove(it) }
            mLoginButtonListFragment = null
        }
        if (mRegisterButtonListFragment != null) {
            val fragment =
                supportFragmentManager.findFragmentByTag(RegisterButtonListFragment::class.java.simpleName)
            fragment?.let<Fragment, Unit> { fragmentTransaction.remove(it) }
            mRegisterButtonListFragment = null
        }
        if (mLoginPhoneNewFragment != null) {
            val fragment =
                supportFragmentManager.findFragmentByTag(LoginPhoneNewFragment::class.java.simpleName)
            fragment?.let<Fragment, Unit> { fragmentTransaction.remove(it) }
            mLoginPhoneNewFragment = null
        }
        if (mLoginPhoneCodeFragment != null) {
            val fragment =
                supportFragmentManager.findFragmentByTag(LoginPhoneCodeFragment::class.java.simpleName)
            fragment?.let<Fragment, Unit> { fragmentTransaction.remove(it) }
            mLoginPhoneCodeFragment = null
        }
        if (mLoginAccountNewFragment != null) {
            val fragment =
                supportFragmentManager.findFragmentByTag(LoginAccountNewFragment::class.java.simpleName)
            fragment?.let<Fragment, Unit> { fragmentTransaction.remove(it) }
            mLoginAccountNewFragment = null
        }
        if (mLoginMailFragment != null) {
            val fragment = supportFragmentManager.findFragmentByTag(LoginMailFragment::class.java.simpleName)
            fragment?.let<Fragment, Unit> { fragmentTransaction.remove(it) }
            mLoginMailFragment = null
        }
        if (mLoginMailCodeFragment != null) {
            val fragment = supportFragmentManager.findFragmentByTag(LoginMailCodeFragment::class.java.simpleName)
            fragment?.let<Fragment, Unit> { fragmentTransaction.remove(it) }
            mLoginMailCodeFragment = null
        }
        if (mRegisterPhoneNewFragment != null) {
            val fragment =
                supportFragmentManager.findFragmentByTag(RegisterPhoneNewFragment::class.java.simpleName)
            fragment?.let<Fragment, Unit> { fragmentTransaction.remove(it) }
            mRegisterPhoneNewFragment = null
        }
        if (mRegisterPhoneCodeFragment != null) {
            val fragment =
                supportFragmentManager.findFragmentByTag(RegisterPhoneCodeFragment::class.java.simpleName)
            fragment?.let<Fragment, Unit> { fragmentTransaction.remove(it) }
            mRegisterPhoneCodeFragment = null
        }
        if (mRegisterAccountNewFragment != null) {
            val fragment =
                supportFragmentManager.findFragmentByTag(RegisterAccountFragment::class.java.simpleName)
            fragment?.let<Fragment, Unit> { fragmentTransaction.remove(it) }
            mRegisterAccountNewFragment = null
        }
        if (mRegisterMailFragment != null) {
            val fragment = supportFragmentManager.findFragmentByTag(RegisterMailFragment::class.java.simpleName)
            fragment?.let<Fragment, Unit> { fragmentTransaction.remove(it) }
            mRegisterMailFragment = null
        }
        if (mRegisterMailCodeFragment != null) {
            val fragment = supportFragmentManager.findFragmentByTag(RegisterMailCodeFragment::class.java.simpleName)
            fragment?.let<Fragment, Unit> { fragmentTransaction.remove(it) }
            mRegisterMailCodeFragment = null
        }
        // commitAllowingStateLoss does not throw after onSaveInstanceState the way commit() does,
        // but removals committed then may be lost when the activity is restored.
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Switches the container to one screen. phone, regionId, verificationCode, type and limit are
     * handed to the target fragment, and isBack takes the target from fragmentStack and plays the
     * backward animation.
     */
    fun onChangeFragment(
        index: Int,
        phone: String? = null,
        regionId: String? = null,
        verificationCode: String? = null,
        type: Int? = null,
        limit: Int? = null,
        isBack: Boolean = false
    ) {
        // mIndex starts at -1, so the first call always goes through. The check compares the
        // requested index, and back moves skip it.
        if (!isBack && mIndex == index) {
            return
        }
        // When isBack is set but the stack is already empty, the block below is skipped and index
        // itself is shown, as with the LOGIN_SMS passed by onBackPressed.
        var targetFragment = index
        // With isBack, the screen shown comes from fragmentStack, not from index: the top entry is
        // dropped and the new top is shown, or LOGIN_VERIFY_SERVER_ID once the stack is empty.
        // Example: the stack [12, 11, 5] becomes [11, 5] and screen 11 is shown. The index passed
        // in is then not used.
        if (isBack && fragmentStack.isNotEmpty()) {
            fragmentStack.removeAt(0)
            if (fragmentStack.isNotEmpty()) {
                targetFragment = fragmentStack.first()
            } else {
                targetFragment = LOGIN_VERIFY_SERVER_ID
            }
        }

        Mloger.e("onChangeFragment---->phone==$phone---->limit==$limit")
        // This transaction is begun before clearFragment, but clearFragment commits its own
        // transaction first, so its removals are queued ahead of these operations.
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        clearFragment()
        // For a new fragment, initFragment only queues an add on this transaction. Nothing is
        // attached until the commit below.
        val targetShowFragment = initFragment(targetFragment, fragmentTransaction)
        // Custom animations apply to operations queued after this call, so they cover the hide and
        // show steps below.
        resetFragmentAnimater(fragmentTransaction, isBack)
        Mloger.e("-----------isAdded==>" + targetShowFragment.isAdded)
        // A fragment not yet added and without saved state takes the values as arguments, while
        // any other fragment gets them through setDate. Example: coming from screen 11 with phone
        // " 12345 " and regionId "86", a new fragment gets extraValue "12345", extraData "86" and
        // extraId 11.
        if (!targetShowFragment.isAdded && !targetShowFragment.isStateSaved) {
            val bundle = Bundle()
            if (phone != null) {
                bundle.putString("extraValue", phone.trim())
            }
            if (regionId != null) {
                bundle.putString("extraData", regionId)
            }
            if (type != null) {
                bundle.putInt("extraType", type)
            }
            if (limit != null) {
                bundle.putInt("extraStatus", limit)
            }
            if (verificationCode != null) {
                bundle.putString("extraUrl", verificationCode)
            }
            // extraId carries the previous screen id, because mIndex is updated only further down.
            bundle.putInt("extraId", mIndex)
            // Arguments are attached only if phone, regionId, type or limit is set, or the
            // previous id is above 0. For example, the first switch (mIndex -1), or a switch from
            // LOGIN_SMS (0) with no values, leaves the fragment without these arguments.
            if (phone != null || regionId != null || type != null || limit != null || mIndex > 0) {
                targetShowFragment.arguments = bundle
            }
        } else {
            targetShowFragment.setDate(phone, regionId, limit, type)
        }
        // Back moves leave the stack as the block above popped it. Forward moves push the
        // requested index, so [5] becomes [11, 5] on a switch to 11.
        if (!isBack) {
            fragmentStack.add(0, index)
            Mloger.d("onChangeFragment [fragmentStack]$fragmentStack")
        }
        // Stores the id actually shown, which on a back move can differ from index.
        mIndex = targetFragment
        // Every other fragment still held in a field is hidden, so only the target is visible in
        // the shared container. This is how the phone, password and second-password fragments,
        // which clearFragment keeps, leave the screen.
        if (mLoginInviteCodeFragment != null && targetShowFragment != mLoginInviteCodeFragment) {
            fragmentTransaction.hide(mLoginInviteCodeFragment!!)
        }
        if (mLoginAccountFragment != null && targetShowFragment != mLoginAccountFragment) {
            fragmentTransaction.hide(mLoginAccountFragment!!)
        }
        if (mLoginCodeFragment2 != null && targetShowFragment != mLoginCodeFragment2) {
            fragmentTransaction.hide(mLoginCodeFragment2!!)
        }
        if (mLoginAccountRegisterFragment != null && targetShowFragment != mLoginAccountRegisterFragment) {
            fragmentTransaction.hide(mLoginAccountRegisterFragment!!)
        }
        if (mLoginPhoneFragment != null && targetShowFragment != mLoginPhoneFragment) {
            fragmentTransaction.hide(mLoginPhoneFragment!!)
        }
        if (mLoginPwdFragment != null && targetShowFragment != mLoginPwdFragment) {
            fragmentTransaction.hide(mLoginPwdFragment!!)
        }
        if (mLoginSecondPwdFragment != null && targetShowFragment != mLoginSecondPwdFragment) {
            fragmentTransaction.hide(mLoginSecondPwdFragment!!)
        }
        if (mLoginButtonListFragment != null && targetShowFragment != mLoginButtonListFragment) {
            fragmentTransaction.hide(mLoginButtonListFragment!!)
        }
        if (mRegisterButtonListFragment != null && targetShowFragment != mRegisterButtonListFragment) {
            fragmentTransaction.hide(mRegisterButtonListFragment!!)
        }
        // show also undoes an earlier hide when a kept fragment is shown again.
        fragmentTransaction.show(targetShowFragment)
        fragmentTransaction.commitAllowingStateLoss()
        // The keyboard request waits 200 ms and runs only if this activity is still on top, so it
        // does not open over an activity started in between.
        mLaunch(mMain) {
            delay(200)
            if (ActivityUtils.getTopActivity() == this@LoginActivity) {
                targetShowFragment.showKeyboard()
            }
        }
    }

    /**
     * Forward moves slide the new screen in from the right and the old one out to the left. Back
     * moves use the mirrored pair, so the returning screen enters from the left.
     */
    private fun resetFragmentAnimater(fragmentTransaction: FragmentTransaction, isBack: Boolean) {
        if (!isBack) { //前进动画效果
            fragmentTransaction.setCustomAnimations(
                R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right
            )
        } else { //后退动画效果
            fragmentTransaction.setCustomAnimations(
                R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left
            )
        }

    }

    /**
     * For the given id, returns the cached fragment if there is one. Otherwise it returns one
     * found in supportFragmentManager by its tag, as after the activity is recreated. Failing
     * both, it creates one and adds it on the given transaction, which the caller commits. Each
     * branch stores the result in its field, so the final !! holds on every path.
     */
    private fun initFragment(status: Int, fragmentTransaction: FragmentTransaction): BaseLoginFragment {
        var targetFragment: BaseLoginFragment?
        when (status) {
            LOGIN_SMS -> { //展示短信登录界面

                if (mLoginPhoneFragment == null) {
                    mLoginPhoneFragment = supportFragmentManager.findFragmentByTag(
                        LoginPhoneFragment::class.java.simpleName
                    ) as? LoginPhoneFragment
                    if (mLoginPhoneFragment == null) {
                        mLoginPhoneFragment = LoginPhoneFragment()
                        fragmentTransaction.add(
                            R.id.fragment_container,
                            mLoginPhoneFragment!!,
                            LoginPhoneFragment::class.java.simpleName
                        )
                    }
                }
                targetFragment = mLoginPhoneFragment
            }
            LOGIN_PWD -> {
                if (mLoginPwdFragment == null) {
                    mLoginPwdFragment = supportFragmentManager.findFragmentByTag(
                        LoginPwdFragment::class.java.simpleName
                    ) as? LoginPwdFragment
                    if (mLoginPwdFragment == null) {
                        mLoginPwdFragment = LoginPwdFragment()
                        fragmentTransaction.add(
                            R.id.fragment_container,
                            mLoginPwdFragment!!,
                            LoginPwdFragment::class.java.simpleName
                        )
                    }
                }
                targetFragment = mLoginPwdFragment
            }
            // The tag is the literal "LoginCodeFragment2", not the class name; clearFragment looks
            // up the same literal.
            LOGIN_CODE -> {
                if (mLoginCodeFragment2 == null) {
                    mLoginCodeFragment2 = supportFragmentManager.findFragmentByTag(
                        "LoginCodeFragment2"
                    ) as? LoginAccountCodeFragment
                    if (mLoginCodeFragment2 == null) {
                        mLoginCodeFragment2 = LoginAccountCodeFragment()
                        fragmentTransaction.add(
                            R.id.fragment_container,
                            mLoginCodeFragment2!!,
                            "LoginCodeFragment2"
                        )
                    }
                }
                targetFragment = mLoginCodeFragment2
            }
            LOGIN_SECOND -> {
                if (mLoginSecondPwdFragment == null) {
                    mLoginSecondPwdFragment = supportFragmentManager.findFragmentByTag(
                        LoginSecondPwdFragment::class.java.simpleName
                    ) as? LoginSecondPwdFragment
                    if (mLoginSecondPwdFragment == null) {
                        mLoginSecondPwdFragment = LoginSecondPwdFragment()
                        fragmentTransaction.add(
                            R.id.fragment_container,
                            mLoginSecondPwdFragment!!,
                            LoginSecondPwdFragment::class.java.simpleName
                        )
                    }
                }
                targetFragment = mLoginSecondPwdFragment
            }
            LOGIN_VERIFY_SERVER_ID -> {
                if (mLoginVerifyServerIdFragment == null) {
                    mLoginVerifyServerIdFragment = supportFragmentManager.findFragmentByTag(
                        LoginVerifyServerIdFragment::class.java.simpleName
                    ) as? LoginVerifyServerIdFragment
                    if (mLoginVerifyServerIdFragment == null) {
                        mLoginVerifyServerIdFragment = LoginVerifyServerIdFragment()
                        fragmentTransaction.add(
                            R.id.fragment_container,
                            mLoginVerifyServerIdFragment!!,
                            LoginVerifyServerIdFragment::class.java.simpleName
                        )
                    }
                }
                targetFragment = mLoginVerifyServerIdFragment
            }
            LOGIN_ACCOUNT -> {
                if (mLoginAccountFragment == null) {
                    mLoginAccountFragment = supportFragmentManager.findFragmentByTag(
                        LoginAccountFragment::class.java.simpleName
                    ) as? LoginAccountFragment
                    if (mLoginAccountFragment == null) {
                        mLoginAccountFragment = LoginAccountFragment()
                        fragmentTransaction.add(
                            R.id.fragment_container,
                            mLoginAccountFragment!!,
                            LoginAccountFragment::class.java.simpleName
                        )
                    }
                }
                targetFragment = mLoginAccountFragment
            }
            LOGIN_ACCOUNT_REGISTER -> {
                if (mLoginAccountRegisterFragment == null) {
                    mLoginAccountRegisterFragment = supportFragmentManager.findFragmentByTag(
                        LoginAccountRegisterFragment::class.java.simpleName
                    ) as? LoginAccountRegisterFragment
                    if (mLoginAccountRegisterFragment == null) {
                        mLoginAccountRegisterFragment = LoginAccountRegisterFragment()
                        fragmentTransaction.add(
                            R.id.fragment_container,
                            mLoginAccountRegisterFragment!!,
                            LoginAccountRegisterFragment::class.java.simpleName
                        )
                    }
                }
                targetFragment = mLoginAccountRegisterFragment
            }
            LOGIN_INVITE_CODE -> {
                if (mLoginInviteCodeFragment == null) {
                    mLoginInviteCodeFragment = supportFragmentManager.findFragmentByTag(
                        LoginInviteCodeFragment::class.java.simpleName
                    ) as? LoginInviteCodeFragment
                    if (mLoginInviteCodeFragment == null) {
                        mLoginInviteCodeFragment = LoginInviteCodeFragment()
                        fragmentTransaction.add(
                            R.id.fragment_container,
                            mLoginInviteCodeFragment!!,
                            LoginInviteCodeFragment::class.java.simpleName
                        )
                    }
                }
                targetFragment = mLoginInviteCodeFragment
            }
            LOGIN_BUTTON_LIST -> {
                if (mLoginButtonListFragment == null) {
                    mLoginButtonListFragment = supportFragmentManager.findFragmentByTag(
                        LoginButtonListFragment::class.java.simpleName
                    ) as? LoginButtonListFragment
                    if (mLoginButtonListFragment == null) {
                        mLoginButtonListFragment = LoginButtonListFragment()
                        fragmentTransaction.add(
                            R.id.fragment_container,
                            mLoginButtonListFragment!!,
                            LoginButtonListFragment::class.java.simpleName
                        )
                    }
                }
                targetFragment = mLoginButtonListFragment
            }

            REGISTER_BUTTON_LIST -> {
                if (mRegisterButtonListFragment == null) {
                    mRegisterButtonListFragment = supportFragmentManager.findFragmentByTag(
                        RegisterButtonListFragment::class.java.simpleName
                    ) as? RegisterButtonListFragment
                    if (mRegisterButtonListFragment == null) {
                        mRegisterButtonListFragment = RegisterButtonListFragment()
                        fragmentTransaction.add(
                            R.id.fragment_container,
                            mRegisterButtonListFragment!!,
                            RegisterButtonListFragment::class.java.simpleName
                        )
                    }
                }
                targetFragment = mRegisterButtonListFragment
            }
            LOGIN_PHONE_NEW -> {
                if (mLoginPhoneNewFragment == null) {
                    mLoginPhoneNewFragment = supportFragmentManager.findFragmentByTag(
                        LoginPhoneNewFragment::class.java.simpleName
                    ) as? LoginPhoneNewFragment
                    if (mLoginPhoneNewFragment == null) {
                        mLoginPhoneNewFragment = LoginPhoneNewFragment()
                        fragmentTransaction.add(
                            R.id.fragment_container,
                            mLoginPhoneNewFragment!!,
                            LoginPhoneNewFragment::class.java.simpleName
                        )
                    }
                }
                targetFragment = mLoginPhoneNewFragment
            }
            LOGIN_PHONE_CODE_NEW -> {
                if (mLoginPhoneCodeFragment == null) {
                    mLoginPhoneCodeFragment = supportFragmentManager.findFragmentByTag(
                        LoginPhoneCodeFragment::class.java.simpleName
                    ) as? LoginPhoneCodeFragment
                    if (mLoginPhoneCodeFragment == null) {
                        mLoginPhoneCodeFragment = LoginPhoneCodeFragment()
                        fragmentTransaction.add(
                            R.id.fragment_container,
                            mLoginPhoneCodeFragment!!,
                            LoginPhoneCodeFragment::class.java.simpleName
                        )
                    }
                }
                targetFragment = mLoginPhoneCodeFragment
            }
            LOGIN_ACCOUNT_NEW -> {
                if (mLoginAccountNewFragment == null) {
                    mLoginAccountNewFragment = supportFragmentManager.findFragmentByTag(
                        LoginAccountNewFragment::class.java.simpleName
                    ) as? LoginAccountNewFragment
                    if (mLoginAccountNewFragment == null) {
                        mLoginAccountNewFragment = LoginAccountNewFragment()
                        fragmentTransaction.add(
                            R.id.fragment_container,
                            mLoginAccountNewFragment!!,
                            LoginAccountNewFragment::class.java.simpleName
                        )
                    }
                }
                targetFragment = mLoginAccountNewFragment
            }
            LOGIN_MAIL -> {
                if (mLoginMailFragment == null) {
                    mLoginMailFragment = supportFragmentManager.findFragmentByTag(
                        LoginMailFragment::class.java.simpleName
                    ) as? LoginMailFragment
                    if (mLoginMailFragment == null) {
                        mLoginMailFragment = LoginMailFragment()
                        fragmentTransaction.add(
                            R.id.fragment_container,
                            mLoginMailFragment!!,
                            LoginMailFragment::class.java.simpleName
                        )
                    }
                }
                targetFragment = mLoginMailFragment
            }

            LOGIN_MAIL_CODE -> {
                if (mLoginMailCodeFragment == null) {
                    mLoginMailCodeFragment = supportFragmentManager.findFragmentByTag(
                        LoginMailCodeFragment::class.java.simpleName
                    ) as? LoginMailCodeFragment
                    if (mLoginMailCodeFragment == null) {
                        mLoginMailCodeFragment = LoginMailCodeFragment()
                        fragmentTransaction.add(
                            R.id.fragment_container,
                            mLoginMailCodeFragment!!,
                            LoginMailCodeFragment::class.java.simpleName
                        )
                    }
                }
                targetFragment = mLoginMailCodeFragment
            }

            REGISTER_PHONE_NEW -> {
                if (mRegisterPhoneNewFragment == null) {
                    mRegisterPhoneNewFragment = supportFragmentManager.findFragmentByTag(
                        RegisterPhoneNewFragment::class.java.simpleName
                    ) as? RegisterPhoneNewFragment
                    if (mRegisterPhoneNewFragment == null) {
                        mRegisterPhoneNewFragment = RegisterPhoneNewFragment()
                        fragmentTransaction.add(
                            R.id.fragment_container,
                            mRegisterPhoneNewFragment!!,
                            RegisterPhoneNewFragment::class.java.simpleName
                        )
                    }
                }
                targetFragment = mRegisterPhoneNewFragment
            }
            REGISTER_PHONE_CODE_NEW -> {
                if (mRegisterPhoneCodeFragment == null) {
                    mRegisterPhoneCodeFragment = supportFragmentManager.findFragmentByTag(
                        RegisterPhoneCodeFragment::class.java.simpleName
                    ) as? RegisterPhoneCodeFragment
                    if (mRegisterPhoneCodeFragment == null) {
                        mRegisterPhoneCodeFragment = RegisterPhoneCodeFragment()
                        fragmentTransaction.add(
                            R.id.fragment_container,
                            mRegisterPhoneCodeFragment!!,
                            RegisterPhoneCodeFragment::class.java.simpleName
                        )
                    }
                }
                targetFragment = mRegisterPhoneCodeFragment
            }
            REGISTER_ACCOUNT_NEW -> {
                if (mRegisterAccountNewFragment == null) {
                    mRegisterAccountNewFragment = supportFragmentManager.findFragmentByTag(
                        RegisterAccountFragment::class.java.simpleName
                    ) as? RegisterAccountFragment
                    if (mRegisterAccountNewFragment == null) {
                        mRegisterAccountNewFragment = RegisterAccountFragment()
                        fragmentTransaction.add(
                            R.id.fragment_container,
                            mRegisterAccountNewFragment!!,
                            RegisterAccountFragment::class.java.simpleName
                        )
                    }
                }
                targetFragment = mRegisterAccountNewFragment
            }
            REGISTER_MAIL -> {
                if (mRegisterMailFragment == null) {
                    mRegisterMailFragment = supportFragmentManager.findFragmentByTag(
                        RegisterMailFragment::class.java.simpleName
                    ) as? RegisterMailFragment
                    if (mRegisterMailFragment == null) {
                        mRegisterMailFragment = RegisterMailFragment()
                        fragmentTransaction.add(
                            R.id.fragment_container,
                            mRegisterMailFragment!!,
                            RegisterMailFragment::class.java.simpleName
                        )
                    }
                }
                targetFragment = mRegisterMailFragment
            }

            REGISTER_MAIL_CODE -> {
                if (mRegisterMailCodeFragment == null) {
                    mRegisterMailCodeFragment = supportFragmentManager.findFragmentByTag(
                        RegisterMailCodeFragment::class.java.simpleName
                    ) as? RegisterMailCodeFragment
                    if (mRegisterMailCodeFragment == null) {
                        mRegisterMailCodeFragment = RegisterMailCodeFragment()
                        fragmentTransaction.add(
                            R.id.fragment_container,
                            mRegisterMailCodeFragment!!,
                            RegisterMailCodeFragment::class.java.simpleName
                        )
                    }
                }
                targetFragment = mRegisterMailCodeFragment
            }

            else -> {
                // Ids without their own branch, such as 2 or anything outside 0..20, get the same
                // LoginPhoneFragment instance as LOGIN_SMS.
                if (mLoginPhoneFragment == null) {
                    mLoginPhoneFragment = supportFragmentManager.findFragmentByTag(
                        LoginPhoneFragment::class.java.simpleName
                    ) as? LoginPhoneFragment
                    if (mLoginPhoneFragment == null) {
                        mLoginPhoneFragment = LoginPhoneFragment()
                        fragmentTransaction.add(
                            R.id.fragment_container,
                            mLoginPhoneFragment!!,
                            LoginPhoneFragment::class.java.simpleName
                        )
                    }
                }
                targetFragment = mLoginPhoneFragment
            }
        }
        return targetFragment!!
    }


    /**
     * Time of the last back press that showed the exit toast, from TimeUtils.getServerMillis. 0
     * means no press is pending.
     */
    private var mLastBackTime = 0L

    /**
     * super is not called, so the back key never finishes the activity by itself. It either
     * returns to an earlier screen or exits the app on a second press.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        KeyBoardUtils.hideSoftInput(findViewById<CusActionBar>(R.id.cusActionBar))
        val isUnderReview = SassConfigHelper.isUnderReview()
        // && binds tighter than ||, so this reads PWD || CODE || (SMS && !isUnderReview). The
        // password and code screens always go back, and the SMS screen only when not under review.
        // Every other screen takes the exit path.
        val backToLastFragment =
            mIndex == LOGIN_PWD || mIndex == LOGIN_CODE || mIndex == LOGIN_SMS && !isUnderReview
        Mloger.d("onBackPressed [mIndex]$mIndex [isUnderReview]$isUnderReview [backToLastFragment]$backToLastFragment")
        if (backToLastFragment) {
            // The reset keeps an earlier toast from turning the next press into an exit.
            mLastBackTime = 0L
            // LOGIN_SMS is shown only if fragmentStack is empty. Otherwise the previous stack
            // entry is shown.
            onChangeFragment(LOGIN_SMS, isBack = true)
        } else {
            val now = TimeUtils.getServerMillis()
            // Two presses less than 2000 ms apart exit. A press at 10000 stores the time and
            // toasts, and a second press at 11500 (1500 apart) calls exitApp. A press at 12500
            // instead (2500 apart) toasts again and restarts the window.
            if (now - mLastBackTime < 2000) {
                AppUtils.exitApp()
            } else {
                mLastBackTime = now
                ToastUtil.showCenterShort("再操作一次退出")
            }
        }
    }

    /**
     * 获取国家列表
     */
    private fun getCountryList() {
        // The error callback ignores code and tip. A successful but empty list is not saved, so
        // whatever is already cached stays unchanged.
        subscribeRes(
            CountryApi.getInstance().getCountryCode(),
            { code, tip, result -> },
            { t: List<BeanCountry> ->
                if (t.isNotEmpty()) {
                    CacheHelper.getInstance().saveCountryList(JsonUtils.toJsonData(t))
                }
            })
    }


    override fun isUmengStatistics(): Boolean {
        // Answers BaseActivity's isUmengStatistics check with true for this activity.
        return true
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent leaves both mUrl and mStatus null.
        mUrl = intent?.getExtraUrl() as? String
        mStatus = intent?.getExtraStatus() as? Int
        // Any status other than 6666, or none, sets the flag to false.
        isUnfreezeSuccess = (intent?.getExtraStatus() as? Int) == 6666
        LogUtil.e("-----------------LoginActivity--onNewIntent()---isUnfreezeSuccess==$isUnfreezeSuccess----$mStatus")
        if (isUnfreezeSuccess) {//解冻成功
            // After a 6666 status the LOGIN_CODE screen is replaced by LOGIN_SMS. On any other
            // screen the current one stays.
            if (mIndex == LOGIN_CODE) {
                onChangeFragment(LOGIN_SMS)
            }
            // Unlike the as? casts above, this cast throws ClassCastException if the value extra
            // is present but not a String. A missing extra gives null.
            unfreezePhone = intent?.getExtraValue() as String?
            LogUtil.e("----------------------------onNewIntent----unfreezePhone==$unfreezePhone----isSwitchAccount==$isSwitchAccount")
            if (unfreezePhone != null) {
                // The phone reaches the phone and password fragments only during a switchAccount
                // flow. Otherwise it is just kept for getUnfreezePhone.
                if (isSwitchAccount) {
                    mLoginPhoneFragment?.setPhone(unfreezePhone!!)
                    mLoginPwdFragment?.setPhone(unfreezePhone!!)
                }
            }
        }
        // Runs with the new mStatus, so a new intent with status 7777 shows the freeze dialog
        // again.
        showFreezeDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops onMessageEvent from being delivered to a destroyed activity. The
        // lines below drop fragment references held in fields.
        EventBusUtils.unregister(this)
        mLoginCodeFragment2 = null
        mLoginPhoneFragment = null
        mLoginPwdFragment = null
        mLoginSecondPwdFragment = null
        mLoginButtonListFragment = null
        mRegisterButtonListFragment = null
        mLoginPhoneNewFragment = null
        mLoginPhoneCodeFragment = null
        mLoginAccountNewFragment = null
        mLoginMailFragment = null
        mLoginMailCodeFragment = null
    }

    fun showErroDialog(erroMsg: String) {
        // An empty message shows nothing.
        if (erroMsg.isEmpty()) {
            return
        }
        // Line breaks are removed, so "Line one\nLine two" becomes the title "Line oneLine two".
        val msg = erroMsg.replace("\n", "")
        if (mErroDialog == null) {
            // The first call builds the dialog with one confirm button and setOutCancel(false).
            // Later calls only set the title and show the same instance again.
            mErroDialog = ConfirmDialog().setTitle(msg).setConfirm(getString(R.string.txt_ok))
                .setOutCancel(false) as ConfirmDialog
        } else if (mErroDialog != null) {
            mErroDialog?.setTitle(msg)
        }
        mErroDialog?.let { it.show(this) }
    }

    /**
     * EventBus delivers this on the main thread, and only while the registration from initUI is
     * active.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginWxEvent) {
        // After a 500 ms wait, type 1 opens LOGIN_CODE and type 2 opens LOGIN_ACCOUNT. Any other
        // type changes nothing.
        mLaunchJob(mMain) {
            delay(500)
            if (event.type == 1) {
                onChangeFragment(LOGIN_CODE)
            }
            if (event.type == 2) {
                onChangeFragment(LOGIN_ACCOUNT)
            }
        }
    }
}
