/*
 * Shows the registration methods (phone, mail, account) and hides each button whose config turns
 * that method off. initUI applies the config RegisterConfigManager already holds, and later
 * changes arrive through RegisterConfigStateManager's LOADING, SUCCESS and ERROR states. The
 * listener is added in initUI and removed in onDestroy. Each method button reads the config again
 * when tapped and asks the hosting LoginActivity to switch to a fragment picked by number. All
 * buttons start visible, so the list stays usable before any config arrives.
 */
package com.jallalia.module.login.ui.login

import android.view.View
import com.jallalia.lib.bean.AuthConfig
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.utlis.RegisterConfigManager
import com.jallalia.module.login.R
import com.jallalia.module.login.utils.RegisterConfigStateManager
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.fragment_register_button_list.*

/**
 * 注册按钮列表Fragment
 * 根据注册配置动态显示可用的注册方式
 */
class RegisterButtonListFragment : BaseLoginFragment(), RegisterConfigStateManager.ConfigStateListener {
    
    // Set to true once a SUCCESS or ERROR state has arrived.
    private var hasReceivedConfig = false
    
    override fun getContentViewId(): Int {
        return R.layout.fragment_register_button_list
    }
    
    override fun initUI() {
        Mloger.d("[RegisterButtonListFragment] initUI")
        
        // 首先确保所有按钮都是默认显示的
        showAllButtonsAsDefault()
        
        // Click handlers read the config at tap time, so they can be attached before any config is
        // known.
        setupClickListeners()
        
        // 注册状态监听器
        RegisterConfigStateManager.addListener(this)
        
        // 记录当前配置状态
        RegisterConfigManager.logCurrentConfig()
        
        // 根据当前配置更新按钮可见性
        updateButtonVisibilityV2(RegisterConfigManager.getRegisterConfigV2())
    }
    
    // The config is applied in initUI and in onConfigStateChanged instead.
    override fun initEventAndData() {
        // 不需要在这里处理初始配置，由状态监听器统一处理
    }
    
    override fun onDestroy() {
        Mloger.d("[RegisterButtonListFragment] onDestroy")
        
        // 移除状态监听器
        RegisterConfigStateManager.removeListener(this)
        super.onDestroy()
    }
    
    /**
     * 配置状态变化回调
     */
    override fun onConfigStateChanged(state: RegisterConfigStateManager.ConfigState) {
        Mloger.d("[RegisterButtonListFragment] onConfigStateChanged: $state")
        
        // Only LOADING, SUCCESS and ERROR are handled, and any other state leaves the buttons as
        // they are.
        when (state.loadingState) {
            RegisterConfigStateManager.LoadingState.LOADING -> {
                // When showButtonsImmediately is true, the default visible buttons stay on screen
                // during loading.
                if (!state.showButtonsImmediately) {
                    // 如果不需要立即显示按钮，显示loading状态
                    showLoadingState()
                }
            }
            RegisterConfigStateManager.LoadingState.SUCCESS -> {
                hasReceivedConfig = true
                hideLoadingState()
                // SUCCESS expects registerConfigV2 to be non-null.
                updateButtonVisibilityV2(state.registerConfigV2!!)
                // 确保按钮布局显示
                showButtonsLayout()
            }
            RegisterConfigStateManager.LoadingState.ERROR -> {
                hasReceivedConfig = true
                hideLoadingState()
                // 即使配置获取失败，也尝试显示按钮（使用默认配置）
                if (state.registerConfigV2 != null) {
                    updateButtonVisibilityV2(state.registerConfigV2)
                } else {
                    // 如果连默认配置都没有，显示所有按钮作为备用方案
                    showDefaultButtons()
                }
                showButtonsLayout()
            }
            else -> {
                // 其他状态不做处理
            }
        }
    }
    
    /**
     * 显示loading状态
     */
    private fun showLoadingState() {
        // This only logs and changes no views.
        Mloger.d("[RegisterButtonListFragment] showLoadingState")
    }
    
    /**
     * 隐藏loading状态
     */
    private fun hideLoadingState() {
        // This only logs and changes no views.
        Mloger.d("[RegisterButtonListFragment] hideLoadingState")
    }
    
    /**
     * 显示按钮布局
     */
    private fun showButtonsLayout() {
        Mloger.d("[RegisterButtonListFragment] showButtonsLayout")
        // Only the bottom button is touched here, so the method buttons keep the visibility the
        // config gave them.
        bt_register.visibility = View.VISIBLE
    }
    
    /**
     * 确保所有按钮都是默认显示的
     * 在获取到配置前，所有注册方式都应该显示
     */
    private fun showAllButtonsAsDefault() {
        Mloger.d("[RegisterButtonListFragment] showAllButtonsAsDefault - ensuring all buttons are visible by default")
        bt_register3.visibility = View.VISIBLE
        bt_register4.visibility = View.VISIBLE
        bt_register2.visibility = View.VISIBLE
        bt_register.visibility = View.VISIBLE
    }

