/*
 * Shows a consent screen, with name and icon, for an app described by a BeanAuthSDK intent extra.
 * The button posts an authorize request behind a progress dialog. On success the screen updates a
 * daily count, passes the returned code and state to ap through sendSussAuth, stores the app
 * record and finishes. Back press sends a cancel result to ap instead.
 */
package com.jallalia.module.open.ui

import android.widget.ImageView
import android.widget.Button
import android.widget.TextView

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.open.R
import com.jallalia.module.open.bean.BeanAuthSDK
import com.jallalia.module.open.http.OpenApi
import com.jallalia.module.open.utils.AuthLoginUtils
import com.jallalia.module.open.utils.OpenApiUtils
import com.jallalia.utlis.ToastUtil

class AuthLoginActivity : BaseActivity() {

    private var mData: BeanAuthSDK? = null
    override fun initUI() {
        mData = intent.getExtraData() as? BeanAuthSDK
    }

    override fun getContentViewId(): Int = R.layout.activity_auth_login

    override fun initEventAndData() {
        // Without the extra the screen can neither render nor authorize, so it shows an error
        // toast and closes.
        if (null == mData) {
            ToastUtil.showLong(StringUtils.getString(R.string.dev_plat_auth_error))
            finish()
            return
        }
        findViewById<TextView>(R.id.tv_app_name).text = mData?.an
        ImageLoader.with()
            .url(mData?.ai)
            .asRounded(10).into(findViewById<ImageView>(R.id.iv_app_icon))
    }

    override fun initViewClick() {
        findViewById<Button>(R.id.bt_auth)
            .setOnClickListener { subAuth(true) }

    }

    private fun subAuth(saveDB: Boolean) {
        ProgressDialog.getInstance().showPro(mActivity)
        // ak and sv must be set, or the !! throws; a null state is simply left out of the request.
        subscribeRes(OpenApi.authorize(mData?.ak!!, mData?.sv!!, mData?.state), fail = { code, msg, data ->
            ProgressDialog.getInstance().dismiss()
            ToastUtil.showLong(msg)
        }) { data ->
            ProgressDialog.getInstance().dismiss()

            OpenApiUtils.getInstance().subCountByEveryDayForOne(mData?.ak)
            AuthLoginUtils.getInstance().sendSussAuth(
                mActivity,
                mData?.ap!!,
                mData?.state,
                data.code
            )
            // The only caller passes true, so every successful authorization adds or updates the
            // stored record.
            if (saveDB) {
                AuthLoginUtils.getInstance().addOrUpAuthDB(
                    mData?.ak!!,
                    mData?.an ?: "",
                    mData?.ai ?: "",
                    mData?.sv ?: ""
                )
            }
            finish()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Leaving with back counts as a cancel and is reported to ap with the same state taken
        // from the extra.
        AuthLoginUtils.getInstance().sendCancelAuth(mActivity, mData?.ap!!, mData?.state)

    }
}
