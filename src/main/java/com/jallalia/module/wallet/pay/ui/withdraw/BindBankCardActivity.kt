/*
 * Runs the bank-card binding form: it reads a bank name, card number, phone and SMS code, enables
 * the bind button from their lengths, and sends requests to BindBankViewModel. The view model
 * holds the shared state, and its bankName, mIsCountDown, downTime and bindResult values drive the
 * bank label, the code button's countdown text and closing on success. initUI wires the views,
 * click handlers and text watchers, and initObserve subscribes to the view model.
 * SearchBankNameDialog receives the same view model instance, so a choice made there can reach
 * this screen through that shared state. onDestroy stops the view model's work unless the activity
 * is only being recreated.
 */
package com.jallalia.module.wallet.pay.ui.withdraw

import android.text.Editable
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.jallalia.lib.base.BasePopupActivity
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.module.wallet.pay.R
import com.jallalia.module.wallet.pay.bean.WithdrawInfo
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.utlis.ToastUtil
import kotlinx.coroutines.Job

class BindBankCardActivity : BasePopupActivity() {

    private var mCountDownJob: Job? = null


    /**
     * NewInstanceFactory requires BindBankViewModel to have a no-argument constructor; the
     * instance is scoped to this activity, so it outlives configuration changes.
     */
    internal val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())
            .get(BindBankViewModel::class.java)
    }


    override fun initUI() {
        super.initUI()
        val tvBank = findViewById<AppCompatTextView>(R.id.tv_select_bank)
        val etAccount = findViewById<AppCompatEditText>(R.id.et_bank_account)
        val etPhone = findViewById<AppCompatEditText>(R.id.et_bank_phone)
        val etCode = findViewById<AppCompatEditText>(R.id.et_code)
        val btnCode = findViewById<AppCompatTextView>(R.id.btn_phone_code)
        val btn = findViewById<Button>(R.id.btn_bind)
        // Only the phone field's hint is shrunk to 12 here; the other hints keep their layout
        // size.
        setEditTextHintTextSize(etPhone, "请输入在银行预留手机号", 12)
        val ivClose = findViewById<AppCompatImageView>(R.id.iv_close)
        ivClose.setOnDebouncedClickListener {
            finish()
        }
        // The safe cast turns a missing or wrongly typed extra into null, which leaves the form
        // empty. The bank name goes through the view model, so the bankName observer fills the
        // label.
        val info = intent.getSerializableExtra("realInfo") as? WithdrawInfo
        if (info != null) {
            mViewModel.selectBank(info.bankName)
            etAccount.setText(info.cardNo)
            etPhone.setText(info.phone)
        }
        tvBank.setOnDebouncedClickListener {
            // Hides the soft keyboard before the bank search dialog opens as a bottom sheet with
            // height 400.
            KeyboardUtils.hideSoftInput(mActivity)
            val dialog = SearchBankNameDialog(mViewModel)
                .setShowBottom(true)
                .setHeight(400)
            dialog.show(supportFragmentManager)
        }
        // Watching the label means a bank set by the bankName observer also re-checks the bind
        // button.
        tvBank.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {

                bottomViewEnable()
            }

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }
        })

        etAccount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                bottomViewEnable()
            }

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }
        })

        etPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                bottomViewEnable()
                // While counting down the code button state is driven by the timer
                if(mViewModel.mIsCountDown.value != true){
                    refreshCodeEnable()
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }
        })

        etCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                bottomViewEnable()
            }

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }
        })
        // Checks run in a fixed order: phone length, then phone pattern, then bank, then card
        // length. Only a failed pattern shows a toast. Example: an 11-digit phone that matches the
        // pattern, with an empty bank label, returns without sending a request.
        btnCode.setOnDebouncedClickListener {
            val phone = etPhone.text?.toString()?.trim()?:""
            // With fewer than 11 characters the tap returns silently; outside a countdown,
            // refreshCodeEnable has normally disabled the button already.
            if(phone.length < 11){
                return@setOnDebouncedClickListener
            }
            if(RegexUtils.isMobileSimple(phone)){
                val bankName = tvBank.text.toString()
                if(bankName.isEmpty()){
                    return@setOnDebouncedClickListener
                }
                val cardNo = etAccount.text.toString().trim()
                if(cardNo.length < 12){
                    return@setOnDebouncedClickListener
                }

                // This screen starts nothing itself and only reacts to mIsCountDown and downTime.
                mViewModel.getCodeByPhone(bankName,cardNo,phone)
            }else{
                ToastUtil.showShort("请输入正确的手机号")
            }
        }
        // Outside a countdown the button is enabled only when bottomViewEnable's length rules
        // hold. Here only the agreement checkbox and the phone pattern are checked again, and the
        // code length is not re-validated.
        btn.setOnDebouncedClickListener{

            val cbAgreement: CheckBox = findViewById(R.id.checkbox)
            if (!cbAgreement.isChecked) {
                ToastUtil.showShort("请先勾选同意相关协议")
                return@setOnDebouncedClickListener
            }
            val bankName = tvBank.text.toString()
            val cardNo = etAccount.text.toString().trim()
            val phone = etPhone.text.toString().trim()
            if (!RegexUtils.isMobileSimple(phone)) {
                ToastUtil.showShort("请输入正确的手机号")
                return@setOnDebouncedClickListener
            }
            val code = etCode.text.toString().trim()
            mViewModel.bindBankCard(bankName, cardNo, phone,code)
        }
        // Segments are appended between reset() and display(); the second segment takes a click
        // handler.
        findViewById<BabushkaText>(R.id.tv_agreement).apply {
            reset()
            setAutoBabushaText("由云账户提供服务，已阅读并同意\n", 12, R.color.gray_b6b7ba)
            setAutoBabushaText(
                "《云账户灵活就业合作伙伴协议》", 12, R.color.gray_6d6f76, R.color.transparent
            ) {
                // Load the agreement url and open it in the web page
                mViewModel.getProtocol()
                    .setOnSuss { rule, msg ->
                        if (rule != null) {
                            AroUtils.goWebActivity(rule.url, "云账户灵活就业合作伙伴协议",false)
                        }

                    }.setOnFail { code, errMsg, errVal ->
                        ToastUtil.showShort(errMsg)
                    }
            }
            display()
        }
    }

    /**
     * Sets the code button from the phone length alone: enabled and green at 11 or more trimmed
     * characters, grey and disabled otherwise. isFirst chooses between the first-request label and
     * the reacquire label. Example: 10 digits gives a disabled grey button.
     */
    private fun refreshCodeEnable(){
        val btnCode = findViewById<AppCompatTextView>(R.id.btn_phone_code)
        val etPhone = findViewById<AppCompatEditText>(R.id.et_bank_phone)
        val phone = etPhone.text?.toString()?.trim()?:""
        val isPhoneOk = phone.length >= 11
        btnCode.isEnabled = isPhoneOk
        btnCode.text = getString(if(mViewModel.isFirst) R.string.get_code else R.string.home_reacquire)
        if(isPhoneOk){
            btnCode.setTextColor(ColorUtils.getColor(R.color.green_00d394))
        }else{
            btnCode.setTextColor(ColorUtils.getColor(R.color.gray_b6b7ba))
        }
    }

    /**
     * Enables binding only when all trimmed fields meet their minimums: a non-empty bank, a card
     * of at least 12 characters, a phone of at least 11 and a code of at least 6. Example: an
     * 11-digit card keeps the button disabled whatever the other fields hold. Every watcher calls
     * this, so it runs on each edit.
     */
    private fun bottomViewEnable() {
        val tvBank = findViewById<AppCompatTextView>(R.id.tv_select_bank)
        val etAccount = findViewById<AppCompatEditText>(R.id.et_bank_account)
        val etPhone = findViewById<AppCompatEditText>(R.id.et_bank_phone)
        val etCode = findViewById<AppCompatEditText>(R.id.et_code)
        val btn = findViewById<Button>(R.id.btn_bind)
        val bankName = tvBank.text.toString()
        val account = etAccount.text.toString().trim()
        val phone = etPhone.text.toString().trim()
        val code = etCode.text.toString().trim()
        btn.isEnabled = bankName.isNotEmpty() && account.length >= 12 && phone.length >= 11 && (code.length >= 6)
    }

    override fun initEventAndData() {
    }

    override fun getContentViewId() = R.layout.home_activity_bind_bank_card

    override fun onDestroy() {
        // quick() runs before super.onDestroy(), except on a configuration change, where the
        // view model and its countdown survive.
        if (!isChangingConfigurations) {
            mViewModel.quick()
        }
        super.onDestroy()
    }
    override fun initObserve() {
        super.initObserve()
        // While counting down, the button is forced to disabled and grey and shows the reacquire
        // label plus the current downTime value. When the countdown ends, the phone-based state
        // returns and any job held in mCountDownJob is cancelled.
        observe(mViewModel.mIsCountDown) {
            if(it){
                val btnCode = findViewById<AppCompatTextView>(R.id.btn_phone_code)
                btnCode.isEnabled = false
                btnCode.setTextColor(ColorUtils.getColor(R.color.gray_b6b7ba))
                btnCode.text = getString(R.string.home_reacquire) + mViewModel.downTime.value + "s"
            }else{
                refreshCodeEnable()
                mCountDownJob?.cancel()
            }
        }
        // Each tick rewrites only the label. A tick that arrives after the countdown has ended
        // falls back to refreshCodeEnable. Example: downTime 42 during a countdown shows the
        // reacquire label followed by "42s".
        observe(mViewModel.downTime){
            if(mViewModel.mIsCountDown.value == true){
                val btnCode = findViewById<AppCompatTextView>(R.id.btn_phone_code)
                btnCode.text = getString(R.string.home_reacquire) + it + "s"
            }else{
                refreshCodeEnable()
            }
        }
        // This is the only place the bank label is set, and setting it also fires the label's
        // watcher.
        observe(mViewModel.bankName){
            val tvBank = findViewById<AppCompatTextView>(R.id.tv_select_bank)
            tvBank.text = it
        }
        // Only a true result closes the screen; false leaves the form open.
        observe(mViewModel.bindResult){
            if(it){
                finish()
            }
        }
    }
    /**
     * The span's true flag makes the size count in dp, and because it sits on the hint only, typed
     * text keeps the view's own size. Example: 12 draws the hint at 12dp.
     */
    fun setEditTextHintTextSize(editText: EditText, hint: String, hintTextSize: Int) {
        val ss = SpannableString(hint)
        val sizeSpan = AbsoluteSizeSpan(hintTextSize, true)
        ss.setSpan(sizeSpan, 0, ss.length, SPAN_EXCLUSIVE_EXCLUSIVE)
        editText.hint = SpannableString(ss)
    }
}
