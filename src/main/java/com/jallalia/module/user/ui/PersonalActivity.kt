/*
 * Shows the signed-in user's profile and lets each field be edited. The data comes from an
 * observer on UserInfoUtils, which fills the rows through setUserInfo. Taps on the rows open
 * editor activities with request codes, a gender sheet or a date picker. onActivityResult turns
 * each returned "content" extra into a presenter.modifyPersonal call, picked by request code. For
 * mail, phone and login account, it also posts the three contact fields through AddrApi. After a
 * successful change, renderUserSuss reloads the data. Every touch also passes through a
 * GestureDetector that is built on first use and bound to one account text view.
 */
package com.jallalia.module.user.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.bean.BeanUserInfo
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.extend.setExtConvertListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.http.AddrApi
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.utlis.SensitiveWordManager
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.ClearEditText
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.lib.widget.datepicker.date.DatePickerFragment
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.lib.widget.face.QMUISelectTextGestureListener
import com.jallalia.lib.widget.face.SelectCopyFaceView
import com.jallalia.module.setting.presenter.PersonalContract
import com.jallalia.module.setting.presenter.PersonalPresenter
import com.jallalia.module.user.R
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger

import java.util.Calendar
import java.util.Locale

/**
 * Reachable through the router at this path. The annotation supplies the presenter type, which the
 * base class exposes as presenter.
 */
@Route(path = "/user/personal")
@RequiresPresenter(PersonalPresenter::class)
class PersonalActivity : BaseMVPActivity<PersonalPresenter>(), PersonalContract.View {


    /**
     * Layout that holds every item, text view and container that the findViewById calls below look
     * up.
     */
    override fun getContentViewId(): Int {
        return R.layout.activity_personal
    }

    /**
     * Runs from onStart and from renderUserSuss, so the real-auth check and the userObserve
     * registration are made again on each of those calls. Each user-info emission is handed to
     * setUserInfo.
     */
    override fun initEventAndData() {
        presenter.checkRealAuthVisibility()
        UserInfoUtils.getInstance().userObserve(this) {
            setUserInfo(it)
        }
    }


