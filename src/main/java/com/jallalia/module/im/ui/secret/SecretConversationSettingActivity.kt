/*
 * Runs the secret-conversation settings screen. The caller opens it for a result through go,
 * passing a type extra and an optional friend id extra. initUI reads both and sets whether the
 * remove entry starts disabled, the add and remove entries open the member screen, and the
 * home-entry switch and the feedback badge are backed by stored preferences. The EventBus
 * subscription lasts from initUI to onDestroy, and each EventControlSecretEnable event re-enables
 * or dims the remove entry. onResume plays a looping guide video that matches the app language,
 * and every back press returns RESULT_OK.
 */
package com.jallalia.module.im.ui.secret

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri

import com.jallalia.im.basic.event.EventControlSecretEnable
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.im.IMConfig
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.utils.secret.SecretFriendCons
import com.jallalia.utlis.SPUtils

import kotlinx.android.synthetic.main.activity_secret_conversation_setting.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

import java.util.Locale

class SecretConversationSettingActivity : BaseActivity() {

    companion object {
        const val SECRET_SETTING_CODE = 120
        /**
         * Starts the screen for a result with SECRET_SETTING_CODE, so the caller can tell this
         * result apart in its own onActivityResult; friendId defaults to null.
         */
        fun go(activity: Activity, type: Int, friendId: Long? = null) {
            val intent = Intent(activity, SecretConversationSettingActivity::class.java)
                    .setExtraType(type)
                    .setExtraId(friendId)
            activity.startActivityForResult(intent, SECRET_SETTING_CODE)
        }
    }

    @Deprecated("版本迭代中已没使用，只会是null")
    var mFriendId: Long? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_secret_conversation_setting
    }

    override fun initEventAndData() {
    }

    override fun initUI() {
        super.initUI()
        val type = intent.getExtraType() as Int
        mFriendId = intent.getExtraId() as? Long
        // The no-kouling and no-conversation types both start with remove disabled at 0.3 alpha,
        // and the normal type leaves it enabled; for any other type the modify-kouling entry gets
        // no click handler at all.
        if (type == SecretConversationActivity.MORE_DIALOG_TYPE_NAVIGATION_NO_KOULING) {
            cui_remove.isEnabled = false
            cui_remove.alpha = 0.3f
            cui_modify_kouling.setOnDebouncedClickListener {
                startActivity<SecretPwdSettingActivity>()
            }
        } else if (type == SecretConversationActivity.MORE_DIALOG_TYPE_NAVIGATION_NO_CONVERSATION) {
            cui_remove.isEnabled = false
            cui_remove.alpha = 0.3f
            cui_modify_kouling.setOnDebouncedClickListener {
                startActivity<SecretPwdSettingActivity>()
            }
        } else if (type == SecretConversationActivity.MORE_DIALOG_TYPE_NAVIGATION_NO_NORMAL) {
            cui_modify_kouling.setOnDebouncedClickListener {
                startActivity<SecretPwdSettingActivity>()
            }
        }
        sh_home_switch.setChecked(SecretFriendCons.isPrivateConversationEnterSwitch())
        // The badge key defaults to true, so the red badge shows until feedback has been opened
        // once.
        item_feedback.setRedBadge(SPUtils.get("guide_secret_feedback_red", true) as Boolean)
        // Registered here and unregistered in onDestroy; onMessageEvent only receives events while
        // this pairing holds.
        EventBusUtils.register(this)
    }

    override fun initViewClick() {
        cui_add.setOnClickListener {
            toAddSecret()
        }
        cui_remove.setOnClickListener {
            toRemoveSecret()
        }
        item_home_switch.setOnClickListener {
            // The switch flips first and its new checked state is then saved, so the stored flag
            // always matches what the switch shows.
            sh_home_switch.setChecked(!sh_home_switch.isChecked)
            SecretFriendCons.setPrivateConversationEnterSwitch(sh_home_switch.isChecked)
        }
        item_feedback.setOnDebouncedClickListener {
            startActivity<SecretFeedBackActivity>()
            // Clearing the key keeps the badge hidden on later visits as well as now.
            SPUtils.put("guide_secret_feedback_red", false)
            item_feedback.setRedBadge(false)
        }
    }

    override fun onResume() {
        super.onResume()
        // The theme background covers the view until the first video frame renders, and the info
        // listener below then makes it transparent.
        vv_navigation.setBackgroundResource(R.color.theme_bg_color)
        val locale = IntlUtils.getLanguage()
        // English uses the en clip, the two traditional Chinese tags use the hant clip, and every
        // other language falls back to the default clip.
        if (locale == Locale.US.language) {
            vv_navigation.setVideoURI(Uri.parse("android.resource://${packageName}/${R.raw.navigation_private_conversation_en}"))
        } else if (locale == "zh-Hant" || locale == "zh-Hant-HK") {
            //繁体
            vv_navigation.setVideoURI(Uri.parse("android.resource://${packageName}/${R.raw.navigation_private_conversation_hant}"))

        } else {
            vv_navigation.setVideoURI(Uri.parse("android.resource://${packageName}/${R.raw.navigation_private_conversation}"))
        }
        vv_navigation.setOnPreparedListener {
            it.isLooping = true
            it.setOnInfoListener { _, what, _ ->
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    vv_navigation.setBackgroundColor(Color.TRANSPARENT)
                }
                true
            }
        }
        // The URI is set again on each resume, so the guide video starts from the beginning every
        // time the screen returns.
        vv_navigation.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results from request codes 101 or 10001 are handled; with a non-null friend id,
        // the id is stored in IMConfig and the main activity is opened with 0.
        if (resultCode == Activity.RESULT_OK && (requestCode == 101 || requestCode == 10001)) {
            if (mFriendId != null) {
                IMConfig.IS_SHOW_DIALOG_AFTER_PRIVATE_KOULING_SET = mFriendId
                AroUtils.goMainActivity(0)
            }
            if (requestCode == 10001) {
                if (mFriendId == null) {
                    // For 10001 without a friend id, this closes the screen through onBackPressed,
                    // so the caller also receives RESULT_OK.
                    onBackPressed()
                }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    override fun onBackPressed() {
        // Skips super, so every back press reports RESULT_OK with an empty intent, whatever was
        // changed here.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    private fun toRemoveSecret() {
        // Opens the same member screen as toAddSecret, differing only in the boolean flag passed.
        SecretConversationMemberActivity.go(this, false)
    }


    private fun toAddSecret() {
        SecretConversationMemberActivity.go(this, true)
    }

    /**
     * Delivered on the main thread so the views can be touched; a disable uses the same 0.3 alpha
     * look as initUI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventControlSecretEnable) {
        if (event.enable) {
            cui_remove.isEnabled = true
            cui_remove.alpha = 1f
        } else {
            cui_remove.isEnabled = false
            cui_remove.alpha = 0.3f
        }
    }

}
