/*
 * Handles a scanned QR string passed in as the intent extra and routes it to the right screen. A
 * URI whose type parameter is 402 is first replaced by its data parameter. The result is then
 * matched by substring: friend codes and group invites are looked up through IMApi, transfer and
 * web-login links go to their ARouter screens, and anything else opens as a web page. initUI must
 * run before initEventAndData because result is lateinit. Most paths end in onFinish, which also
 * closes QRCodeScanActivity.
 */
package com.jallalia.module.im.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.net.Uri
import android.text.TextUtils
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.api.constants.ContactActivityConstants
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.bean.EventStartSpot
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.extraValue
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.http.IMApi
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.m.qrcode.ui.QRCodeScanActivity
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.ui.contact.NewContactInfoActivity
import com.jallalia.module.im.ui.group.GroupDismissActivity
import com.jallalia.module.im.ui.group.JoinGroupActivity
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import org.jetbrains.anko.startActivity

@Route(path = "/im/scan_result")
class ScanReActivity : BaseActivity() {
    /**
     * Set from the intent in initUI and possibly replaced by the data parameter in
     * initEventAndData; reading it before initUI throws because it is lateinit.
     */
    private lateinit var result: String

    override fun getContentViewId(): Int = R.layout.activity_scan_re

    override fun initUI() {
        initImmersionBar()
        // The extra must be a String, or this cast throws.
        result = intent.extraValue as String
    }

    override fun initEventAndData() {
        try {
            val uri = Uri.parse(result)
            // toIntOrNull gives null for a missing or non-numeric type, so the 402 check fails and
            // the raw scan is kept.
            val type = uri.getQueryParameter("type")?.toIntOrNull()
            val data = uri.getQueryParameter("data") ?: ""
            if (type == 402) {
                if (!TextUtils.isEmpty(data)) result = data
            }
            Mloger.e("result==>$result")
            // Checks run top to bottom, so a string containing both "subscription/hqr" and
            // "group/hgqr" takes the friend branch.
            when {
                result.contains("subscription/hqr") -> //添加朋友
                    subscribeRes(IMApi.getInstance().qrScan(result), { errCode, errMsg, _ ->
                        ToastUtil.showShort(errMsg)
                        // Error code 400 posts EventStartSpot(true) and closes only this activity,
                        // leaving QRCodeScanActivity open; any other error goes through onFinish
                        // and closes both.
                        if (errCode == 400) {
                            EventBusUtils.post(EventStartSpot(true))
                            finish()
                        } else {
                            onFinish()
                        }
                    }, {
                        NewContactInfoActivity.go(mActivity, ContactActivityConstants.TYPE_SEARCH, it.friendId, it.getFriendName(), it.usericon,
                                getString(R.string.add_friend_way_scan), requestType = "fri_qr")
                        mLaunchJob(mMain) {
                            onFinish()
                        }
                    })
                result.contains("group/hgqr") -> //群邀请
                    subscribeRes(IMApi.getInstance().getGroupGqr(result), { errCode, errMsg, _ ->
                        if (errCode == 609) {
                            startActivity<GroupDismissActivity>()
                        } else {
                            ToastUtil.showShort(errMsg)
                        }
                        onFinish()
                    }, {
                        // When killStatus converts to true the group chat opens by id; otherwise
                        // the whole response goes to JoinGroupActivity.
                        if (it.killStatus.toBoolean()) {
                            ChatActivity.go(mActivity, it.id, IMConversationType.Group)
                            onFinish()
                        } else {
                            JoinGroupActivity.go(mActivity, it)
                            onFinish()
                        }
                    })
                result.contains("transfer/link") -> {//转账
                    AroUtils.goWalletTransferActivity(result)
                    onFinish()
                }
                result.contains("okweb/link") -> {//登录web
                    AroUtils.goLoginActivityByWeb(result)
                    onFinish()
                }
                else -> {
                    AroUtils.goWebActivity(result)
                    onFinish()
                }
            }
        } catch (e: Exception) {
            // Any exception in parsing or dispatch lands here, and result may already be the
            // unwrapped data value.
            AroUtils.goWebActivity(result)
            onFinish()
        }
    }

    /**
     * 结束
     */
    fun onFinish() {
        // Passes QRCodeScanActivity to AppManager before finishing this activity and applying
        // doNotUseJavaAnim.
        AppManager.getInstance().finishFinishActivity(QRCodeScanActivity::class.java);
        finish()
        doNotUseJavaAnim()
    }
}