    /**
     * Loads the avatar even when userInfo is null, passing a null icon to ImageLoader. All other
     * rows are filled only when userInfo is non-null, so with no user the text rows keep whatever
     * they showed before.
     */
    private fun setUserInfo(userInfo: BeanUserInfo?) {
        val userIcon = userInfo?.userIcon
        ImageLoader.loadAvatar(userIcon,findViewById(R.id.iv_icon))
        userInfo?.let {
            findViewById<CusUserItem>(R.id.item_phone).setValue(userInfo.cellphone)
            findViewById<CusUserItem>(R.id.item_mail).setValue(userInfo.mail)
            findViewById<CusUserItem>(R.id.item_account).setValue(userInfo.loginAccount)




            findViewById<CusUserItem>(R.id.item_nickname).setValue(userInfo.nickname)

            findViewById<SelectCopyFaceView>(R.id.scfv_q_account).setText(userInfo.account)
            findViewById<SelectCopyFaceView>(R.id.scfv_liang_account).setText(userInfo.account)

            // Maps the numeric gender to a label: 0 gives the male string, 1 gives the female
            // string, and any other value, for example 2, gives an empty string. An empty result
            // is then treated as not filled in.
            val gender = when {
                userInfo.gender == 0 -> StringUtils.getString(R.string.base_male)
                userInfo.gender == 1 -> StringUtils.getString(R.string.base_female)
                else -> ""
            }
            if (TextUtils.isEmpty(gender)) {
                // The red badge stays until the user taps the gender row once. That tap stores
                // true under a key built from the user id, for example "gender_click_42" for user
                // 42, so the flag is kept separately for each account on the device.
                if (!(SPUtils.get("gender_click_" + UserInfoUtils.getInstance().userId, false) as Boolean)) {
                    findViewById<CusUserItem>(R.id.item_gender).setRedBadge(true)
                }
                findViewById<CusUserItem>(R.id.item_gender).setValue(StringUtils.getString(R.string.user_imperfect))

            } else {
                findViewById<CusUserItem>(R.id.item_gender).setValue(gender)
            }

            Mloger.d("生日 -》" + userInfo.birthday)

            // An empty or null birthday shows the incomplete label, with the same per-user badge
            // rule as gender but under a "birthday_click_" key.
            if (TextUtils.isEmpty(userInfo.birthday)) {
                if (!(SPUtils.get("birthday_click_" + UserInfoUtils.getInstance().userId, false) as Boolean)) {
                    findViewById<CusUserItem>(R.id.item_birthday).setRedBadge(true)
                }
                findViewById<CusUserItem>(R.id.item_birthday).setValue(StringUtils.getString(R.string.user_imperfect))
            } else {
                // Parses the stored birthday with LOCALE_FORMAT_DAY and reformats it with
                // LOCALE_FORMAT_CH_NO_HM. The result is kept in the birthday field, because the
                // date-picker click handler parses that same format back to preselect the date.
                birthday = TimeUtils.date2String(
                    TimeUtils.string2Date(userInfo.birthday, TimeUtils.LOCALE_FORMAT_DAY),
                    TimeUtils.LOCALE_FORMAT_CH_NO_HM
                )
                // When the app language is English, the row shows the raw server string. The
                // reformatted value is still stored in birthday for the picker.
                if (IntlUtils.getAppLocale().language.equals(Locale.ENGLISH.language)) {
                    findViewById<CusUserItem>(R.id.item_birthday).setValue(userInfo.birthday)

                } else {
                    findViewById<CusUserItem>(R.id.item_birthday).setValue(birthday)

                }
            }

            // isLiang picks which of the two account views is visible. scfv_liang_account sits
            // inside ll_liang, so hiding the container hides it as well.
            if (UserInfoUtils.getInstance().isLiang) {
                findViewById<SelectCopyFaceView>(R.id.scfv_q_account).gone()
                findViewById<LinearLayout>(R.id.ll_liang).visible()
            } else {
                findViewById<LinearLayout>(R.id.ll_liang).gone()
                findViewById<SelectCopyFaceView>(R.id.scfv_q_account).visible()
            }
            // The row's arrow is hidden when accountchange is true and shown when it is false.
            // This matches the click handler, which opens the editor only in the false case.
            findViewById<CusUserItem>(R.id.item_q_account).setArrowVisibility(!(userInfo.accountchange!!))

        }


    }

    /**
     * Holds the birthday in LOCALE_FORMAT_CH_NO_HM form. It stays null until a user with a
     * birthday has been shown. It is not updated when a new date is picked, only when user info is
     * delivered again.
     */
    private var birthday: String? = null

