/*
 * Main notification settings screen. It holds a gate switch plus sound and vibration switches kept
 * in CacheHelper's notice settings, and links to the system notification page and the chat and
 * call sub-screens. A message-hiding switch is saved on the server through PersonalPresenter. The
 * local switches use the same flip, save and reload steps, and the gate value picks which row
 * groups are visible. The message-hiding switch flips at once and is disabled while its request
 * runs; the View callbacks re-enable it and undo the flip on failure.
 */
package com.jallalia.module.setting.ui.notice

import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.bean.BeanUserInfo
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.CacheHelper
import com.jallalia.lib.widget.CustomSwitch
import com.jallalia.module.setting.R
import com.jallalia.module.setting.presenter.PersonalContract
import com.jallalia.module.setting.presenter.PersonalPresenter
import com.jallalia.module.setting.utils.NotificationUtils
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils
import kotlinx.android.synthetic.main.activity_notice_set.*
import org.jetbrains.anko.startActivity

@RequiresPresenter(PersonalPresenter::class)
class NoticeSetActivity : BaseMVPActivity<PersonalPresenter>(), PersonalContract.View {

    override fun getContentViewId(): Int {
        return R.layout.activity_notice_set
    }

    override fun initUI() {
        // While the screen password is enabled, the message-hiding switch starts disabled and its
        // row click does nothing.
        if (ScreenPwdUtils.isScreenPwdEnable()) {
            sh_msg_hide.isEnabled = false
        }

        item_gate.setOnClickListener {
            sh_gate.isChecked = !sh_gate.isChecked
            saveSet(gate = sh_gate.isChecked)
            setGate(sh_gate)
        }
        item_sound.setOnClickListener {
            sh_sound.isChecked = !sh_sound.isChecked
            saveSet(sound = sh_sound.isChecked)
            setGate(sh_sound)
        }
        item_vibration.setOnClickListener {
            sh_vibration.isChecked = !sh_vibration.isChecked
            saveSet(vibration = sh_vibration.isChecked)
            setGate(sh_vibration)
        }
        item_system.setOnClickListener {
            NotificationUtils.startNotificationByPush(mActivity)
        }
        item_app.setOnClickListener {
            startActivity<NoticeChatSetActivity>()
        }
        item_call.setOnClickListener {
            startActivity<NoticeCallSetActivity>()
        }

        item_msg_hide.setOnClickListener {
            if (!ScreenPwdUtils.isScreenPwdEnable() && sh_msg_hide.isEnabled) {//安全页打开的情况下不可点击
                // Disabling the switch blocks repeated taps until renderUserSuss or renderUserFail
                // enables it again.
                sh_msg_hide.isEnabled = false
                sh_msg_hide.isChecked = !sh_msg_hide.isChecked
                // A checked switch means messages are shown, so the value sent is the inverse. For
                // example, unchecked sends isHide true, converted by toInt.
                updateUserInfo(!sh_msg_hide.isChecked)
            }
        }
    }

    private fun updateUserInfo(isHide: Boolean) {
        presenter.modifyPersonal(
            null, null,
            null, null,
            null, null,
            null, null,
            isHide.toInt()
        )
    }

    private fun setGate(sh: CustomSwitch) {
        initEventAndData()
    }

    override fun initEventAndData() {
        val noticeSet = CacheHelper.getInstance().getNoticeSet()
        sh_gate.isChecked = noticeSet.gate
        val cus: BeanUserInfo? = UserInfoUtils.getInstance().getUserInfo()
        // If there is no user info or no msg_hidden value, this counts as not hidden, so the
        // switch shows checked.
        val isHide = cus?.msg_hidden?.toBoolean() ?: false
        sh_msg_hide.isChecked = !isHide
        setLltView(noticeSet.gate, noticeSet.sound, noticeSet.vibration)
    }


    fun setLltView(gate: Boolean, sound: Boolean, vibration: Boolean) {
        // With the gate off, all three groups are hidden. With it on, llt_high and llt_hide
        // appear, and llt_low stays hidden in both cases.
        if (!gate) {
            llt_high.gone()
            llt_low.gone()
            llt_hide.gone()

        } else {
            llt_high.visible()
            llt_low.gone()
            llt_hide.visible()
        }
    }

    fun saveSet(gate: Boolean? = null, sound: Boolean? = null, vibration: Boolean? = null) {
        val ns = CacheHelper.getInstance().getNoticeSet()
        gate?.let { ns.gate = it }
        sound?.let { ns.sound = it }
        vibration?.let { ns.vibration = it }
        CacheHelper.getInstance().saveNoticeSet(ns)
    }

    override fun renderUserSuss() {
        sh_msg_hide.isEnabled = true
    }

    override fun renderUserFail(msg: String) {
        sh_msg_hide.isEnabled = true
        // This flips the switch back to its state before the tap. For example, checked, then
        // tapped to unchecked, then a failure makes it checked again.
        sh_msg_hide.isChecked = !sh_msg_hide.isChecked
    }
}
