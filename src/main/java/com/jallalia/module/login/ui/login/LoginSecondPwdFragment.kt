/*
 * Lets the user sign back in to the last-used account by typing only a password, showing that
 * account's stored phone with its region prefix and its avatar. Login clicks send the stored
 * phone, the password and the region to the presenter, whose results return through the render
 * methods: success, failure, the registration step, the bind-phone step or a check message. Those
 * handlers write the "login" preferences and launch the next screen, and most then finish the host
 * after a delay. The stored phone and region, the failure counter and the host LoginActivity's
 * mUrl are shared across the handlers.
 */
package com.jallalia.module.login.ui.login

import android.content.Intent
import android.text.InputType
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setEmptyWithEnabled
import com.jallalia.lib.extend.setExtConvertListener
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.UMengUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.module.login.R
import com.jallalia.module.login.bean.BeanLogin
import com.jallalia.module.login.ui.register.RegisterInfoActivity
import com.jallalia.module.login.utils.AppLockLoginUtils
import com.jallalia.module.setting.ui.pwd.ForgetPwdActivity
import com.jallalia.module.setting.ui.safe.FreezeAccountActivity
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.ToastUtil
import kotlinx.android.synthetic.main.fragment_login_second_pwd.*
import org.jetbrains.anko.internals.AnkoInternals

class LoginSecondPwdFragment : BaseLoginFragment() {

    // Consecutive wrong-password failures; the fourth one shows the forget-password dialog
    private var erroCount = 0
    override fun getContentViewId(): Int {
        return R.layout.fragment_login_second_pwd
    }

    override fun initEventAndData() {

    }

    /**
     * Refreshes the header on every start. When both values are present the phone is shown as
     * "+region phone", so region "44" and phone "123456" become "+44 123456". Otherwise the
     * layout's text is left unchanged.
     */
    override fun onStart() {
        super.onStart()
        val phone = UserInfoUtils.getInstance().getLastPhone()
        val count = UserInfoUtils.getInstance().getRegionId()
        if (!phone.isNullOrEmpty() && !count.isNullOrEmpty()) {
            tv_phone.text = "+$count $phone"
        }

        // With no stored avatar URL, the default head image replaces whatever was shown before.
        val url = UserInfoUtils.getInstance().getLastAvatar()
        if (!url.isNullOrEmpty()) {
            ImageLoader.loadAvatar(url, iv_avatar)
        }else{
            iv_avatar.setImageResource(R.drawable.default_head)
        }
    }