    override fun initViewClick() {
        findViewById<CusUserItem>(R.id.item_avatar).setOnClickListener {
            startActivity(
                Intent(
                    mActivity,
                    AvatarActivity::class.java
                )
            )
        }
        // Stores the clicked flag and clears the badge before the dialog opens, so the badge stays
        // off even if the user cancels.
        findViewById<CusUserItem>(R.id.item_gender).setOnClickListener {
            SPUtils.put("gender_click_" + UserInfoUtils.getInstance().userId, true)
            findViewById<CusUserItem>(R.id.item_gender).setRedBadge(false)
            selectGender()
        }
        findViewById<CusUserItem>(R.id.item_phone).setOnClickListener {
            // The request codes tell the results apart in onActivityResult: 1005 is phone, 1003 is
            // mail, 1004 is login account, 1001 is nickname, and 1002 is the account row below.
            ActivityUserUpdateDialog.go(this@PersonalActivity, 1005)
        }
        findViewById<CusUserItem>(R.id.item_mail).setOnClickListener {
            ActivityUserUpdateDialog.go(this@PersonalActivity, 1003)
        }

        findViewById<CusUserItem>(R.id.item_account).setOnClickListener {
            ActivityUserUpdateDialog.go(this@PersonalActivity, 1004)
        }


        findViewById<CusUserItem>(R.id.item_nickname).setOnClickListener {
            ActivityNickNameDialog.go(this@PersonalActivity, 1001)
        }
        // When isLiang is true, or when accountchange is true, a tap only starts text selection on
        // the visible account view; an empty Point is passed as the touch location. Otherwise it
        // opens the editor with 1002, which has no case of its own in onActivityResult and reaches
        // the else branch as status_message.
        findViewById<CusUserItem>(R.id.item_q_account).setOnClickListener {
            val userInfo = UserInfoUtils.getInstance().userInfo


            if (UserInfoUtils.getInstance().isLiang) {
                findViewById<SelectCopyFaceView>(R.id.scfv_liang_account).performLongClickSelect(Point())
            } else {
                if (UserInfoUtils.getInstance().userInfo?.accountchange == true) {
                    findViewById<SelectCopyFaceView>(R.id.scfv_q_account).performLongClickSelect(Point())
                } else {
                    ActivityNickNameDialog.go(this@PersonalActivity, 1002)
                }
            }
        }


        findViewById<CusUserItem>(R.id.item_qrcode).setOnClickListener {
            startActivity(Intent(mActivity, UserScanActivity::class.java))
        }

        findViewById<CusUserItem>(R.id.item_birthday).setOnClickListener {
            SPUtils.put("birthday_click_" + UserInfoUtils.getInstance().userId, true)
            findViewById<CusUserItem>(R.id.item_birthday).setRedBadge(false)

            val fragment = DatePickerFragment()
            // Preselects the last known birthday. Calendar.MONTH counts from zero, so March is
            // read as 2 and passed as 3 to match what setSelectedDate expects.
            if (birthday?.isNotEmpty() == true) {
                val calendar = Calendar.getInstance()
                val date = TimeUtils.string2Date(birthday, TimeUtils.LOCALE_FORMAT_CH_NO_HM)
                calendar.time = date
                val year = calendar.get(Calendar.YEAR)
                val month = calendar.get(Calendar.MONTH)
                val day = calendar.get(Calendar.DAY_OF_MONTH)
                fragment.setSelectedDate(year, month + 1, day)
            }

            // The callback receives the chosen date in milliseconds. A future date only shows a
            // toast and sends nothing. Otherwise the row is updated at once, before the
            // presenter's request completes, and the millisecond value is sent as the birthday.
            fragment.setOnDateChooseListener {
                if (it > System.currentTimeMillis()) {
                    ToastUtil.showLong(R.string.user_select_birth)
                    return@setOnDateChooseListener
                }
                findViewById<CusUserItem>(R.id.item_birthday).setValue(
                        TimeUtils.millis2String(
                                it,
                                TimeUtils.LOCALE_FORMAT_CH_NO_HM
                        )
                )
                presenter.modifyPersonal(birthday = it)
            }
            fragment.show(supportFragmentManager, "DatePickerFragment")
        }

    }

