/*
 * Lists the account's logged-in devices, sorting the one whose token equals the stored tokenId to
 * the top and marking it as current. An item's button opens a confirm dialog. Confirming on
 * another device asks the server to kick it and reloads the list. Confirming on the current device
 * starts a logout: a progress dialog, an IM logout message and a 15-second timeout. An
 * EventOutLogin received while the activity is started cancels the timeout, clears login state and
 * returns to the login screen; network callbacks switch to the UI thread before touching views or
 * toasts.
 */
package com.jallalia.module.setting.ui

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.fondesa.recyclerviewdivider.DividerDecoration
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.bean.EventOutLogin
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.rxjava.RxTimer
import com.jallalia.lib.push.PushApp
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.SassConfigHelper
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.setting.R
import com.jallalia.module.setting.bean.BeanLoggedDevice
import com.jallalia.module.setting.http.SettingSocketApi
import com.jallalia.utlis.NetworkUtil
import com.jallalia.utlis.ToastUtil
import kotlinx.coroutines.delay
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginDeviceActivity : BaseActivity() {

    /**
     * Holds the timeout of a pending logout. It is non-null only from when outLogin arms it until
     * the timer fires or onMessageEvent clears it.
     */
    private var mRxTimer: RxTimer? = null
    private val mAdapter by lazy { DeviceAdapter() }

    override fun getContentViewId() = R.layout.activity_login_device

    override fun initUI() {
        super.initUI()
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        DividerDecoration.builder(this)
            .size(10, 1)
            .asSpace()
            .build()
            .addTo(findViewById(R.id.recyclerView))

        // Reads the tapped item by adapter position; a null item opens no dialog.
        mAdapter.addOnItemChildClickListener(R.id.tv_btn) { adapter, view, position ->
            val device = mAdapter.getItem(position)
            device?.let {
                showKickDeviceDialog(it)
            }
        }
    }

    override fun initEventAndData() {
        loadDeviceList()
    }

    /**
     * Fetches the devices and replaces the adapter's whole list. It runs at startup and again
     * after each successful kick, so the list follows server state instead of being edited
     * locally.
     */
    private fun loadDeviceList() {
        SettingSocketApi.getLoginDevices()
            .setOnSuss { data, _ ->
                ThreadUtils.runOnUiThread {
                    data?.let {
                        // The current device is listed first
                        val sortedList = it.sortedWith(Comparator { device1, device2 ->
                            val isCurrentDevice1 = UserInfoUtils.getInstance().tokenId == device1?.token
                            val isCurrentDevice2 = UserInfoUtils.getInstance().tokenId == device2?.token
                            // Only "is current" decides the order. With tokens [A, B, C] and
                            // current B, comparing B with A gives -1, so B moves first. Every
                            // other pair compares as 0, and sortedWith is stable, so the rest keep
                            // the server's order.
                            when {
                                isCurrentDevice1 && !isCurrentDevice2 -> -1
                                !isCurrentDevice1 && isCurrentDevice2 -> 1
                                else -> 0
                            }
                        })
                        mAdapter.submitList(sortedList)
                    }
                }
            }
            .setOnFail { _, errMsg, _ ->
                ThreadUtils.runOnUiThread {
                    ToastUtils.showShort(errMsg)
                }
            }
    }

    private fun showKickDeviceDialog(device: com.jallalia.module.setting.bean.BeanLoggedDevice) {
        val deviceName = getClientTypeName(device.clientType)
        val content =
            getString(R.string.setting_confirm_logout_device, deviceName)
        ConfirmCancelDialog()
            .setTitle(getString(R.string.tips))
            .setContent(content)
            .setConfirm(getString(R.string.txt_logout))
            .setCancel(getString(R.string.txt_cancel))
            .setConfirmListener {
                // Matching its own token means this device is logging itself out, so it goes
                // through the full local logout instead of a kick request.
                if (device.token == UserInfoUtils.getInstance().tokenId) {
                    outLogin()
                } else {
                    kickDevice(device)
                }
            }
            .show(mActivity)
    }

    private fun showSuccessDialog() {
        ConfirmDialog()
            .setConfirm(getString(R.string.setting_i_konw))
            .setTitle(getString(R.string.setting_logout_success))
            .show(this)
    }

    /**
     * Sends both token and deviceId for the target device. On success the list is refetched; on
     * failure the server's message is toasted and the list is unchanged.
     */
    private fun kickDevice(device: com.jallalia.module.setting.bean.BeanLoggedDevice) {
        SettingSocketApi.kickLoginDevice(device.token, device.deviceId)
            .setOnSuss { _, _ ->
                ThreadUtils.runOnUiThread {
                    loadDeviceList()
                }
            }
            .setOnFail { _, errMsg, _ ->
                ThreadUtils.runOnUiThread {
                    ToastUtils.showShort(errMsg)
                }
            }
    }

    private fun outLogin() {
        // With no network, neither the progress dialog nor the timer starts.
        if (!NetworkUtil.networkAvailableHint()) {
            return
        }
        ProgressDialog.getInstance()
            .setContent(getString(R.string.setting_logout_ing))
            .show(mActivity)
        // The IM logout message is sent from inside the getVersionStatus callback. Finishing the
        // logout is left to onMessageEvent when an EventOutLogin arrives.
        SassConfigHelper.getVersionStatus {

            //发送IM取消绑定包
            AroProviderUtils.getInstance().getIMOutLogin()?.sendOutLoginMsg()
            AroProviderUtils.getInstance().getIMCache()?.clearImOfflineTimeCache()

        }
        // Arming only when no timer exists keeps repeated logout confirmations from stacking
        // timeouts.
        if (mRxTimer == null) {
            mRxTimer = RxTimer()
            // Fires after 15000 ms if no EventOutLogin has cleared the timer first. It resets the
            // timer field, so a later logout can arm a new one, then hides the progress dialog and
            // shows the retry message.
            mRxTimer?.timer(15000) { _ ->
                mRxTimer?.cancel()
                mRxTimer = null
                ProgressDialog.getInstance().dismiss()
                ToastUtil.showLong(getString(R.string.setting_net_error_retry))
            }
        }
    }

    /**
     * Delivered on the main thread, and only between onStart and onStop, because the activity
     * registers and unregisters there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventOutLogin) {
        //登出成功
        ProgressDialog.getInstance().dismiss()
        // Stops the pending timeout so the error toast does not follow a successful logout.
        mRxTimer?.cancel()
        mRxTimer = null

        PushApp.getInstance().unregisterPush() //关闭推送
        UserInfoUtils.getInstance().outLogin()
        AroUtils.goLoginActivity()

        // Waits 300 ms after starting the login screen, then finishes every other activity,
        // keeping the LoginActivity class looked up by name. Class.forName throws if that class is
        // absent.
        mLaunch(mMain) {
            delay(300)
            val loginActivityClass = Class.forName("com.jallalia.module.login.ui.login.LoginActivity")
            AppManager.getInstance().finishOthersActivitys(loginActivityClass)
        }
    }

    /**
     * Codes 1 to 5 map to platform labels; null or any other value gives the unknown-device label.
     */
    private fun getClientTypeName(clientType: Int?): String {
        return when (clientType) {
            1 -> "iOS"
            2 -> "Android"
            3 -> "Mac"
            4 -> "Windows"
            5 -> getString(R.string.setting_web_page)
            else -> "未知设备"
        }
    }

    private inner class DeviceAdapter :
        BaseQuickAdapter<com.jallalia.module.setting.bean.BeanLoggedDevice, QuickViewHolder>() {

        override fun onBindViewHolder(
            holder: QuickViewHolder,
            position: Int,
            item: com.jallalia.module.setting.bean.BeanLoggedDevice?
        ) {
            val deviceName = getClientTypeName(item?.clientType)
            holder.setText(R.id.tv_device_type, deviceName)
            // For the current device the name gains a suffix, e.g. deviceName "Pixel" becomes
            // "Pixel(" + current-device label + ")".
            val current =
                if (UserInfoUtils.getInstance().tokenId == item?.token) "(${getString(R.string.setting_current_device)})" else ""
            holder.setText(R.id.tv_device_name, "${item?.deviceName}${current}")

            // Codes 3, 4 and 5 use the PC icon; 1, 2, null and any other code use the phone icon.
            holder.setImageResource(
                R.id.iv_icon, when (item?.clientType) {
                    1 -> R.drawable.ic_login_device_phone
                    2 -> R.drawable.ic_login_device_phone
                    3 -> R.drawable.ic_login_device_pc
                    4 -> R.drawable.ic_login_device_pc
                    5 -> R.drawable.ic_login_device_pc
                    else -> R.drawable.ic_login_device_phone
                }
            )
        }

        override fun onCreateViewHolder(
            context: Context,
            parent: ViewGroup,
            viewType: Int
        ): QuickViewHolder {
            return QuickViewHolder(R.layout.item_login_device, parent)
        }
    }

    /**
     * Registering here and unregistering in onStop means an EventOutLogin posted while the
     * activity is stopped does not reach it.
     */
    override fun onStart() {
        super.onStart()
        EventBusUtils.register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBusUtils.unregister(this)
    }
}
