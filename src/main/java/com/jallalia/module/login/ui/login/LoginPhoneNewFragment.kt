/*
 * Runs the phone-and-password login screen: it restores a remembered number and password, checks
 * both fields as the user types, and enables the login button only when the account check and the
 * password check both pass. Text changes pass through debounced coroutine flows into checkAccount,
 * which validates locally and then asks the presenter whether the number is registered, caching
 * each answer. performLogin hands the credentials to the presenter, whose render callbacks write
 * login state to the "login" preferences and navigate or finish the host activity.
 */
package com.jallalia.module.login.ui.login

import android.text.InputType

import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.RegexUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.offline.IMOfflineManager
import com.jallalia.lib.utlis.RegisterConfigManager
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.login.R
import com.jallalia.module.login.bean.BeanLogin
import com.jallalia.module.login.ui.login.presenter.RetrofitPresenter
import com.jallalia.module.login.ui.register.RegisterInfoActivity
import com.jallalia.module.login.utils.AppLockLoginUtils
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.SPUtils

import kotlinx.android.synthetic.main.fragment_login_phone_new.*
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.jetbrains.anko.startActivity

class LoginPhoneNewFragment : BaseLoginFragment() {
    
    // 缓存账号开户检查结果，避免重复请求
    private val checkAccountResult = mutableMapOf<String, Boolean>()
    // Set once the switch or unfreeze field reset has run for the current view.
    private var fieldsPrepared = false
    
    override fun getContentViewId(): Int {
        return R.layout.fragment_login_phone_new
    }

    /**
     * Runs on every return to the foreground. It refocuses the phone field, applies the unfreeze
     * or switch-account reset once per fragment instance, and re-reads only the remember-me flag.
     */
    override fun onStart() {
        super.onStart()
        //手机号输入框获取焦点
        et_phone.isFocusable = true
        et_phone.isFocusableInTouchMode = true
        et_phone.requestFocus()

        //解冻成功 处理
        val firstStart = !fieldsPrepared
        // fieldsPrepared turns true on the first start, so a later onStart (for example after the
        // app returns from the background) does not wipe what the user typed.
        fieldsPrepared = true
        // isSecondLogin returns false, so the inner condition always holds on this path. The
        // unfreeze phone from LoginActivity replaces the field and the password is cleared; an
        // empty unfreeze phone leaves both untouched.
        if (firstStart && isUnfreezeSuccess()) {
            if (isSwitch() || !isSecondLogin()) {
                val unfreezePhone = if (mActivity is LoginActivity) (mActivity as LoginActivity).unfreezePhone else ""
                if (unfreezePhone!!.isNotEmpty()) {
                    et_phone.setText(unfreezePhone)
                    //清空密码
                    et_pwd.setText("")
                }
            }
        }else {
            //切换登录账号
            if (firstStart && isSwitch()) {
                // Runs only when the unfreeze path was not taken; setSwitch decides from the
                // remember-me checkbox whether the phone survives.
                setSwitch()
            }
        }
        // Puts the caret after any text that was filled in by the steps above or by
        // loadRememberMeState.
        if(et_phone.text.isNotEmpty()){
            et_phone.setSelection(et_phone.text.length)
        }
        
        // 更新记住我复选框状态
        updateRememberMeCheckboxState()
    }


    /**
     * Marks a login step for the offline IM manager, restricts the phone field with the base
     * filters and a phone keypad, then fills remembered credentials and shows or hides the
     * code-login button.
     */
    override fun initUI() {
        IMOfflineManager.getInstance().hasLoginStep = true

        cl_container.setOnClickListener {
            KeyBoardUtils.hideSoftInput(it)
        }
        et_phone.filters = getAccountFilters()
        et_phone.inputType = InputType.TYPE_CLASS_PHONE
        et_pwd.setMaxEms(16)
        
        // 加载保存的密码
        loadRememberMeState()
        
        // 更新按钮显示/隐藏和导航
        updateButtonVisibilityAndNavigation()
    }