    /**
     * Results are handled only for RESULT_OK. A cancelled editor, or one with no "content" extra,
     * changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1001 -> {
                    data?.let {
                        val stringExtra = it.getStringExtra("content")
                        stringExtra?.let {
                            presenter.modifyPersonal(
                            nickname = it
                            )
                        }
                    }
                }
                1003 -> {
                    data?.let {
                        val stringExtra = it.getStringExtra("content")
                        stringExtra?.let {
                            presenter.modifyPersonal(
                            mail = it
                            )
                            // The update carries all three contact fields. The edited one comes
                            // from the result; the other two come from the cached user info, or an
                            // empty string when they are missing. The success callback does
                            // nothing, and a failure is only logged.
                            val map = hashMapOf<String, Any>(
                                "mail" to it,
                                "login_account" to (UserInfoUtils.getInstance().userInfo?.loginAccount ?: ""),
                                "cell_phone" to (UserInfoUtils.getInstance().userInfo?.cellphone ?: "")
                            )
                            AddrApi.getInstance().userInfoUpdate(map).subscribeRes(
                                { resultCode, result, refresh ->
                                },
                                {
                                    Mloger.d("userInfoUpdate resultCode: ${it.code} data: ${it.data} msg: ${it.msg}")
                                }
                            )
                        }
                    }
                }
                1005 -> {
                    data?.let {
                        val stringExtra = it.getStringExtra("content")
                        stringExtra?.let {
                            presenter.modifyPersonal(
                            cell_phone = it
                            )
                            // Same pattern as the mail case, with cell_phone taken from the result
                            // and the other two fields from the cached user.
                            val map = hashMapOf<String, Any>(
                                "cell_phone" to it,
                                "login_account" to (UserInfoUtils.getInstance().userInfo?.loginAccount ?: ""),
                                "mail" to (UserInfoUtils.getInstance().userInfo?.mail ?: "")

                            )
                            AddrApi.getInstance().userInfoUpdate(map).subscribeRes(
                                { resultCode, result, refresh ->
                                },
                                {
                                    Mloger.d("userInfoUpdate resultCode: ${it.code} data: ${it.data} msg: ${it.msg}")
                                }
                            )
                        }
                    }
                }
                1004 -> {
                    data?.let {
                        val stringExtra = it.getStringExtra("content")
                        stringExtra?.let {

                            presenter.modifyPersonal(
                            login_account = it
                            )
                            // Same pattern again, with login_account taken from the result.
                            val map = hashMapOf<String, Any>(
                                "login_account" to it,
                                "mail" to (UserInfoUtils.getInstance().userInfo?.mail ?: ""),
                                "cell_phone" to (UserInfoUtils.getInstance().userInfo?.cellphone ?: "")

                            )
                            AddrApi.getInstance().userInfoUpdate(map).subscribeRes(
                                { resultCode, result, refresh ->
                                },
                                {
                                    Mloger.d("userInfoUpdate resultCode: ${it.code} data: ${it.data} msg: ${it.msg}")
                                }
                            )
                        }
                    }
                }
                else -> {
                    // Handles request code 1002 and any other code not listed above, sending the
                    // returned text as status_message.
                    data?.let {
                        val stringExtra = it.getStringExtra("content")
                        stringExtra?.let {
                            presenter.modifyPersonal(
                            status_message = it
                            )
                        }
                    }
                }

            }
        }
    }

    /**
     * Reloads the profile each time the screen becomes visible, for example after returning from
     * AvatarActivity or UserScanActivity.
     */
    override fun onStart() {
        super.onStart()
        initEventAndData()
    }

    /**
     * Opens a bottom sheet with 16-pixel corner radius. Each choice sends a change only when it
     * differs from the current gender: male is checked with isGenderMan, female with the
     * getGender() comparison. Choosing the current value, or tapping cancel, just closes the
     * sheet.
     */
    private fun selectGender() {
        NiceDialog.init().setLayoutId(R.layout.dialog_personal_gender)
                .setExtConvertListener { holder, dialog ->
                    holder.setLayoutParentRadius(R.id.qmui_ll, 16)
                    holder.setOnClickListener(R.id.tv_man) {
                        if (!UserInfoUtils.getInstance().isGenderMan) {
                            val usex = UserInfoUtils.getInstance().getGenderInt(true)
                            presenter.modifyPersonal(gender = usex)
                        }
                        dialog.dismiss()
                    }
                    holder.setOnClickListener(R.id.tv_woman) {
                        if (UserInfoUtils.getInstance().getGender() != "nv") {
                            val usex = UserInfoUtils.getInstance().getGenderInt(false)
                            presenter.modifyPersonal(gender = usex)
                        }
                        dialog.dismiss()
                    }
                    holder.setOnClickListener(R.id.tv_cancel) {
                        dialog.dismiss()
                    }
                }.setShowBottom(true)
                .show(mActivity)
    }

