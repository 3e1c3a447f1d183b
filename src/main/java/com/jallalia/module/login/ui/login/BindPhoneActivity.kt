/*
 * Binds a phone number to the login result carried in mData. The user picks a region, types a
 * number and ticks the agreement; the button then requests a type-9 verification code and, on
 * success, passes mData, the phone, the region and uri to VerifyBindPhoneActivity. Two presenters
 * share one subscription container: the annotated RetrofitPresenter and a PersonalPresenter built
 * in initUI, and both report back through this activity's render methods. Login and registration
 * results write login flags to SPUtils and send mData's nickname and head to the profile, while
 * the user-result callbacks continue through goMain. Errors surface as a reused confirm dialog, a
 * rate-limit dialog, a toast, or a ban or freeze dialog that leads to appeal or unfreeze screens.
 */
package com.jallalia.module.login.ui.login

import android.app.Activity
import android.content.Intent
import android.text.InputFilter

import androidx.core.content.ContextCompat

import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraUrl
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.utlis.RegionLimitUtils
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.login.R
import com.jallalia.module.login.bean.BeanLogin
import com.jallalia.module.login.ui.login.presenter.RetrofitContract
import com.jallalia.module.login.ui.login.presenter.RetrofitPresenter
import com.jallalia.module.login.ui.widget.RequestCodeView
import com.jallalia.module.login.utils.AppLockLoginUtils
import com.jallalia.module.setting.bean.BeanAppeal
import com.jallalia.module.setting.bean.BeanCountry
import com.jallalia.module.setting.presenter.PersonalContract
import com.jallalia.module.setting.presenter.PersonalPresenter
import com.jallalia.module.setting.ui.CountryListActivity
import com.jallalia.module.setting.ui.appeal.AccountBannedDetailActivity
import com.jallalia.module.setting.ui.appeal.AppealActivity
import com.jallalia.module.setting.ui.appeal.SubAppealActivity
import com.jallalia.module.setting.ui.safe.FreezeAccountActivity
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.SPUtils

import kotlinx.android.synthetic.main.activity_bind_login.*

import org.jetbrains.anko.internals.AnkoInternals

@RequiresPresenter(RetrofitPresenter::class)
class BindPhoneActivity : BaseMVPActivity<RetrofitPresenter>(), RetrofitContract.View, PersonalContract.View {
    //微信返回的data
    var mData: BeanLogin? = null


    /**
     * Single dialog shared by every showErroDialog call: created on first use, then only retitled,
     * so repeated errors never stack several instances.
     */
    private var mErroDialog: ConfirmDialog? = null
    /**
     * Navigation target forwarded to AppLockLoginUtils and VerifyBindPhoneActivity; it stays null
     * when the intent carries no URL extra.
     */
    var uri :String?=null
    /**
     * Assigned in initUI; any render callback that reaches it before initUI runs throws, because
     * it is lateinit.
     */
    private lateinit var mPersonalPresenter: PersonalPresenter

    /**
     * Turns the login button back on after a request has finished.
     */
    override fun renderBtnEnable() {
        bt_login.setEnabled(true)
    }

    override fun renderUnfreeze(msg: String?,region: String, phone: String) {
        ProgressDialog.getInstance().dismiss()
        // A null message shows an empty body; confirming opens FreezeAccountActivity in UNFREEZE
        // mode with the same phone and region.
        ConfirmCancelDialog().setTitle(getString(R.string.login_account_frozen)).setContent(msg?:"").setConfirm(getString(R.string.login_unfreez))
            .setConfirmListener {
                FreezeAccountActivity.go(mActivity,FreezeAccountActivity.UNFREEZE,phone,region)
            }.show(mActivity)
    }

    override fun renderFirstLoginByWx(data: BeanLogin?, msg: String) {
        showErroDialog(msg,getString(R.string.login_ok_i_know))
    }
    /**
     * A failed profile update is only reported in a long toast; the flow still continues to the
     * main screen.
     */
    override fun renderUserFail(s: String) {
        ToastUtil.showLong(s)
        goMain()
    }

    override fun renderUserSuss() {
         goMain()
    }
    override fun renderLoginFail(type: Int, code: Int, msg: String) {
        showErroDialog(msg,getString(R.string.txt_ok))
    }

    /**
     * Navigation starts at once, but finish is posted 1000 ms later on bt_login, so this screen
     * stays on the back stack until then.
     */
    private fun goMain() {
        AppLockLoginUtils.goMainOrLockSet(mActivity,uri)
        bt_login.postDelayed({mActivity.finish()},1000)

    }