    override fun initEventAndData() {
        // 记住我复选框点击监听 - 在取消勾选时立即清空保存的密码
        cb_remember_me.setOnClickListener {
            // isChecked already holds the new state here. Unchecking erases the saved phone and
            // password at once. Checking only writes the flag, because credentials are stored only
            // after a successful login in saveAccountIfRemembered.
            if (!cb_remember_me.isChecked) {
                // 用户取消勾选记住我，立即清空保存的密码
                clearSavedAccount()
            } else {
                SPUtils.put("login", "remember_me", true)
            }
        }
        
        et_phone.setOnFocusChangeListener { _, b ->
            if (b) {
                if (et_phone.text.isNotEmpty()) {
                    iv_account.visible()
                } else {
                    iv_account.gone()
                }
            }
        }
        
        // Entering the password field checks the account with visible errors; leaving it checks
        // the password with visible errors.
        et_pwd.setOnFocusChangeListener { _, b ->
            if (b) {
                checkAccount()
            } else {
                checkPassword()
            }
        }

        // 监听账号输入框文本变化（添加防抖检查）
        et_phone.textChangeFlow()
            .onEach {
                // 如果长度小于手机号长度，立即清除错误状态
                if (it.length < phoneLength) {
                    tv_account_error.text = ""
                    ll_phone.setBackgroundResource(R.drawable.rect_common_edit_bg)
                    // Below phoneLength the error is cleared and the button is disabled at once,
                    // without waiting. Longer text passes the filter, and only after 300 ms with
                    // no further change does checkAccount(true) run; the button is then enabled if
                    // the account passes and the password passes its silent check.
                    bt_login.isEnabled = false
                }
                // The clear icon follows the text on every change, independent of the debounce.
                if (it.isNotEmpty()) {
                    iv_account.visible()
                } else {
                    iv_account.gone()
                }
            }
            .filter { it.length >= phoneLength }  // 只有当长度达到手机号长度时才进行后续处理
            .debounce(300) // 300 毫秒防抖
            .onEach {
                //检测当前账号是否开户
                checkAccount(true) { accountSuccess ->
                    bt_login.isEnabled = accountSuccess && checkPassword(false)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        
        // 监听密码输入框文本变化（添加防抖检查）
        et_pwd.textChangeFlow()
            .onEach {
                // 如果密码长度小于8，立即清除错误状态
                if (it.length < 8) {
                    tv_pwd_error.text = ""
                    ll_pwd.setBackgroundResource(R.drawable.rect_common_edit_bg)
                    // Below 8 characters the password error is cleared and the button disabled at
                    // once. From 8 characters on, a 300 ms pause triggers a silent account check,
                    // and the password is then checked with its error shown. Both flows live in
                    // viewLifecycleOwner's scope and stop when the view is destroyed.
                    bt_login.isEnabled = false
                }
            }
            .filter { it.length >= 8 }  // 只有当密码长度 >= 8 时才进行后续处理
            .debounce(300) // 300 毫秒防抖
            .onEach { 
                // 检测账号与密码是否通过
                checkAccount(false) { accountSuccess ->
                    val pwdSuccess = checkPassword()
                    bt_login.isEnabled = accountSuccess && pwdSuccess
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        
        // 页面加载时，如果输入框有内容（自动填充），立即进行验证
        // 检查账号
        checkAccount(false) { accountSuccess ->
            // 检查密码
            val pwdSuccess = checkPassword(false)
            // Silent check at setup so prefilled or remembered values can enable the button
            // without showing errors before the user types.
            bt_login.isEnabled = accountSuccess && pwdSuccess
        }
    }

    override fun initViewClick() {
        iv_back.setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(et_phone)
            (mActivity as? LoginActivity)?.onChangeFragment(9)
        }
        iv_account.setOnDebouncedClickListener {
            et_phone.setText("")
        }
        iv_pwd.setOnClickListener {
            // When the current input type equals 145 the field switches to masked password and the
            // closed-eye icon; any other value switches to visible password and the open-eye icon.
            if (et_pwd.inputType == 145) {
                et_pwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                iv_pwd.setImageResource(R.drawable.login_pwd_invisble)
            } else {
                et_pwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                iv_pwd.setImageResource((R.drawable.login_pwd_visible))
            }
            // Keeps the caret at the end after the input type is replaced.
            et_pwd.setSelection(et_pwd.text.toString().length)
        }
        bt_login.setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(et_phone)
            performLogin()
        }
        
        tv_go_register.setOnDebouncedClickListener {
            (mActivity as? LoginActivity)?.onChangeFragment(10)
        }

        bt_login_phone_code.setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(et_phone)
            
            // 切换到手机验证码登录页面（12）
            (mActivity as? LoginActivity)?.onChangeFragment(12)
        }
    }
    /**
     * 更新按钮显示/隐藏和导航
     */
    private fun updateButtonVisibilityAndNavigation() {
        // 检查验证码登录功能是否开启
        val phoneVerifyEnabled = RegisterConfigManager.getLoginConfigV2().phone.verify == 1
        
        // The code-login button is shown only when loginConfigV2.phone.verify equals 1; any other
        // value hides it.
        if (phoneVerifyEnabled) {
            //显示验证码登录按钮
            bt_login_phone_code.visible()
        } else {
            // 隐藏验证码登录按钮
            bt_login_phone_code.gone()
        }
    }

    /**
     * 检测账号是否开户
     * @param isShowMesg 是否显示错误提示
     * @param block 回调，返回账号是否有效
     */
    private fun checkAccount(isShowMesg: Boolean = true, block: ((Boolean) -> Unit)? = null) {
        // Checks run in this order: empty, shorter than phoneLength, mobile format, cache,
        // network. A cached number calls block synchronously; an uncached one calls it later from
        // the presenter callback.
        val s = et_phone.text?.toString() ?: ""
        
        if (s.isEmpty()) {
            if (isShowMesg) {
                tv_account_error.text = getString(R.string.login_account_cannot_be_empty)
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            block?.invoke(false)
            return
        }
        // A number that is too short fails without any message, since the text flow has already
        // cleared the error for that case.
        if(s.length < phoneLength){
            block?.invoke(false)
            return
        }
       // 再验证格式
        if (!RegexUtils.isMobileSimple(s)) {
            if (isShowMesg) {
                tv_account_error.text = getString(R.string.login_account_format_error)
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            block?.invoke(false)
            return
        }

        // Cache hit: reuses the stored registration answer and, when messages are on, shows the
        // same success or not-registered state the network path would.
        if (checkAccountResult[s]!=null){
            val result=checkAccountResult[s]!!
            if (result) {
                if (isShowMesg) {
                    tv_account_error.text = ""
                    ll_phone.setBackgroundResource(R.drawable.rect_common_edit_bg)
                }
            }else{
                if (isShowMesg) {
                    tv_account_error.text = getString(R.string.login_account_not_registered)
                    ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                }
            }
            block?.invoke(result)
        }else{
            // 所有验证都通过，调用API检测开户状态
            (presenter as RetrofitPresenter).checkAccount(s, "phone"){ isRegistered ->
                checkAccountResult[s] = isRegistered
                // The field may have changed while the request was in flight. The answer is still
                // cached under the old number, and the check restarts on the current text so block
                // reports on what is in the field now. If the number was edited back to one
                // already cached, that restart ends on the cache path.
                if (s != (et_phone.text?.toString() ?: "")) {
                    checkAccount(isShowMesg, block)
                    return@checkAccount
                }
                // With messages off, any existing error text is left as it is.
                if (!isShowMesg) {
                    // 不显示提示
                } else if (isRegistered) {
                    tv_account_error.text = ""
                    ll_phone.setBackgroundResource(R.drawable.rect_common_edit_bg)
                } else {
                    tv_account_error.text = getString(R.string.login_account_not_registered)
                    ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                }
                block?.invoke(isRegistered)
            }
        }
    }

    /**
     * 校验密码
     * @param isShowMesg 是否显示错误提示
     * @return 密码是否有效
     */
    fun checkPassword(isShowMesg: Boolean = true): Boolean {
        // Returns false on empty input or a failed passwordRegex match; errors are shown only when
        // isShowMesg is true.
        val pwd: String = et_pwd.text?.toString() ?: ""
        
        if (pwd.isEmpty()) {
            if (isShowMesg) {
                tv_pwd_error.text = getString(R.string.setting_pwd_cant_empty)
                ll_pwd.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            return false
        }

        if (!RegexUtils.isMatch(passwordRegex, pwd)) {
            if (isShowMesg) {
                tv_pwd_error.text = getString(R.string.setting_pwd_format_error)
                ll_pwd.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            return false
        }

        // A pass always clears the password error and background, even when isShowMesg is false.
        tv_pwd_error.text = ""
        ll_pwd.setBackgroundResource(R.drawable.rect_common_edit_bg)
        return true
    }

    private fun performLogin() {
        // 验证必填字段
        if (!checkPassword()){
            return
        }

        // A phone shorter than 11 characters aborts silently. Registration is not re-checked here;
        // the enabled state of the button carries that result.
        if (et_phone.text.toString().length < 11) {
            return
        }
        
        val userName = et_phone.text.toString()
        val pwd = et_pwd.text.toString()
        tv_area_code.text.toString().replace("+", "")
        
        // The button stays disabled until renderLoginFail or renderBtnEnable turns it back on, or
        // until a successful login finishes the activity.
        bt_login.isEnabled = false
        // 执行登录流程
        presenter.subLoginByAccount(userName, pwd, "account", null)
    }
    
    override fun setDate(phone: String?, regionId: String?, limit: Int?, type: Int?) {
        // 处理手机号
        phone?.let {
            // A checked remember-me box keeps the remembered phone instead of the passed one. The
            // region always replaces the area code, shown with a leading "+".
            val savedRememberMe = cb_remember_me.isChecked
            // 如果用户勾选了记住我，不自动填充手机号
            if (!savedRememberMe) {
                et_phone.setText(it)
            }
        }
        
        // 处理区号
        regionId?.let {
            tv_area_code.setText("+$it")
        }
    }
    
    override fun showKeyboard() {
        // 显示键盘
        KeyBoardUtils.showSoftInput(et_phone)
    }
    override fun renderLoginFail(type: Int, code: Int, msg: String) {
        // Codes 902 and 602 open the host's error dialog. 603 runs the presenter's invite-code
        // step and, in its callback, re-runs the silent checks to set the button. Any other code
        // is shown as a toast.
        when (code) {
            //弹框提示
            902 -> {
                showErrodialog(msg)
            }
            //弹框提示
            602 -> {
                showErrodialog(msg)
            }
            //邀请码处理
            603 -> {
                (presenter as RetrofitPresenter).inviteCodeOp {
                    checkAccount(false) { accountSuccess ->
                        val pwdSuccess = checkPassword(false)
                        bt_login.isEnabled = accountSuccess && pwdSuccess
                    }
                }
            }
            else -> {
                ToastUtil.showShort(msg)
            }
        }
        // Re-enables the button for every code right after the branch. In the 603 case the
        // callback may later set it again from the validation result.
        bt_login.isEnabled = true
    }
    
    override fun renderLoginSuss() {
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showSendSucceseShort(getString(R.string.login_succese))
        KeyBoardUtils.hideSoftInput(bt_login)
        
        // 如果用户勾选了记住我，保存手机号和密码
        saveAccountIfRemembered()

        //储存登录方式值 手机登录是 1
        SPUtils.put("login", "login_type", 1)
        SPUtils.put("login", "status", 1)
        // Stores the last phone from UserInfoUtils, or an empty string when there is none.
        SPUtils.put("login", "second_phone", UserInfoUtils.getInstance().getLastPhone()?:"")

        //跳转主界面或应用锁设置
        AppLockLoginUtils.goMainOrLockSet(mActivity, getUrl(), isAdded)
        
        // After navigation starts, the activity is finished once 1000 ms have passed on the main
        // dispatcher, and only if the fragment is still added by then.
        mMain.mLaunch {
            mDelay(1000)
            if(isAdded){
                mActivity.finish()
            }
        }
    }
    
    override fun rederLoginCheck(msg: String) {
        ToastUtil.showShort(msg)
        // Unlike the other render paths, this one finishes the activity right away after the
        // toast.
        mActivity.finish()
    }
    
    override fun renderRegisterInfo(phone: String?) {
        //储存登录状态值 引导注册是 2
        SPUtils.put("login", "status", 2)
        // The phone passed in takes priority; a null or empty one falls back to the number in the
        // field.
        if(phone.isNullOrEmpty()){
            SPUtils.put("login", "phone", et_phone.text.toString())
        }else{
            SPUtils.put("login", "phone", phone)

        }
        //储存登录方式值 引导注册是 0
        SPUtils.put("login", "login_type", 0)

        // 注册信息补充
        mActivity.startActivity<RegisterInfoActivity>("extraUrl" to getUrl(), "extraType" to true)

        // Same delayed, isAdded-guarded finish as after a successful login, so
        // RegisterInfoActivity opens before this activity goes away.
        mMain.mLaunch {
            mDelay(1000)
            if(isAdded){
                mActivity.finish()
            }
        }

    }
    
    override fun renderBtnEnable() {
        bt_login.isEnabled=true
    }
    
    fun getUrl(): String? {
        // getUrl, isSwitch and isUnfreezeSuccess return null or false when the host is not
        // LoginActivity.
        return (mActivity as? LoginActivity)?.mUrl
    }
    
    fun isSwitch(): Boolean {
        return (mActivity as? LoginActivity)?.isSwitchAccount ?: false
    }

    fun isUnfreezeSuccess(): Boolean {
        return (mActivity as? LoginActivity)?.isUnfreezeSuccess ?: false
    }

    fun setSwitch() {
        // 如果记住我已勾选，保留账号，否则清除输入框
        if (cb_remember_me.isChecked) {
            // 只清空密码，保留账号
            et_pwd?.setText("")
        } else {
            // 清除所有输入框
            et_phone?.setText("")
            et_pwd?.setText("")
        }
    }

    private fun showErrodialog(msg: String){
        // 展示错误提示弹框
        (mActivity as? LoginActivity)?.let{
            it.showErroDialog(msg)
        }
    }

    /**
     * 加载记住我复选框状态和保存的账号密码
     */
    private fun loadRememberMeState() {
        // 加载复选框状态
        val rememberMe = SPUtils.get("login", "remember_me", true) as Boolean
        cb_remember_me.isChecked = rememberMe
        
        if (rememberMe) {
            val savedPhone = SPUtils.get("login", "saved_phone", "") as String
            SPUtils.get("login", "saved_account_type", "")
            val savedPwd = SPUtils.get("login", "saved_pwd_PHONE", "") as String?
            
            if (savedPhone.isNotEmpty()) {
                // 填充手机号输入框和密码
                et_phone.setText(savedPhone)
                et_pwd.setText(savedPwd)
                et_phone.setSelection(savedPhone.length)
            }
        }
    }
    
    /**
     * 更新记住我复选框状态
     */
    private fun updateRememberMeCheckboxState() {
        // 只更新复选框状态，不填充账号密码
        val rememberMe = SPUtils.get("login", "remember_me", true) as Boolean
        // Only the checkbox follows the stored flag here. Field contents are left alone so onStart
        // does not overwrite typed text.
        cb_remember_me.isChecked = rememberMe
    }
    
    /**
     * 如果用户勾选了记住我，保存手机号和密码
     */
    private fun saveAccountIfRemembered() {
        val rememberMe = cb_remember_me.isChecked
        
        // Writes the phone, the account type "phone", the password and the flag only when the
        // phone is non-empty. An unchecked box erases everything through clearSavedAccount.
        if (rememberMe) {
            // 保存手机号和密码
            val phone = et_phone.text.toString()
            val pwd = et_pwd.text.toString()
            if (phone.isNotEmpty()) {
                SPUtils.put("login", "saved_phone", phone)
                SPUtils.put("login", "saved_account_type", "phone")
                SPUtils.put("login", "saved_pwd_PHONE", pwd)
                SPUtils.put("login", "remember_me", true)
            }
        } else {
            // 如果用户没有勾选记住密码，确保清除保存的密码
            clearSavedAccount()
        }
    }
    
    /**
     * 清除保存的账号和密码
     */
    private fun clearSavedAccount() {
        // Empties every saved value and stores remember_me as false. On the next load the box
        // starts unchecked and the fields stay empty.
        SPUtils.put("login", "saved_phone", "")
        SPUtils.put("login", "saved_account_type", "")
        SPUtils.put("login", "saved_pwd_PHONE", "")
        SPUtils.put("login", "remember_me", false)
    }

    fun isSecondLogin(): Boolean {
        return false
    }

    override fun renderFirstLoginByWx(data: BeanLogin?, msg: String) {
    }

}
