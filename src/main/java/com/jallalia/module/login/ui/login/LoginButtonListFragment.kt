/*
 * Shows the choice of login methods as buttons (phone, mail, account, and bt_login) and hides the
 * ones the login config turns off. initUI makes every button visible, wires the clicks, registers
 * with RegisterConfigStateManager, and then applies the current config from RegisterConfigManager.
 * Later state callbacks from the manager apply the config again. Each click reads the config at
 * that moment and asks LoginActivity to switch to a numbered page. The listener added in initUI is
 * removed in onDestroy, so callbacks only arrive while the fragment is alive.
 */
package com.jallalia.module.login.ui.login

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.KeyboardUtils
import com.jallalia.lib.bean.AuthConfig
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.utlis.RegisterConfigManager
import com.jallalia.module.login.R
import com.jallalia.module.login.utils.RegisterConfigStateManager
import com.tencent.mars.xlog.Mloger

/**
 * Callbacks and clicks use requireView(), which throws if one runs while the fragment has no view.
 */
class LoginButtonListFragment : BaseLoginFragment(), RegisterConfigStateManager.ConfigStateListener {
    
    /**
     * Set to true by the first SUCCESS or ERROR state, and never reset in this class.
     */
    private var hasReceivedConfig = false
    
    override fun getContentViewId(): Int = R.layout.fragment_login_button_list

    /**
     * The config is applied last, so the buttons match the current config even before the manager
     * sends any state.
     */
    override fun initUI() {
        Mloger.d("[LoginButtonListFragment] initUI")
        
        // 清除任何输入框的焦点并收起键盘
        clearFocusAndHideKeyboard()
        
        // 初始化时显示所有按钮（默认状态）
        showAllButtonsAsDefault()
        
        setupClickListeners()
        
        // 初始化注册配置状态管理器
        RegisterConfigStateManager.initializeForButtonList()

        // 添加配置状态监听器
        RegisterConfigStateManager.addListener(this)
        
        // 打印当前配置信息（用于调试）
        RegisterConfigManager.logCurrentConfig()
        
        // 使用当前配置更新按钮可见性
        updateButtonVisibilityV2(RegisterConfigManager.getLoginConfigV2())
    }

    override fun initEventAndData() {}

    override fun onDestroy() {
        Mloger.d("[LoginButtonListFragment] onDestroy")
        
        // 移除监听器
        RegisterConfigStateManager.removeListener(this)
        
        super.onDestroy()
    }

    // ========== ConfigStateListener 接口实现 ==========

    override fun onConfigStateChanged(state: RegisterConfigStateManager.ConfigState) {
        Mloger.d("[LoginButtonListFragment] onConfigStateChanged: $state")
        
        // Any loading state other than these three leaves the buttons as they are.
        when (state.loadingState) {
            RegisterConfigStateManager.LoadingState.LOADING -> {
                // 配置加载中：如果不需要立即显示按钮，显示加载状态
                if (!state.showButtonsImmediately) {
                    showLoadingState()
                }
            }
            RegisterConfigStateManager.LoadingState.SUCCESS -> {
                // 配置加载完成：隐藏加载状态，更新按钮状态
                hasReceivedConfig = true
                hideLoadingState()
                // The non-null assertion throws if a SUCCESS state arrives without loginConfigV2.
                updateButtonVisibilityV2(state.loginConfigV2!!)
                showButtonsLayout()
            }
            RegisterConfigStateManager.LoadingState.ERROR -> {
                // 配置加载失败：隐藏加载状态，显示默认按钮
                hasReceivedConfig = true
                hideLoadingState()
                // If the config is missing, every button is shown. If it is present, the disabled
                // methods are hidden.
                if (state.loginConfigV2 != null) {
                    // 使用已加载的配置
                    updateButtonVisibilityV2(state.loginConfigV2)
                    showButtonsLayout() // 显示按钮布局
                } else {
                    // 显示默认按钮
                    showDefaultButtons()
                    showButtonsLayout()
                }
            }
            else -> {}
        }
    }

    // ========== 私有方法 ==========

    /**
     * 显示加载状态
     */
    private fun showLoadingState() {
        Mloger.d("[LoginButtonListFragment] showLoadingState")
    }

    /**
     * 隐藏加载状态
     */
    private fun hideLoadingState() {
        Mloger.d("[LoginButtonListFragment] hideLoadingState")
    }

    /**
     * 显示按钮布局
     */
    private fun showButtonsLayout() {
        Mloger.d("[LoginButtonListFragment] showButtonsLayout")
        // 显示按钮布局
        requireView().findViewById<TextView>(R.id.bt_login).visibility = View.VISIBLE
        
    }