    override fun renderLoginSuss() {
        ProgressDialog.getInstance().dismiss()
        KeyBoardUtils.hideSoftInput(bt_login)
        // Session flags: login_type 2 and status 1 here, against login_type 0 and status 2 in
        // renderRegisterInfo.
        SPUtils.put("login","login_type",2)
        SPUtils.put("login","status", 1)
        // When the stored profile counts as complete, the user is asked before mData's nickname
        // and head overwrite it; declining goes straight to goMain. Otherwise the update runs with
        // no prompt.
        if (UserInfoUtils.getInstance().isInfoPerfect()) {
            ProgressDialog.getInstance().dismiss()
            ToastUtil.showSendSucceseShort(getString(R.string.login_succese))


            ConfirmCancelDialog().setTitle(getString(R.string.update_avatar_and_nickname))
                .setContent(getString(R.string.login_update_avatar_and_nickname_tip)).setCancel(getString(R.string.login_no)).setConfirm(getString(R.string.login_ok))
                .setConfirmListener {
                    mPersonalPresenter.modifyPersonal(
                        mData?.nickname,
                        usericon = mData?.head
                    )
                }
                .setCancelListener {
                    goMain()
                }.setOutCancel(false).show(mActivity)

        } else {
            // Null nickname or head from mData are passed through unchanged to the presenter.
            mPersonalPresenter.modifyPersonal(
                mData?.nickname,
                usericon = mData?.head
            )
        }
    }

    override fun renderRegisterInfo(phone: String?) {
        SPUtils.put("login","status", 2)
        SPUtils.put("login","login_type",0)

        mPersonalPresenter.modifyPersonal(
            mData?.nickname,
            usericon = mData?.head
        )
        // Unlike goMain, this starts no navigation itself; it only closes the screen 1000 ms after
        // sending the profile update.
        bt_login.postDelayed({finish()},1000)

    }

    override fun getContentViewId() = R.layout.activity_bind_login

    override fun initUI() {
        // The data extra must be a BeanLogin; a missing or differently typed extra makes this cast
        // throw and stops the screen from starting.
        mData = intent.getExtraData() as BeanLogin
        uri = intent.getExtraUrl() as String?
        mPersonalPresenter = PersonalPresenter().apply {
            // The second presenter reuses the first presenter's subscription container, so
            // requests from both are held in the same place.
            mCompositeSubscription = presenter.mCompositeSubscription
            attachView(this@BindPhoneActivity)
        }
        // The agreement line is built from three segments in order: plain consent text, then the
        // clickable user agreement, then the clickable privacy policy; display renders them
        // together.
        btv_protocol.reset()
        btv_protocol.setAutoBabushaText(
            getString(R.string.login_means_consent),
            12,
            R.color.theme_sub_text_color
        )
        // The agreement URL gets the current language appended by IntlUtils before the web page
        // opens.
        btv_protocol.setAutoBabushaText(
                getString(R.string.login_user_agreement), 12, R.color.theme_text_color2, R.color.transparent
            ) { _ ->
                AroUtils.goWebDefActivity(
                    IntlUtils.appendLanguageParam("${HttpCons.webAddr}/user_proto"),
                    getString(R.string.login_user_service_agreement)
                )

            }
        btv_protocol.setAutoBabushaText(
                getString(R.string.login_privacy_policy), 12, R.color.theme_text_color2, R.color.transparent
            ) { _ ->
                AroUtils.goWebDefActivity(HttpCons.privacyUrl, getString(R.string.login_tacit_title))
            }
        btv_protocol.display()

        // A transparent highlight keeps the tapped link segment from being tinted.
        btv_protocol.highlightColor =
            ContextCompat.getColor(mActivity, R.color.transparent)
    }

    override fun initEventAndData() {
        //延时弹出键盘
        mMain.mLaunch {
            // The 300 ms wait gives the layout time to settle before the soft keyboard is
            // requested for the phone field.
            mDelay(300)
            KeyBoardUtils.showSoftInput(et_phone)
        }
    }

