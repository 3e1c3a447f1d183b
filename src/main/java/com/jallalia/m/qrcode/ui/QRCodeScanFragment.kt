/*
 * Combines a live camera QR scanner with a panel that shows the user's own QR code. Network status
 * is read directly in onStart and later arrives as EventBus events. It shows or hides a warning
 * and, while mQrcodeUrl is still empty, requests the user's code from ScanSocketApi and renders
 * it. Codes are read either from the camera (onScanResultCallback) or from one album image picked
 * through the action bar's more button and decoded in onActivityResult. Both paths pass the first
 * barcode's text to AroUtils.goScanResultActivity, but only the camera path checks the code's
 * service parameter.
 */
package com.jallalia.m.qrcode.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.google.mlkit.vision.barcode.Barcode
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.bean.EventNetWork
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.cons.ShareCons
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.m.qrcode.R
import com.jallalia.m.qrcode.bean.BeanUserQr
import com.jallalia.m.qrcode.http.ScanSocketApi
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.NetworkUtil
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.color
import com.jallalia.utlis.extend.dpx
import com.king.mlkit.vision.barcode.BarcodeDecoder
import com.king.mlkit.vision.barcode.QRCodeCameraScanFragment
import com.king.mlkit.vision.camera.AnalyzeResult
import com.king.mlkit.vision.camera.analyze.Analyzer
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.imagepicker.AlbumPicker
import com.tencent.mars.xlog.Mloger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.net.URLEncoder

class QRCodeScanFragment : QRCodeCameraScanFragment() {