    /**
     * 显示默认按钮（所有注册方式都显示）
     * 当配置获取失败且没有默认配置时使用
     */
    private fun showDefaultButtons() {
        Mloger.d("[RegisterButtonListFragment] showDefaultButtons - showing all buttons as fallback")
        // This is the same as the initial state, so an ERROR state with no config falls back to
        // every method being offered.
        showAllButtonsAsDefault()
    }
    
    /**
     * 根据注册配置更新按钮可见性
     */
    private fun updateButtonVisibilityV2(config: AuthConfig?) {
        // A null config leaves every button visible, because each null-safe comparison below is
        // false.
        Mloger.d("[RegisterButtonListFragment] updateButtonVisibility: phone=${config?.phone}, mail=${config?.mail}, account=${config?.account}")
        
        // 初始状态：所有按钮都显示
        bt_register3.visibility = View.VISIBLE
        bt_register4.visibility = View.VISIBLE
        bt_register2.visibility = View.VISIBLE
        bt_register.visibility = View.VISIBLE
        
        // 检查手机号注册 (phone)
        if (config?.phone?.verify == 0 && config.phone.password == 0) {
            bt_register3.visibility = View.GONE
        }
        
        // 检查邮箱注册 (mail)
        if (config?.mail?.verify == 0 && config.mail.password == 0) {
            bt_register4.visibility = View.GONE
        }
        
        // 检查账号注册 (account)
        if (config?.account == 0) {
            bt_register2.visibility = View.GONE
        }
        
        // 如果所有注册方式都不可用
        if (config?.phone?.verify == 0 && config.phone.password == 0
            && config.mail.verify == 0 && config.mail.password == 0
            && config.account == 0
        ) {
            showNoRegisterMethodsAvailable()
        }
    }
    
    /**
     * 记录无可用注册方式
     */
    private fun showNoRegisterMethodsAvailable() {
        Mloger.w("[RegisterButtonListFragment] No register methods available")
    }
    
    private fun setupClickListeners() {
        // 返回按钮
        iv_back.setOnDebouncedClickListener {
            (mActivity as? LoginActivity)?.onChangeFragment(9)
        }
        
        // 手机号注册按钮
        bt_register3.setOnDebouncedClickListener {
            val currentConfig = RegisterConfigManager.getRegisterConfigV2()
            
            // 根据当前状态决定显示哪个页面
            val targetFragment = if (currentConfig.phone.password == 1) {
                16
            } else if (currentConfig.phone.verify == 1) {
                17
            } else {
                16
            }
            
            (mActivity as? LoginActivity)?.onChangeFragment(targetFragment)
        }
        
        // 邮箱注册按钮
        bt_register4.setOnDebouncedClickListener {
            val currentConfig = RegisterConfigManager.getRegisterConfigV2()
            
            // 根据当前状态决定显示哪个页面
            val targetFragment = if (currentConfig.mail.password == 1) {
                19
            } else if (currentConfig.mail.verify == 1) {
                20
            } else {
                19
            }
            
            (mActivity as? LoginActivity)?.onChangeFragment(targetFragment)
        }
        
        // 账号注册按钮
        bt_register2.setOnDebouncedClickListener {
            val currentConfig = RegisterConfigManager.getRegisterConfigV2()
            
            // 账号注册流程
            val targetFragment = if (currentConfig.account == 1) {
                18
            } else {
                18
            }
            
            (mActivity as? LoginActivity)?.onChangeFragment(targetFragment)
        }
        
        // 底部注册按钮
        bt_register.setOnDebouncedClickListener {
            (mActivity as? LoginActivity)?.onChangeFragment(9)
        }
    }
    
    // BaseLoginFragment requires this override, and it is left empty here along with the ones
    // below, because this list holds no login state.
    override fun setDate(phone: String?, regionId: String?, limit: Int?, type: Int?) {
        // 注册按钮列表不需要处理这些数据
    }
    
    override fun rederLoginCheck(msg: String) {
        // 注册按钮列表不需要处理登录验证
    }
    
    override fun renderBtnEnable() {
        // 注册按钮列表不需要处理按钮状态
    }
    
    override fun showKeyboard() {
        // 注册按钮列表不需要处理键盘显示
    }
    
    override fun renderLoginSuss() {
        // 注册按钮列表不需要处理登录成功
    }
    
    override fun renderLoginFail(type: Int, code: Int, msg: String) {
        // 注册按钮列表不需要处理登录失败
    }
    
    override fun renderRegisterInfo(phone: String?) {
        // 注册按钮列表不需要处理注册信息
    }
}