    override fun initViewClick() {
        //键盘监听 键盘弹出 底部文案隐藏 键盘缩下 底部文案显示
        cusActionBar.setOnKeyboardListener { status, _ ->
            if (status) {
                ll_protocol.gone()
            } else {
                ll_protocol.visible()
            }
        }
        iv_back.setOnClickListener {
            finish()
        }

        et_phone.setControlView(bt_login)
        bt_login.setOnClickListener {
            KeyBoardUtils.hideSoftInput(et_phone)
            // Without the agreement ticked, only a toast appears and no code is requested.
            if (!checkbox.isChecked) {
                com.jallalia.utlis.ToastUtil.showShort(R.string.login_privacy_state_tip)
                return@setOnClickListener
            }
            val phoneView = et_phone
            // Request type 9 is sent with the field's region, the trimmed number and the field's
            // length limit; the Control callbacks below handle the three outcomes.
            bt_login.requestVerifyCode(
                9, phoneView.mRegionId, phoneView.text.toString().trim(), phoneView.limit, object :
                    RequestCodeView.Control {
                    override fun succ(phone: String, regionId: String, type: Int) {
                        // Extras are read by VerifyBindPhoneActivity under these keys; renaming
                        // any key here needs the same change there.
                        AnkoInternals.internalStartActivity(
                            this@BindPhoneActivity,
                            VerifyBindPhoneActivity::class.java,
                            arrayOf("extraData" to mData, "extraValue" to phone, "extraId" to regionId, "extraUrl" to uri)
                        )
                    }

                    // A non-null id means the account is banned and opens the ban dialog for that
                    // id; a null id shows the message as a toast.
                    override fun erro(id: Long?, s: String) {
                        if (id == null) {
                            com.jallalia.utlis.ToastUtil.showShort(s)
                        } else {
                            renderBanned(id)
                        }
                    }

                    override fun obtain(code: Int, msg: String) {
                        showMsgErroDialog(code, msg)
                    }
                })
        }
        tv_country.setOnClickListener {
            CountryListActivity.goResult(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the country-list request with RESULT_OK is handled. A cancelled pick or a missing
        // BeanCountry leaves the region unchanged.
        if (requestCode == CountryListActivity.RESULT_COUNTRY && resultCode == Activity.RESULT_OK) {
            // The safe cast turns any other extra type into null, which skips the update.
            val beanCountry = data?.getExtraData() as? BeanCountry
            if (beanCountry != null) {
                et_phone.mRegionId = beanCountry.regionId
                // Region, length limit and prefix label all come from the same regionId, so they
                // always change together.
                et_phone.limit = RegionLimitUtils.diaCodeLengthLimit(beanCountry.regionId)
                tv_country.text = "+${beanCountry.regionId}"
                // The old number is cleared because it may be longer than the new region allows.
                et_phone.setText("")
                // This filter replaces every existing filter on the field with a single length
                // cap; the chosen country and region are then saved to the user info.
                val filters = arrayOfNulls<InputFilter>(1)
                filters[0] = InputFilter.LengthFilter(RegionLimitUtils.diaCodeLengthLimit(beanCountry.regionId)) //需要过滤的长度
                et_phone.setFilters(filters)
                //保存国家
                UserInfoUtils.getInstance().saveOther(countryName = beanCountry.country, regionId = beanCountry.regionId)

            }
        }
    }

    /**
     * 异常弹框
     */
    fun showErroDialog(erroMsg: String,confirm:String)
    {
        // An empty message shows nothing at all.
        if(erroMsg.isEmpty()) return
        // Line breaks are removed so the message fits on one title line, for example "Bad\ncode"
        // becomes "Badcode".
        val title = erroMsg.replace("\n", "")
        if(mErroDialog==null)
        {
            mErroDialog = ConfirmDialog().setTitle(title).setConfirm(confirm).setOutCancel(false) as ConfirmDialog
        }else
        {
            mErroDialog?.setTitle(title)?.setConfirm(confirm)
        }
        mErroDialog?.run { show(mActivity) }

    }

    /**
     * 异常弹框
     */
    fun showMsgErroDialog(code: Int,erroMsg: String)
    {
        if(erroMsg.isEmpty()) return


        val title = erroMsg.replace("\n", "")
        // Codes 301 and 302 share one "sent too frequently" dialog and differ only in its body
        // text; any other code becomes a toast of the cleaned message.
        when(code)
        {
            301,302->{
                ConfirmCancelDialog().setTitle(getString(R.string.login_verification_code_sent_too_frequently)).setContent(
                    when(code)
                    {
                        301 -> getString(R.string.login_no_received_reson)
                        302 -> getString(R.string.login_exceeded_change_login_method)
                        else->""
                    }).setCancel(getString(R.string.login_close)).setConfirm(getString(R.string.login_check_the_reason))
                    .setConfirmListener {
                        // Opens ErroReasonActivity with no extras.
                        AnkoInternals.internalStartActivity(mActivity, ErroReasonActivity::class.java, arrayOf())
                    }.show(mActivity)
            }else->
            {
                com.jallalia.utlis.ToastUtil.showShort(title)
            }

        }


    }

    override fun rendAppeal(userId: Long, data: BeanAppeal?) {
        // A new appeal starts when none exists or the last one has status 20; any other status
        // opens the progress page with that status.
        if(data==null)
        {
            AppealActivity.go(mActivity,userId)
        }else
        {
            if(data.status==20)
            {   //申诉结束 再次新建申诉
                AppealActivity.go(mActivity,userId)
            }else
            {   //管理员审核流程还没结束 已经开始申诉 进进度页
                SubAppealActivity.go(mActivity,userId,status = data.status)
            }
        }

    }


    /**
     * 被封
     */
    override fun renderBanned(l: Long) {
        ProgressDialog.getInstance().dismiss()
        // The cancel button only closes the dialog; confirm opens the ban detail for id l, passing
        // true.
        ConfirmCancelDialog()
            .setTitle(getString(R.string.base_login_account_banned))
            .setContent(getString(com.jallalia.module.setting.R.string.base_account_all_banned_login))
            .setCancel(getString(com.jallalia.module.setting.R.string.setting_confrim))
            .setConfirm(getString(com.jallalia.module.setting.R.string.bar_title_appeal_list))
            .setConfirmListener {
                AccountBannedDetailActivity.go(mActivity,l,true)
            }.show(mActivity)
    }

    override fun rederLoginCheck(msg: String) {
    }

    /**
     * Closes any progress dialog before asking the presenter for the ban record of userId.
     */
    protected fun getBannedData(userId: Long) {
        ProgressDialog.getInstance().dismiss()
        presenter.getBanned(userId)

    }



}