    /**
     * 显示所有按钮为默认状态
     */
    private fun showAllButtonsAsDefault() {
        Mloger.d("[LoginButtonListFragment] showAllButtonsAsDefault - ensuring all buttons are visible by default")
        
        // 确保所有按钮都可见
        requireView().findViewById<TextView>(R.id.bt_login_phone).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.bt_login_mail).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.bt_login_account).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.bt_login).visibility = View.VISIBLE
    }
    
    /**
     * 显示默认按钮（在配置加载失败时调用）
     */
    private fun showDefaultButtons() {
        Mloger.d("[LoginButtonListFragment] showDefaultButtons - showing all buttons as fallback")
        
        // 配置加载失败时，显示全部按钮：手机、邮箱、账号密码
        showAllButtonsAsDefault()
    }

    /**
     * 根据登录配置更新按钮可见性
     */
    private fun updateButtonVisibilityV2(config: AuthConfig?) {
        // Every button is reset to visible before the hide checks run, so a button hidden by an
        // earlier config comes back when a later config enables it. With a null config, each
        // safe-call comparison yields null, never 0, so all buttons stay visible.
        Mloger.d("[RegisterButtonListFragment] updateButtonVisibility: phone=${config?.phone}, mail=${config?.mail}, account=${config?.account}")
        
        // 先显示所有按钮
        requireView().findViewById<TextView>(R.id.bt_login_phone).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.bt_login_mail).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.bt_login_account).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.bt_login).visibility = View.VISIBLE



        // The phone button is hidden only when both flags are exactly 0. For example, verify=1
        // with password=0 keeps it visible, and a missing phone entry also keeps it visible. After
        // the first check, config is smart-cast to non-null.
        if (config?.phone?.verify == 0 && config.phone?.password == 0) {
            requireView().findViewById<TextView>(R.id.bt_login_phone).visibility = View.GONE
        }

        if (config?.mail?.verify == 0&& config.mail?.password == 0) {
            requireView().findViewById<TextView>(R.id.bt_login_mail).visibility = View.GONE
        }

        // A null account value is not equal to 0, so the account button stays visible.
        if (config?.account == 0) {
            requireView().findViewById<TextView>(R.id.bt_login_account).visibility = View.GONE
        }
    }
    
    /**
     * 显示没有可用登录方式的提示
     */
    private fun showNoLoginMethodsAvailable() {
        Mloger.w("[LoginButtonListFragment] No login methods available")
    }

    private fun setupClickListeners() {
        // The safe cast means the click does nothing if the host activity is not a LoginActivity.
        // Every other button below behaves the same way.
        requireView().findViewById<ImageView>(R.id.iv_back).setOnDebouncedClickListener { 
            (mActivity as? LoginActivity)?.onChangeFragment(5)
        }
        
        // 手机登录按钮：根据配置决定跳转页面
        requireView().findViewById<TextView>(R.id.bt_login_phone).setOnDebouncedClickListener {
            // The config is read at click time, so the target page follows the newest config, not
            // the one used to lay out the buttons.
            val loginConfigV2 = RegisterConfigManager.getLoginConfigV2()
            val targetPage = when  {
                // Password login goes to page 11. Any other value, including verify-only, goes to
                // page 12.
                loginConfigV2.phone.password == 1 -> 11
                else -> 12
            }
            (mActivity as? LoginActivity)?.onChangeFragment(targetPage)
        }
        
        // 邮箱登录按钮：根据配置决定跳转页面
        requireView().findViewById<TextView>(R.id.bt_login_mail).setOnDebouncedClickListener {
            val loginConfigV2 = RegisterConfigManager.getLoginConfigV2()

            val targetPage = when  {
                // The password check comes first, so with both flags set to 1 the mail button goes
                // to page 14. With neither flag set, it goes to page 0.
                loginConfigV2.mail.password == 1 -> 14
                loginConfigV2.mail.verify==1 -> 15
                else -> 0
            }
            (mActivity as? LoginActivity)?.onChangeFragment(targetPage)
        }
        
        // 账号密码登录按钮：根据配置决定跳转页面
        requireView().findViewById<TextView>(R.id.bt_login_account).setOnDebouncedClickListener {
            val loginConfigV2 = RegisterConfigManager.getLoginConfigV2()
            // Only an account value of exactly 1 leads to page 13. Any other value leads to page
            // 6.
            val targetPage = if (loginConfigV2.account == 1) {
                13
            } else {
                6
            }
            (mActivity as? LoginActivity)?.onChangeFragment(targetPage)
        }
        
        // 注册按钮
        requireView().findViewById<TextView>(R.id.bt_login).setOnDebouncedClickListener {
            (mActivity as? LoginActivity)?.onChangeFragment(10)
        }

    }

    /**
     * Any call to showKeyboard made through the base class hides the soft keyboard on this screen
     * instead of showing it.
     */
    override fun showKeyboard() {
        // 重写showKeyboard方法，显式隐藏键盘，确保键盘不会弹出
        Mloger.d("[LoginButtonListFragment] showKeyboard - explicitly hiding keyboard")
        KeyboardUtils.hideSoftInput(mActivity)
    }
    
    /**
     * 清除焦点并隐藏键盘
     */
    private fun clearFocusAndHideKeyboard() {
        Mloger.d("[LoginButtonListFragment] clearFocusAndHideKeyboard")
        
        // 清除当前获得焦点的视图
        val currentFocusView = mActivity.currentFocus
        if (currentFocusView != null) {
            currentFocusView.clearFocus()
        }
        
        // 隐藏键盘
        KeyboardUtils.hideSoftInput(mActivity)
        
        // 让容器布局获得焦点
        val containerLayout = requireView().findViewById<ConstraintLayout>(R.id.cl_container)
        // Making the container focusable and requesting focus keeps focus away from input views,
        // so the keyboard is not reopened.
        containerLayout?.let {
            it.isFocusable = true
            it.isFocusableInTouchMode = true
            it.requestFocus()
        }
    }

    /**
     * The base class requires these callbacks. This screen does nothing with login results or
     * input state.
     */
    override fun renderLoginSuss() {}
    override fun renderLoginFail(type: Int, code: Int, msg: String) {}
    override fun renderRegisterInfo(phone: String?) {}
    override fun rederLoginCheck(msg: String) {}
    override fun renderBtnEnable() {}
    override fun setDate(phone: String?, regionId: String?, limit: Int?, type: Int?) {}

}