    /**
     * Pairs page-timing start and end with show/hide of this fragment, and skips the call once the
     * view is gone or the fragment is detached.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (view == null || !this.isAdded) return
        if (!isHidden){
            UMengUtils.pageStart(5)
        } else {
            UMengUtils.pageEnd(5)
        }
    }

    override fun onResume() {
        super.onResume()
        // Closes any progress dialog still showing when the fragment comes back to the foreground.
        ProgressDialog.getInstance().dismiss()
        // Starts page timing only while the fragment is shown, matching the check in onPause.
        if (!isHidden){
            UMengUtils.pageStart(5)
        }
    }

    override fun onPause() {
        if (!isHidden){
            UMengUtils.pageEnd(5)
        }
        super.onPause()
    }

    override fun initViewClick() {
        bt_login.setEmptyWithEnabled(et_pwd)
        bt_login.setOnClickListener {
            UMengUtils.onEventSecondLoginLogin()
            // Blocks repeated submits while a request is pending. renderBtnEnable turns the button
            // back on.
            bt_login.isEnabled = false
            // Requires a stored last phone and region, because `!!` throws when either is null.
            val phone = UserInfoUtils.getInstance().getLastPhone()!!
            val pwd = et_pwd.text.toString()
            val id = UserInfoUtils.getInstance().getRegionId()!!
            presenter.subLoginByPwd(phone,pwd,id,null,null)
        }

        tv_forget.setOnDebouncedClickListener {
            UMengUtils.onEventForgetPwdEntrance(1)
            val phone = UserInfoUtils.getInstance().getLastPhone()!!
            // Opens the forget-password flow with request code 100. extraStatus carries the
            // phone's length, or null when no phone is stored.
            startActivityForResult(
                AnkoInternals.createIntent(requireActivity(), ForgetPwdActivity::class.java, arrayOf(
                "extraType" to ForgetPwdActivity.TYPE_FORGET,
                "extraValue" to phone,
                "extraId" to UserInfoUtils.getInstance().getRegionId(),
                "extraStatus" to UserInfoUtils.getInstance().getLastPhone()?.length)),
                100)
        }

        tv_more.setOnDebouncedClickListener {
            UMengUtils.onEventMore()
            showMenuDialog()
        }

        // Hides the keyboard and asks the host to show fragment 0 with the stored phone and
        // region. The limit is the phone's length, or 11 when no phone is stored.
        tv_pwd.setOnDebouncedClickListener {
            UMengUtils.onEventLoginCodeEntrance(2)
            KeyBoardUtils.hideSoftInput(et_pwd)
            if (mActivity is LoginActivity) {
                val phone = UserInfoUtils.getInstance().getLastPhone()
                val id = UserInfoUtils.getInstance().getRegionId()
                (mActivity as LoginActivity).onChangeFragment(
                    0,
                    phone,
                    id,
                    limit = UserInfoUtils.getInstance().getLastPhone()?.length ?: 11
                )
            }
        }

        // Toggles the password between visible and hidden text
        iv_pwd.setOnDebouncedClickListener {
            // The whole inputType must equal the visible-password combination to switch to hidden.
            // Any other value, including the initial password type, switches to visible.
            if (et_pwd.inputType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT) {
                et_pwd.inputType =
                    InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                iv_pwd.setImageResource(R.drawable.setting_pwd_invisble)
            } else {
                et_pwd.inputType =
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                iv_pwd.setImageResource(R.drawable.setting_pwd_visible)
            }
            // Places the cursor after the last character once the input type has changed.
            et_pwd.setSelection(et_pwd.text.toString().length)
        }
    }

    override fun renderBtnEnable() {
        bt_login.isEnabled = true
    }

    /**
     * Moves to the registration-info step. It writes status 2, the phone and login_type 0 to the
     * "login" preferences, then opens RegisterInfoActivity with the host URL.
     */
    override fun renderRegisterInfo(phone: String?) {
        SPUtils.put("login","status", 2)
        // With no phone from the caller, the displayed header text, such as "+44 123456", is
        // stored instead.
        if (phone.isNullOrEmpty()){
            SPUtils.put("login","phone",tv_phone.text.toString())
        }else{
            SPUtils.put("login","phone", phone ?: "")
        }
        SPUtils.put("login","login_type", 0)
        AnkoInternals.internalStartActivity(mActivity, RegisterInfoActivity::class.java, arrayOf("extraUrl" to url, "extraType" to true))
        // Finishes the host after 1000 ms, and only if the fragment is still attached then.
        mLaunch(mMain) {
            mDelay(1000L)
            if (isAdded) {
                mActivity.finish()
            }
        }
    }

    /**
     * Only type 2 with code 400 counts as a wrong password. Failures one to three show a toast and
     * the fourth shows the dialog. The fifth and later show toasts again, since the count equals 4
     * only once. Other failures use the host's error dialog with the server message.
     */
    override fun renderLoginFail(type: Int, code: Int, msg: String) {
        if (type == 2 && code == 400) {
            erroCount++
            if (erroCount == 4) {
                showPwdErroDialog()
            }else{
                val string = StringUtils.getString(R.string.login_wrong_account_or_password)
                ToastUtil.showShort(string)
            }
        } else {
            showErrodialog(msg)
        }
    }

    /**
     * Writes login_type 1, status 1 and second_phone, an empty string when no phone is stored.
     * AppLockLoginUtils then picks the next screen using the host URL and the attach state, and
     * the host finishes 1000 ms later if still attached.
     */
    override fun renderLoginSuss() {
        ProgressDialog.getInstance().dismiss()
        com.jallalia.lib.utlis.ToastUtil.showSendSucceseShort(getString(R.string.login_succese))
        KeyBoardUtils.hideSoftInput(bt_login)
        SPUtils.put("login","login_type", 1)
        SPUtils.put("login","status", 1)
        SPUtils.put("login","second_phone", UserInfoUtils.getInstance().getLastPhone() ?: "")
        AppLockLoginUtils.goMainOrLockSet(mActivity,url,this.isAdded)
        mLaunch(mMain) {
            mDelay(1000L)
            if (isAdded) {
                mActivity.finish()
            }
        }
    }

