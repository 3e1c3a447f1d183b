/*
 * Shows the privacy settings screen, with a switch for group-invite verification and an entry that
 * opens the block list. On start, the switch is first set from a locally cached JSON copy of the
 * permissions, and then a server query replaces both the in-memory copy and the cache. Tapping the
 * switch sends its new value to the server. On success the cached copy is updated; on failure the
 * switch flips back and the error message is shown.
 */
package com.jallalia.module.setting.ui

import android.text.TextUtils
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.setting.R
import com.jallalia.module.setting.bean.BeanPrivacyPemission
import com.jallalia.module.setting.http.PrivacySocketApi
import kotlinx.android.synthetic.main.activity_privacy_set.*

class PrivacySetActivity : BaseActivity() {
    private var mLoadViewHelper: LoadViewHelper? = null
    override fun initUI() {
        super.initUI()
        mLoadViewHelper = LoadViewHelper(layoutContent)
    }

    // In-memory permissions shared by the startup load, the server query and the toggle handler;
    // it is null until either the cache or the query provides a value.
    var pemissions: BeanPrivacyPemission? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_privacy_set
    }

    override fun initViewClick() {
        item_black.setOnClickListener {
            AroUtils.goActivity("/im/black_list")
        }
        swGroupInviteVerify.setOnClickListener {
            // The switch stays disabled until one of the two callbacks re-enables it, which blocks
            // repeated taps while a request is pending.
            swGroupInviteVerify?.isEnabled = false
            // When the click listener runs, isChecked already holds the new state, so this sends
            // the value the user just chose.
            PrivacySocketApi.privacyJga(swGroupInviteVerify.isChecked.toInt())
                .setOnSuss { s2: String?, s1: String ->
                    swGroupInviteVerify?.isEnabled = true
                    // If no permissions have been loaded yet, the change is sent but not written
                    // to the cache.
                    pemissions?.let {
                        pemissions!!.groupAuth = swGroupInviteVerify.isChecked.toInt()
                        UserInfoUtils.getInstance()
                            .savePrivacyPermission(Gson().toJson(pemissions))
                    }
                }.setOnFail { errcode: Int, s: String, e: JsonElement? ->
                    swGroupInviteVerify?.isEnabled = true
                    Toast.makeText(this, s, Toast.LENGTH_SHORT).show()
                    // Flips the switch back to its state before the tap.
                    swGroupInviteVerify?.isChecked = swGroupInviteVerify?.isChecked?.not()!!
                }

        }
    }


    override fun initEventAndData() {
        val privacyPermission = UserInfoUtils.getInstance().privacyPermission
        var permission: BeanPrivacyPemission? = null
        if (!TextUtils.isEmpty(privacyPermission)) {
            // If the cached JSON fails to parse, permission stays null and the switch keeps its
            // layout default until the query answers.
            try {
                permission = Gson().fromJson(
                    privacyPermission,
                    object : TypeToken<BeanPrivacyPemission>() {}.type
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        pemissions = permission
        pemissions?.run {
            swGroupInviteVerify?.isChecked = pemissions!!.groupAuth.toBoolean()
        }
        // Runs after the cache load so that the server values override the cached ones.
        getPermission()
    }

    /**
     * 获取权限
     */
    private fun getPermission() {
        // A failed query changes nothing, so the cached values stay on screen.
        PrivacySocketApi.privacyQuery()
            .setOnSuss { privacy: BeanPrivacyPemission?, s: String ->
                privacy?.let {
                    pemissions = it
                    swGroupInviteVerify?.isChecked = pemissions!!.groupAuth.toBoolean()
                    UserInfoUtils.getInstance().savePrivacyPermission(Gson().toJson(privacy))
                }
            }.setOnFail { errcode: Int, s: String, e: JsonElement? ->

            }
    }
}