    /**
     * Stays empty until a getMyQRCode request succeeds, so every available-network check before
     * then sends a new request.
     */
    private var mQrcodeUrl: String = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_qr_code_scan
    }

    override fun initCameraScan() {
        super.initCameraScan()
        // 根据需要设置CameraScan相关配置
        cameraScan.setPlayBeep(true).setVibrate(true)
    }

    override fun onStart() {
        super.onStart()
        // The first status comes from this direct query, because events posted before register
        // below are not received.
        checkNetWork(NetworkUtil.isNetworkAvailable())
        EventBusUtils.register(this)
    }

    override fun onStop() {
        super.onStop()
        // Unregistering in onStop means network changes are only handled while the fragment is
        // started.
        EventBusUtils.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Analysis is turned off in onPause and after each result, and turned back on here or
        // when the other-server dialog is confirmed.
        cameraScan.setAnalyzeImage(true)
    }

    override fun onPause() {
        super.onPause()
        // 禁止识别
        cameraScan.setAnalyzeImage(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventNetWork) {
        checkNetWork(event.status)
    }

    private fun checkNetWork(isNetWork: Boolean) {
        if (isNetWork) {
            requireView().findViewById<TextView>(R.id.tv_net).visibility = View.GONE
            // Once the URL is set, a reconnect only hides the warning and does not fetch again.
            if (TextUtils.isEmpty(mQrcodeUrl)) {
                getMyQRCode()
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_net).visibility = View.VISIBLE
        }
    }

    private fun getMyQRCode() {
        ScanSocketApi.relationNQr().setOnSuss { bean: BeanUserQr?, _: String ->
            if (view == null) return@setOnSuss
            // The link's parameters are st and type both set to 402, this server's id (empty when
            // serverId is null) under the same service key that onScanResultCallback reads, and
            // bean.qr URL-encoded as UTF-8. A null bean gives empty data and an empty home.
            mQrcodeUrl = ShareCons.getShareUrl(
                hashMapOf(
                    "st" to 402,
                    "service" to (SassCons.serverId ?: ""),
                    "type" to 402,
                    "data" to URLEncoder.encode(bean?.qr ?: "", "utf-8")
                ), bean?.home ?: ""
            )
            // The image encodes the whole share URL, not bean.qr alone, at size dpx(150) in color
            // black_27.
            requireView().findViewById<ImageView>(R.id.iv_qrcode).setImageBitmap(
                QRCodeEncoder.syncEncodeQRCode(
                    mQrcodeUrl, dpx(150), color(R.color.black_27)
                )
            )
            val userUrl = UserInfoUtils.getInstance().userInfo?.userIcon
            ImageLoader.loadAvatar(userUrl, requireView().findViewById(R.id.ivAvatar), 5, R.drawable.default_head_angle)
        }.setOnFail { errCode, errMsg, json ->
            ToastUtil.showShort(errMsg)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe calls make each action-bar setup a no-op when the layout has no cusActionBar.
        requireView().findViewById<CusActionBar>(R.id.cusActionBar)?.setBackDrawable(R.drawable.nav_icon_back_white)
        requireView().findViewById<CusActionBar>(R.id.cusActionBar)?.back?.setPadding(dpx(15), 0, dpx(20), 0)
        requireView().findViewById<CusActionBar>(R.id.cusActionBar)?.more?.setOnClickListener {
            // The request code must match the check in onActivityResult.
            AlbumPicker.Builder(this)
                .maxNum(1)
                .isSingleDirectReturn(true)
                .enableCompress(false)
                .isCamera(false)
                .aspectRatioX(1).aspectRatioY(1).requestCode(PictureConfig.CHOOSE_REQUEST).pick()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 结果回调
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
            // firstOrNull ignores an empty selection, so cancelling inside the picker does
            // nothing.
            selectList.firstOrNull()?.let {
                try {
                    // realPath is used when it is non-empty, otherwise path. Any exception thrown
                    // while loading or decoding ends in the catch, which shows the same no-result
                    // toast as an empty result.
                    BarcodeDecoder.process(
                        if (!TextUtils.isEmpty(it.realPath)) ImageUtils.getBitmap(it.realPath) else ImageUtils.getBitmap(it.path),
                        object : Analyzer.OnAnalyzeListener<List<Barcode>> {
                            override fun onSuccess(result: List<Barcode>) {
                                if (result.isNotEmpty()) {
                                    // 禁止识别
                                    cameraScan.setAnalyzeImage(false)
                                    // Only the first barcode is used when the image holds several,
                                    // and no service check is made on this path.
                                    AroUtils.goScanResultActivity(result[0].displayValue, activity)
                                } else {
                                    ToastUtil.showShort(getString(R.string.login_no_scan_results))
                                }
                            }

                            override fun onFailure() {
                                Mloger.d("扫描失败")
                                ToastUtil.showShort(getString(R.string.login_no_scan_results))
                            }

                        },
                        Barcode.FORMAT_QR_CODE
                    )
                } catch (e: java.lang.Exception) {
                    ToastUtil.showShort(getString(R.string.login_no_scan_results))
                }
            }
        }
    }

    /**
     * 处理扫描结果
     */
    override fun onScanResultCallback(result: AnalyzeResult<List<Barcode>>) {
        // An empty result leaves camera analysis on, so scanning goes on after the toast.
        if (result.result.size > 0) {
            //禁止识别
            cameraScan.setAnalyzeImage(false)
            // Only the first barcode is used. If the code's service query parameter is present and
            // differs from SassCons.serverId, a non-cancelable dialog appears and analysis stays
            // off until it is confirmed. Example: a code ending in ?service=7 while serverId is 3
            // shows the dialog, while a code with no service parameter goes straight through. When
            // serverId is null, any non-empty service counts as different.
            val url = result.result[0].displayValue

            //只扫描本服务器内 二维码
            val serviceId = Uri.parse(url).getQueryParameter("service") ?: ""
            // Confirming this dialog turns analysis back on.
            if (serviceId.isNotEmpty() && serviceId != SassCons.serverId) {
                //非本服务器
                ConfirmDialog()
                    .setTitle(getString(R.string.tips))
                    .setContent(getString(R.string.login_not_same_server))
                    .setConfirm(getString(R.string.base_sure))
                    .setConfirmListener { cameraScan.setAnalyzeImage(true) }
                    .setOutCancel(false)
                    .show(childFragmentManager)
            } else {
                // A null displayValue is passed on as an empty string.
                AroUtils.goScanResultActivity(url ?: "", activity)
            }
        } else {
            ToastUtil.showShort(getString(R.string.login_no_scan_results))
        }
    }
}