    /**
     * Shows the message and finishes the host at once, without a delay.
     */
    override fun rederLoginCheck(msg: String) {
        com.jallalia.lib.utlis.ToastUtil.showShort(msg)
        mActivity.finish()
    }

    /**
     * Sends the returned login data and the host URL to BindPhoneActivity, and keeps the host
     * open.
     */
    override fun renderFirstLoginByWx(data: BeanLogin?,msg: String) {
        ProgressDialog.getInstance().dismiss()
        AnkoInternals.internalStartActivity(mActivity, BindPhoneActivity::class.java, arrayOf("extraUrl" to url,"extraData" to data))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * Bottom-sheet menu in which each option records its own event index from 0 to 3 and then
     * dismisses. The switching and register options both call the host's switchAccount, freeze
     * opens FreezeAccountActivity in FREEZE mode, and cancel only dismisses.
     */
    private fun showMenuDialog(){
        NiceDialog.init()
            .setLayoutId(R.layout.dialog_login_menu_layout)
            .setExtConvertListener { holder: ViewHolder, dialog: BaseNiceDialog ->
                holder.setLayoutParentRadius(R.id.qmui_ll, 16)
                holder.setOnClickListener(R.id.tv_switching) {
                    UMengUtils.onEventMore(0)
                    if (mActivity is LoginActivity){
                        (mActivity as LoginActivity).switchAccount()
                    }
                    dialog.dismiss()
                }
                holder.setOnClickListener(R.id.tv_regist) {
                    UMengUtils.onEventMore(1)
                    if (mActivity is LoginActivity){
                        (mActivity as LoginActivity).switchAccount()
                    }
                    dialog.dismiss()
                }
                holder.setOnClickListener(R.id.tv_freeze) {
                    UMengUtils.onEventMore(2)
                    FreezeAccountActivity.go(mActivity,FreezeAccountActivity.FREEZE)
                    dialog.dismiss()
                }
                holder.setOnClickListener(R.id.tv_cancel) {
                    UMengUtils.onEventMore(3)
                    dialog.dismiss()
                }
            }
            .setShowBottom(true)
            .show(mActivity)
    }

    /**
     * Read fresh on each access. It is the host's mUrl when the host is a LoginActivity, and null
     * for any other host.
     */
    val url: String?
        get() {
            var url:String? = null
            if (mActivity is LoginActivity){
                url = (mActivity as LoginActivity).mUrl
            }

            return url
        }

    private fun showErrodialog(msg:String){
        // Does nothing when the host is not a LoginActivity.
        if (mActivity is LoginActivity){
            (mActivity as LoginActivity).showErroDialog(msg)
        }
    }

    /**
     * Shown on the fourth wrong password. Confirm opens the forget-password flow with the same
     * extras and request code as tv_forget, but a missing phone is passed as null here instead of
     * throwing.
     */
    private fun showPwdErroDialog(){
        val string = StringUtils.getString(R.string.login_wrong_account_or_password)
        ConfirmCancelDialog()
            .setTitle(string)
            .setContent(getString(R.string.login_reinput_please))
            .setCancel(getString(R.string.login_reinput))
            .setConfirm(getString(R.string.login_dialog_forget_pwd))
            .setConfirmListener {
                startActivityForResult(
                    AnkoInternals.createIntent(requireActivity(), ForgetPwdActivity::class.java, arrayOf(
                        "extraType" to ForgetPwdActivity.TYPE_FORGET,
                        "extraValue" to UserInfoUtils.getInstance().getLastPhone(),
                        "extraId" to UserInfoUtils.getInstance().getRegionId(),
                        "extraStatus" to UserInfoUtils.getInstance().getLastPhone()?.length)),
                    100)
            }
           .show(mActivity)
    }

    /**
     * Hides the bottom area while the keyboard is up and shows it again when it closes. It does
     * nothing when the fragment is detached or rl_bottom is not found.
     */
    fun keyboard(isPopup: Boolean) {
        if (isAdded) {
            if (isPopup) {
                rl_bottom?.gone()
            } else {
                rl_bottom?.visible()
            }
        }
    }
}
