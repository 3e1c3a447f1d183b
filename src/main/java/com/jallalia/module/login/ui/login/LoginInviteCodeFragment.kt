/*
 * Runs the invite-code step of phone login or registration, taking the phone, code and area code
 * from the fragment arguments. A server flag, fetched through the presenter or pushed by an
 * EventLoginInviteCodeOp event, decides whether an invite code is required, and checkInviteCode
 * validates the field and drives bt_login. The button submits through
 * presenter.subLoginByRegister. The presenter then calls back into the render methods, which store
 * the login state in SPUtils, open the next screen and finish the host activity after a delay.
 * EventBus registration in initUI is paired with unregistration in onDestroyView.
 */
package com.jallalia.module.login.ui.login

import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.jallalia.im.basic.event.EventLoginInviteCodeOp
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.offline.IMOfflineManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.login.R
import com.jallalia.module.login.bean.BeanLogin
import com.jallalia.module.login.ui.register.RegisterInfoActivity
import com.jallalia.module.login.utils.AppLockLoginUtils
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.SPUtils
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.fragment_login_invite_code.*
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals

class LoginInviteCodeFragment : BaseLoginFragment() {

    /**
     * Each argument falls back to an empty string when the fragment has no arguments or the key is
     * missing.
     */
    private val mPhone: String by lazy { arguments?.getString("extraValue") ?: "" }

    private val mCode: String by lazy { arguments?.getString("extraUrl") ?: "" }

