/*
 * A lazily created singleton that opens the auth login screen and sends authorization results back
 * to a calling app. Each send method builds a BeanAuthRes with a status code (0 for success, -2
 * for cancel, -3 for fail) and serializes it with Gson. goRes then starts a fixed activity in
 * package ap, with the JSON in the "res" extra. The auth-record helpers look up an IIAuth provider
 * by route and skip the call when it is missing.
 */
package com.jallalia.module.open.utils

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.arouter.provider.IIAuth
import com.jallalia.lib.bean.BeanAuthRes
import com.jallalia.lib.extend.extraData
import com.jallalia.module.open.bean.BeanAuthSDK
import com.jallalia.module.open.ui.AuthLoginActivity

class AuthLoginUtils {


    companion object {
        @get:JvmName("instance")
        val instance: AuthLoginUtils by lazy { AuthLoginUtils() }
        @JvmStatic fun getInstance() = instance

        const val SEND_STATUS_SUSS = 0
        const val SEND_STATUS_CANCEL = -2
        const val SEND_STATUS_FAIL = -3
    }


    fun goAuthLogin(activity: Activity, data: BeanAuthSDK?) {
        val intent = Intent(activity, AuthLoginActivity::class.java)
        // With CLEAR_TOP, any activities above an existing AuthLoginActivity in its task are
        // cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // data can be null and is passed to the screen unchecked.
        intent.extraData = data
        activity.startActivity(intent)
    }

    fun sendSussAuth(context: Context, ap: String, state: String?, authCode: String) {
        // Only the success result carries an authCode; state is returned to the caller as it was
        // given.
        val beanRes = BeanAuthRes(code = SEND_STATUS_SUSS, state = state, authCode = authCode)
        val res = Gson().toJson(beanRes)
        goRes(context, ap, res)

    }

    fun sendCancelAuth(context: Context, ap: String, state: String?) {
        val beanRes = BeanAuthRes(code = SEND_STATUS_CANCEL, state = state)
        val res = Gson().toJson(beanRes)
        goRes(context, ap, res)
    }

    fun sendFailAuth(context: Context, ap: String, state: String?) {
        val beanRes = BeanAuthRes(code = SEND_STATUS_FAIL, state = state)
        val res = Gson().toJson(beanRes)
        goRes(context, ap, res)
    }

    fun addOrUpAuthDB(key: String, name: String, icon: String, sv: String) {
        // If the route does not resolve to an IIAuth, the add or update is silently skipped.
        val iIAuth = AroUtils.get("/i_im/auth").navigation() as? IIAuth
        iIAuth?.addOrUpAuth(key, name, icon, sv)
    }


    fun isAuthOutTime(key: String): Boolean {
        val iIAuth = AroUtils.get("/i_im/auth").navigation() as? IIAuth
        // Reports false, meaning not timed out, when no IIAuth provider is found.
        return iIAuth?.isAuthOutTime(key) ?: false
    }


    fun goRes(context: Context, ap: String, res: String) {
        try {
            val intent = Intent()
            // ap is used as the package of the target app; the activity class name inside it is
            // fixed.
            val name = ComponentName(
                ap,
                "com.jallalia.share.sdk.ui.MLifeEntryActivity"
            )
            intent.putExtra("res", res)
            intent.component = name
            // Any exception, such as the target activity not existing, is caught and the result is
            // dropped without notice.
            context.startActivity(intent)
        } catch (e: Exception) {

        }

    }


}