    /**
     * Reloading data after a success makes the rows show the server's values once the observer
     * emits again.
     */
    override fun renderUserSuss() {
        ToastUtil.showShort(R.string.user_modification_success)
        initEventAndData()
    }

    override fun renderUserFail(s: String) {
        ToastUtil.showLong(s)
    }


    /**
     * Created on the first touch, bound to whichever account view isLiang pointed to at that
     * moment. It is not rebuilt if that choice changes later.
     */
    private var mGestureDetector: GestureDetector? = null

    /**
     * Every event goes to the detector first. Its return value is ignored, so normal dispatch to
     * child views always goes ahead.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (mGestureDetector == null) {
            val userInfo = UserInfoUtils.getInstance().userInfo
            val liang = UserInfoUtils.getInstance().isLiang;
            val view = if (liang) {
                findViewById<SelectCopyFaceView>(R.id.scfv_liang_account)
            } else {
                findViewById<SelectCopyFaceView>(R.id.scfv_q_account)
            }
            mGestureDetector = GestureDetector(
                this, QMUISelectTextGestureListener(view)
            )
        }
        ev?.let { mGestureDetector?.onTouchEvent(it) }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Bottom dialog for editing the nickname. The field is pre-filled with the cursor at the end,
     * and complete is enabled only while the trimmed text is non-empty. The keyboard opens on the
     * main dispatcher after a 300 ms delay, giving the dialog time to attach.
     */
    private fun showNickNameDialog() {
        NiceDialog().setLayoutId(R.layout.dialog_modify_nickname)
                .setConvertListener(object : ViewConvertListener() {
                    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog?) {
                        val tvEdit = holder.getView<ClearEditText>(R.id.tv_edit)
                        val tvComplete = holder.getView<TextView>(R.id.tv_complete)
                        tvEdit?.let {
                            it.setText(UserInfoUtils.getInstance().userInfo?.nickname)
                        }
                        tvEdit?.let {
                            it.setSelection(it.text.toString().length)
                        }
                        tvEdit.addTextChangedListener(object : TextWatcher {
                            override fun beforeTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    count: Int,
                                    after: Int
                            ) {
                            }

                            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                            override fun afterTextChanged(s: Editable?) {
                                tvComplete?.let {
                                    it.isEnabled = !s?.trim().isNullOrEmpty()
                                }
                            }
                        })
                        mMain.mLaunch(block = {
                            mDelay(300)
                            KeyBoardUtils.showSoftInput(tvEdit)
                        })
                        holder.setOnClickListener(R.id.tv_cancel) {
                            KeyBoardUtils.hideSoftInput(tvEdit)
                            dialog?.dismiss()
                        }
                        // Blank input returns early and leaves the dialog open. Text flagged by
                        // SensitiveWordManager also returns early, and checkWordAndToast shows its
                        // own toast.
                        holder.setOnClickListener(R.id.tv_complete) {
                            val nickname = tvEdit?.text?.toString() ?: ""
                            nickname.trim().let {
                                if (it.isEmpty()) return@setOnClickListener
                                if (SensitiveWordManager.getInstance().checkWordAndToast(it)) return@setOnClickListener
                                presenter.modifyPersonal(
                                nickname = it
                                )
                            }
                            KeyBoardUtils.hideSoftInput(tvEdit)
                            dialog?.dismiss()
                        }
                        // A touch whose view id matches the decor view's id closes the keyboard
                        // and the dialog. Returning true consumes every touch that reaches this
                        // listener.
                        dialog?.dialog?.window?.decorView?.setOnTouchListener { v, event ->
                            dialog?.dialog?.window?.decorView?.let {
                                if (v.id == it.id) {
                                    KeyBoardUtils.hideSoftInput(tvEdit)
                                    dialog?.dismiss()
                                }
                            }
                            true
                        }
                    }
                }).setShowBottom(true)
                .show(mActivity)
    }

    /**
     * 校验方法
     */
    fun matchValue(value: String): Boolean {
        // Returns false only when the value is non-empty, at least 8 characters long and starts
        // with a letter. For example, "abc12345" gives false, while "1abcdefg" or "abc" gives
        // true.
        val isRegex = !TextUtils.isEmpty(value) && value.length >= 8 && value[0].isLetter()
        return !isRegex
    }

    /**
     * 修改账号弹窗
     */
    private fun showQAccountDialog() {
        // Bottom dialog for editing the account text, pre-filled with the current account. It
        // sends the value as status_message and shows a hint line.
        NiceDialog().setLayoutId(R.layout.dialog_modify_account)
                .setConvertListener(object : ViewConvertListener() {
                    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog?) {
                        holder.setText(R.id.tv_dialog_title, StringUtils.getString(R.string.user_dialog_change_silent_sign))
                        holder.setVisibility(R.id.tv_hint, View.VISIBLE)
                        val tvEdit = holder.getView<ClearEditText>(R.id.tv_edit)
                        val tvComplete = holder.getView<TextView>(R.id.tv_complete)
                        tvEdit?.let {
                            it.setText(UserInfoUtils.getInstance().userInfo?.account)
                        }
                        tvEdit?.let {
                            it.setSelection(it.text.toString().length)
                        }

                        // Complete starts disabled, so submitting the unchanged account is
                        // blocked.
                        tvComplete?.isEnabled = false
                        tvEdit.addTextChangedListener(object : TextWatcher {
                            override fun beforeTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    count: Int,
                                    after: Int
                            ) {
                            }

                            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                            override fun afterTextChanged(s: Editable?) {
                                // While the text equals the current account, complete stays
                                // disabled. Otherwise it is enabled when the trimmed text is
                                // non-empty.
                                val equals = UserInfoUtils.getInstance().userInfo?.account?.equals(s.toString())
                                if (equals!!) {
                                    tvComplete?.isEnabled = false
                                } else {
                                    tvComplete?.let {
                                        it.isEnabled = !s?.trim().isNullOrEmpty()
                                    }
                                }
                            }
                        })
                        mMain.mLaunch(block = {
                            mDelay(300)
                            KeyBoardUtils.showSoftInput(tvEdit)
                        })
                        holder.setOnClickListener(R.id.tv_cancel) {
                            KeyBoardUtils.hideSoftInput(tvEdit)
                            dialog?.dismiss()
                        }
                        holder.setOnClickListener(R.id.tv_complete) {
                            val nickname = tvEdit?.let { it.text }?.toString() ?: ""
                            // matchValue returning false means the trimmed value passed the check,
                            // so it is sent and the dialog closes. For example, "abc12345" is
                            // sent, while "abc" instead shows the format-rule ConfirmDialog and
                            // closes the edit dialog without sending.
                            if (!matchValue(nickname.trim())) {
                                nickname.trim().let {
                                    if (it.isEmpty()) return@setOnClickListener
                                    presenter.modifyPersonal(
                                        status_message = it
                                    )
                                }

                                KeyBoardUtils.hideSoftInput(tvEdit)
                                dialog?.dismiss()
                            } else {
                                ConfirmDialog().setTitle(StringUtils.getString(R.string.user_account_format_error))
                                        .setContent(StringUtils.getString(R.string.user_account_format_rule))
                                        .setConfirm(StringUtils.getString(R.string.user_account_format_error_confirm))
                                        .show(this@PersonalActivity)
                                KeyBoardUtils.hideSoftInput(tvEdit)
                                dialog?.dismiss()
                            }
                        }
                        dialog?.dialog?.window?.decorView?.setOnTouchListener { v, event ->
                            dialog?.dialog?.window?.decorView?.let {
                                if (v.id == it.id) {
                                    KeyBoardUtils.hideSoftInput(tvEdit)
                                    dialog?.dismiss()
                                }
                            }
                            true
                        }
                    }
                }).setShowBottom(true)
                .show(mActivity)
    }

    /**
     * The real-auth visibility result requested in initEventAndData is not used on this screen.
     */
    override fun renderShowRealAuth(show: Boolean) {}

}