    /**
     * When empty, the title keeps its layout text and loginRegister returns without submitting.
     */
    private val mAreaCode: String by lazy { arguments?.getString("extraData") ?: "" }
    override fun getContentViewId(): Int = R.layout.fragment_login_invite_code

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusUtils.unregister(this)
    }

    override fun initUI() {
        EventBusUtils.register(this)
        IMOfflineManager.getInstance().hasLoginStep = true
        mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        if (mAreaCode.isNotEmpty()) {
            tv_title.text = getString(R.string.login_current_register_phone, mAreaCode, mPhone)
        }
        // Setting a listener makes the container clickable, so taps on it are consumed here
        // instead of reaching views behind it.
        cl_container.setOnClickListener { }
        et_invite.filters = getInviteCodeFilters()
        // Empty text is filtered out only while the invite-code op is off; with it on, erasing the
        // field re-evaluates the button and shows the empty-code error.
        et_invite.textChangeFlow()
            .filter { it.isNotEmpty() || mInviteCodeOp.toBoolean() }
            .onEach {
                // Runs checkInviteCode with errors shown, so each edit updates both the button and
                // the error text.
                bt_login.isEnabled = checkInviteCode()
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * 加载数据
     */
    override fun initEventAndData() {
        //获取邀请码
        presenter.inviteCodeOp {
            renderInviteCodeOp(it)
        }
    }

    override fun initViewClick() {
        bt_login.setOnClickListener {
            loginRegister()
        }
        iv_back.setOnClickListener {
            KeyBoardUtils.hideSoftInput(et_invite)
            // Going back only works when the host is LoginActivity; it switches to fragment index
            // 0 with the final flag set.
            if (mActivity is LoginActivity) {
                (mActivity as LoginActivity).onChangeFragment(
                    0,
                    null,
                    null,
                    null,
                    null,
                    null,
                    true
                )
            }
        }
    }

    /**
     * The host LoginActivity's mUrl is passed on to RegisterInfoActivity and AppLockLoginUtils;
     * other hosts give null.
     */
    fun getUrl(): String? {
        return if (mActivity is LoginActivity) {
            (mActivity as LoginActivity).mUrl
        } else {
            null
        }
    }

    /**
     * Stays 0 until the presenter or an event sets it; it is sent with every registration request.
     */
    private var mInviteCodeOp = 0
    /**
     * With showError false, failures leave the error views untouched, but a valid code still
     * clears them. For example, "000" fails as all zeros, while "0A1" is checked against the
     * invite-code regex as a whole.
     */
    private fun checkInviteCode(showError: Boolean = true): Boolean {
        if (!mInviteCodeOp.toBoolean())
            return true
        val inviteCode = et_invite.text.toString()
        if (inviteCode.isEmpty()) {

            if (showError) {
                tv_invite_error.text = getString(R.string.login_invite_code_cannot_be_empty)
                ll_invite.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            return false
        }
        // The loop stops at the first non-'0' character, so the regex runs at most once, on the
        // full string.
        for (char in inviteCode) {
            if (char != '0') {
                if (!RegexUtils.isMatch(getInviteCodeRegex(), inviteCode)) {
                    if (showError) {
                        tv_invite_error.text = getString(R.string.login_invite_code_format_error)
                        ll_invite.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                    }
                    return false
                }
                tv_invite_error.text = ""
                ll_invite.setBackgroundResource(R.drawable.rect_common_edit_bg)
                return true
            }
        }
        // every character is '0'
        if (showError) {
            tv_invite_error.text = getString(R.string.login_invite_code_cannot_be_all_zeros)
            ll_invite.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
        }
        return false
    }

    /***************** invite code op ******************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventLoginInviteCodeOp) {
        Mloger.e("---------------------EventLoginInviteCodeOp ${event.switch}")
        renderInviteCodeOp(event.switch, true)
    }

    /**
     * invite code operation type
     */
    private fun renderInviteCodeOp(type: Int, clearCode: Boolean = false) {
        mInviteCodeOp = type
        if (type.toBoolean()) {
            val result = checkInviteCode(false)
            bt_login.isEnabled = result
        } else {
            et_invite.setText("")
            bt_login.isEnabled = true
        }
    }

    /**
     * The button stays disabled until a presenter callback such as renderBtnEnable turns it back
     * on.
     */
    private fun loginRegister() {
        KeyBoardUtils.hideSoftInput(et_invite)
        et_invite.clearFocus()
        val inviteCode = et_invite.text.toString()
        bt_login.isEnabled = false
        if (mAreaCode.isEmpty()) return
        presenter.subLoginByRegister(mPhone, mCode, mAreaCode, inviteCode, mInviteCodeOp)
    }

    override fun renderBtnEnable() {
        bt_login.isEnabled = true
    }

    override fun renderFirstLoginByWx(data: BeanLogin?, msg: String) {
    }

    /**
     * Status 2 marks the registration path, while renderLoginSuss stores 1. The phone returned by
     * the server is preferred, with mPhone as the fallback.
     */
    override fun renderRegisterInfo(phone: String?) {

        SPUtils.put("login", "status", 2)
        if (phone != null && phone.isNotEmpty()) {
            SPUtils.put("login", "phone", phone ?: "")
        } else {
            SPUtils.put("login", "phone", mPhone)
        }

        SPUtils.put("login", "login_type", 1)
        //注册页面
        AnkoInternals.internalStartActivity(
            mActivity, RegisterInfoActivity::class.java, arrayOf(
            "extraUrl" to getUrl(),
            "extraType" to true
        )
        )
        // The one-second delay lets RegisterInfoActivity start before the host closes; isAdded
        // skips finishing once the fragment is detached.
        mLaunch(mMain) {
            mDelay(1000)
            if (isAdded) mActivity.finish()
        }

    }

    override fun setDate(phone: String?, regionId: String?, limit: Int?, type: Int?) {
    }

    /**
     * Shows the message and closes the host activity without opening another screen.
     */
    override fun rederLoginCheck(msg: String) {
        ToastUtil.showShort(msg)
        mActivity.finish()

    }

    /**
     * Picks the reaction by the failure code; unlisted codes only show a toast.
     */
    override fun renderLoginFail(type: Int, code: Int, msg: String) {
        when (code) {
            603 -> {
                com.jallalia.utlis.ToastUtil.showShort(msg)
                // On 603 the flag is fetched again, then the same input is resubmitted with the
                // new value.
                presenter.inviteCodeOp {
                    renderInviteCodeOp(it, true)
                    loginRegister()
                }

            }
            // Codes 602 and 902 show LoginActivity's error dialog; under another host nothing is
            // shown.
            602 -> {
                showErrodialog(msg)
            }
            902 -> {
                showErrodialog(msg)
            }
            else -> {
                com.jallalia.utlis.ToastUtil.showShort(msg)
            }
        }
    }

    private fun showErrodialog(msg: String) {
        if (mActivity is LoginActivity) {
            (mActivity as LoginActivity).showErroDialog(msg)
        }
    }

    /**
     * Dismisses the shared progress dialog, saves a successful login (status 1) and the last
     * phone, then lets AppLockLoginUtils open the next screen.
     */
    override fun renderLoginSuss() {
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showSendSucceseShort(getString(R.string.login_succese))
        KeyBoardUtils.hideSoftInput(bt_login)
        SPUtils.put("login", "login_type", 1)
        SPUtils.put("login", "status", 1)
        SPUtils.put(
            "login",
            "second_phone",
            UserInfoUtils.getInstance().lastPhone ?: ""
        )
        AppLockLoginUtils.goMainOrLockSet(mActivity, getUrl(), isAdded)
        // Finishes the host one second later, but only while the fragment is still attached.
        mLaunch(mMain) {
            mDelay(1000)
            if (isAdded) mActivity.finish()
        }
    }

    override fun showKeyboard() {
        // Keeps the base behaviour, then opens the soft keyboard on the invite field.
        super.showKeyboard()
        // 自动弹出输入法
        KeyboardUtils.showSoftInput(et_invite)
    }
}
