/*
 * Runs the server-ID step of login: the user types an ID, it is checked over HTTP, and login
 * continues only once that check has passed and a V2 register config has arrived. The input filter
 * and the text watcher gate what can be typed and when the button is enabled. Each 602 reply adds
 * one to an error record kept in MMKV, and five errors lock submission until more than an hour of
 * server time has passed. A ready config can arrive by two paths, the RegisterConfigStateManager
 * listener or an EventBus event, and both call LoginActivity.quickLogin only when
 * serverCheckSuccess is true.
 */
package com.jallalia.module.login.ui.login

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.jallalia.lib.api.bean.EventRegisterConfigRefresh
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.MMKVUtils
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.login.R
import com.jallalia.module.login.utils.RegisterConfigStateManager
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginVerifyServerIdFragment : BaseLoginFragment(), RegisterConfigStateManager.ConfigStateListener {
        /**
     * 客户端输入错误记录的数据类
     * @param count 连续错误次数
     * @param time 最后一次错误的服务器时间戳（毫秒）
     */
    data class InputErrorInfo(
        val count: Int = 0,
        val time: Long = 0
    )
    /**
     * Loaded in initEventAndData, so enableSubmitServerId, addErrorCount and clearErrorCount must
     * not run before it. Every change is written back to MMKV, so the lock survives the fragment
     * being recreated.
     */
    private lateinit var mErrorInfo: InputErrorInfo
    /**
     * Reset to false on each click and set to true only after a successful check, so a config that
     * arrives with no passed check does not trigger quickLogin.
     */
    var serverCheckSuccess = false
    /**
     * Set to WAITING on each click and to READY whenever a V2 config is reported loaded.
     */
    var flag = FLAG.WAITING

    enum class FLAG {
        WAITING,
        READY,
    }

    /**
     * Drops an inserted chunk when RegexUtils matches it as Chinese text, or when the chunk is
     * exactly one space or one newline. A pasted chunk with mixed content such as "a b" passes
     * unchanged, which is why the click handler strips spaces again.
     */
    private val mFilter =
        InputFilter { source, _, _, _, _, _ ->
            return@InputFilter if (RegexUtils.isZh(source) ||
                RegexUtils.isMatch(" ", source) ||
                RegexUtils.isMatch("\n", source)
            ) {
                ""
            } else {
                source
            }
        }

    override fun getContentViewId(): Int {
        return R.layout.fragment_login_verify_server_id
    }

    override fun rederLoginCheck(msg: String) {

    }

    override fun renderLoginFail(type: Int, code: Int, msg: String) {

    }

    override fun renderLoginSuss() {

    }

    override fun renderBtnEnable() {

    }

    override fun renderRegisterInfo(phone: String?) {

    }

    override fun initEventAndData() {
        EventBusUtils.register(this)

        // Gson returns null for the empty default string, so a first run falls back to a zero
        // count and zero time.
        mErrorInfo = GsonUtils.fromJson(MMKVUtils.getString("login", "server_id_error", ""), InputErrorInfo::class.java)
            ?: InputErrorInfo()
        // Long-pressing the title hands off to the app's debug listener. When no listener is set
        // it returns false, so the long click is not consumed.
        requireView().findViewById<TextView>(R.id.textView).setOnLongClickListener {
            (BaseApp.instance() as? BaseApp)?.debugListener?.onDe(mActivity) ?: false
        }

        // Paired with removeListener in onDestroyView.
        RegisterConfigStateManager.addListener(this)

        requireView().findViewById<AppCompatEditText>(R.id.et_server_id).filters = arrayOf(mFilter)
        requireView().findViewById<AppCompatEditText>(R.id.et_server_id)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    requireView().findViewById<Button>(R.id.bt_login).isEnabled = s.toString().isNotEmpty()
                }
            })
        // A debounced click resets both readiness markers, so config that arrived from an earlier
        // attempt cannot trigger login until this check passes.
        requireView().findViewById<Button>(R.id.bt_login).setOnDebouncedClickListener {
                flag = FLAG.WAITING
                serverCheckSuccess = false
                // Spaces and newlines can still get in through pasted chunks that the filter lets
                // through, so they are removed before the empty check.
                val enterText = requireView().findViewById<AppCompatEditText>(R.id.et_server_id).text.toString().replace(" ", "")
                    .replace("\n", "")
                if (enterText.isEmpty()) {
                    return@setOnDebouncedClickListener
                }
                Mloger.d("[InputErrorInfo] $mErrorInfo")
                // Checks the lock before any request, so a locked user sees the limit dialog with
                // no network call.
                if(!enableSubmitServerId()){
                    showLimitDialog()
                    return@setOnDebouncedClickListener
                }
                ProgressDialog.getInstance().showPro(mActivity)
                KeyboardUtils.hideSoftInput(requireView().findViewById<AppCompatEditText>(R.id.et_server_id))
                HttpCons.checkServerId(enterText) { success, code, msg ->
                    if (success) {
                        KeyboardUtils.hideSoftInput(requireView().findViewById<AppCompatEditText>(R.id.et_server_id))
                        clearErrorCount()
                        // Set first: a cached config reaches the listeners below at once.
                        serverCheckSuccess = true
                        // Service ID verification successful, start config loading
                        try {
                            Mloger.d("[LoginVerifyServerIdFragment] Service ID verified, starting config loading")
                            RegisterConfigStateManager.startConfigLoading()
                        } catch (e: Exception) {
                            Mloger.e("[LoginVerifyServerIdFragment] Failed to start config loading: ${e.message}")
                        }
                        // Both branches save the ID. Only remember_server_flag decides whether the
                        // ID is put back into the field on the next open.
                        if (requireView().findViewById<CheckBox>(R.id.cb_remember_server).isChecked) {
                            SPUtils.put("remember_server_flag", true)
                            SPUtils.put("remember_server_id", enterText)
                        } else {
                            SPUtils.put("remember_server_flag", false)
                            SPUtils.put("remember_server_id", enterText)
                        }
                    } else {
                        // 601 and 602 show the server's message in a dialog, but only 602 counts
                        // toward the lock. For example, the fifth 602 raises count to 5 and sets
                        // time to now, so the duration is about zero and enableSubmitServerId
                        // returns false. The limit dialog is then shown instead of the message.
                        if(code == 601 || code == 602){
                            if(code == 602){
                                // 记录服务器ID输入错误次数
                                addErrorCount()
                                if(!enableSubmitServerId()){
                                    showLimitDialog()
                                    ProgressDialog.getInstance().dismiss()
                                    return@checkServerId
                                }
                            }
                            ConfirmDialog()
                                .setTitle(getString(R.string.tips))
                                .setContent(msg)
                                .setConfirm(getString(R.string.base_sure))
                                .show(childFragmentManager)
                            ProgressDialog.getInstance().dismiss()
                        }else{
                            // For any other failure, a positive code shows a toast and a zero or
                            // negative code shows a dialog. Both cases then dismiss the progress
                            // dialog.
                            if (code > 0) {
                                ToastUtil.showShort(msg)
                            } else {
                                ConfirmDialog()
                                    .setTitle(getString(R.string.tips))
                                    .setContent(msg)
                                    .setConfirm(getString(R.string.base_sure))
                                    .show(childFragmentManager)
                            }
                            ProgressDialog.getInstance().dismiss()
                        }
                    }
                }
        }
        // Restores a remembered ID. The text watcher then enables the button because the field is
        // no longer empty.
        if (SPUtils.get("remember_server_flag", false)) {
            requireView().findViewById<AppCompatEditText>(R.id.et_server_id).setText(SPUtils.get("remember_server_id", "").toString())
            requireView().findViewById<CheckBox>(R.id.cb_remember_server).isChecked = true
        }
        // Unchecking clears the saved ID at once. Checking the box saves nothing until the next
        // successful check.
        requireView().findViewById<CheckBox>(R.id.cb_remember_server).setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked) {
                SPUtils.put("remember_server_flag", false)
                SPUtils.put("remember_server_id", "")
            }
        }
    }
    internal fun showLimitDialog() {
        KeyboardUtils.hideSoftInput(requireView().findViewById<AppCompatEditText>(R.id.et_server_id))
        ConfirmDialog()
            .setTitle(getString(R.string.tips))
            .setContent(getString(R.string.login_input_error_too_many_times))
            .setConfirm(getString(R.string.base_sure))
            .show(childFragmentManager)
    }
    /**
     * 检查是否可以提交服务器ID
     */
    internal fun enableSubmitServerId(): Boolean {
        // Under five errors, submission is always allowed. For example, with count 5 and time T, a
        // check at T+30min gives 30m, which is not greater than 1h, so it returns false. At
        // T+61min it returns true and resets the record to zero.
        if (mErrorInfo.count < 5){
            return true
        }else {
            val dur = (TimeUtils.getServerMillis() - mErrorInfo.time)
                .toDuration(DurationUnit.MILLISECONDS)
            val maxWait = 1L.toDuration(DurationUnit.HOURS)
            val enable = dur > maxWait
            Mloger.d("[duration]$dur [hour1]$maxWait [enable]$enable")
            if (enable) {
                // 距上次错误超过1小时后清空错误记录
                clearErrorCount()
            }
            return enable
        }
    }
    /**
     * 错误次数+1并记录当前服务器时间
     */
    internal fun addErrorCount() {
        // Stamps server time rather than device time, and the lock window is measured against the
        // same source.
        mErrorInfo = mErrorInfo.copy(count = mErrorInfo.count+1,time = TimeUtils.getServerMillis())
        val info = GsonUtils.toJson(mErrorInfo)
        MMKVUtils.put("login", "server_id_error", info)
    }
    /**
     * 清空错误次数
     */
    internal fun clearErrorCount() {
        mErrorInfo =  InputErrorInfo(count = 0,time = 0)
        val info = GsonUtils.toJson(mErrorInfo)
        MMKVUtils.put("login", "server_id_error", info)
    }
    override fun showKeyboard() {
        super.showKeyboard()
        KeyboardUtils.showSoftInput(requireView().findViewById<AppCompatEditText>(R.id.et_server_id))
    }

    /**
     * When a config arrives before the server check passes, this only marks READY. quickLogin then
     * waits for a later notification after serverCheckSuccess becomes true.
     */
    override fun onConfigStateChanged(state: RegisterConfigStateManager.ConfigState) {
        // Check if V2 config load succeeded
        val v2Success = state.loadingState == RegisterConfigStateManager.LoadingState.SUCCESS && state.registerConfigV2 != null

        if (v2Success) {
            // V2 config loaded, check if we can proceed with login
            flag = FLAG.READY
            Mloger.d(state.registerConfigV2.toString())
            if (flag == FLAG.READY && serverCheckSuccess) {
                (mActivity as? LoginActivity)?.quickLogin()
            }
        } else if (state.hasError) {
            // V2 config loading failed
            ToastUtil.showShort(state.error?.message ?: "Loading V2 config failed")
            // On a load error the progress dialog is closed here, because nothing else ends the
            // pending attempt.
            ProgressDialog.getInstance().dismiss()
        }
    }

    /**
     * Delivered on the main thread. On a V2 config it also cancels the manager's timeout, which
     * the listener path does not do.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRegisterConfigRefresh(event: EventRegisterConfigRefresh) {
        Mloger.d("[RegisterConfigStateManager] onRegisterConfigRefresh: success=${event.isSuccess}, config=${event.registerConfigV2}")
        
        // Check if V2 config load succeeded
        val v2Success = event.isSuccess && event.registerConfigV2 != null

        if (v2Success) {
            // V2 config refreshed, proceed with login
            RegisterConfigStateManager.cancelTimeout()
            flag = FLAG.READY
            if (flag == FLAG.READY && serverCheckSuccess) {
                (mActivity as? LoginActivity)?.quickLogin()
            }
        }
    }

    /**
     * Stops both notification paths and closes any open progress dialog before the view goes away,
     * so no callback can reach requireView on a destroyed view.
     */
    override fun onDestroyView() {
        RegisterConfigStateManager.removeListener(this)
        ProgressDialog.getInstance().dismiss()
        EventBusUtils.unregister(this)
        super.onDestroyView()
    }
}
