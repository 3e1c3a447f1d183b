/*
 * Shows the current user's QR card. initEventAndData fetches a QR payload from ScanSocketApi,
 * wraps it in a share URL and encodes it into a bitmap shown in two image views, while user info
 * fills the avatar, name and account views. Save and share both capture rl_save's drawing cache as
 * a JPEG named from the user id. Save then reports the folder, and share forwards the file through
 * the IM provider. mQrBitmap is the shared gate: neither action runs until a code has loaded.
 * Resetting asks the server for a new code and reruns initEventAndData.
 */
package com.jallalia.module.user.ui

import android.graphics.Bitmap
import android.graphics.Paint
import android.view.View

import androidx.core.content.ContextCompat

import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.arouter.provider.IIMCache
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.bean.BeanUserInfo
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.cons.ShareCons
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.PermissionHelper
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.m.qrcode.http.ScanSocketApi
import com.jallalia.m.qrcode.utils.QrCodeUtils
import com.jallalia.module.user.R
import com.jallalia.utlis.Base64Utils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.color
import com.jallalia.utlis.extend.string
import com.tencent.mars.xlog.Mloger

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_qrcode.*

import java.io.File
import java.net.URLEncoder

class UserScanActivity : BaseActivity() {
    /**
     * Disposed in onDestroy if it is set and still live.
     */
    var disposable: Disposable? = null
    /**
     * Stays null until relationNQr succeeds, so both buttons refuse to capture a card that has no
     * code on it yet.
     */
    private var mQrBitmap: Bitmap? = null


    override fun initUI() {
        window.navigationBarColor = ContextCompat.getColor(mActivity, R.color.black_27)
        cusActionBar.more.setOnClickListener {
            showResetScanDialog()
        }
        // The same 8 dp radius, black shadow, 3 dp elevation and 0.1 alpha go on all three
        // containers.
        qmui_fl.setRadius(DensityUtil.dp2px(mActivity, 8));//设置Radius
        qmui_fl.setShadowColor(ContextCompat.getColor(mActivity, R.color.black));//设置阴影颜色
        qmui_fl.setShadowElevation(DensityUtil.dp2px(mActivity, 3));//设置阴影大小
        qmui_fl.setShadowAlpha(0.1f);//设置阴影透明度
        qmui_save.setRadius(DensityUtil.dp2px(mActivity, 8));//设置Radius
        qmui_save.setShadowColor(ContextCompat.getColor(mActivity, R.color.black));//设置阴影颜色
        qmui_save.setShadowElevation(DensityUtil.dp2px(mActivity, 3));//设置阴影大小
        qmui_save.setShadowAlpha(0.1f);//设置阴影透明度
        qmui_share.setRadius(DensityUtil.dp2px(mActivity, 8));//设置Radius
        qmui_share.setShadowColor(ContextCompat.getColor(mActivity, R.color.black));//设置阴影颜色
        qmui_share.setShadowElevation(DensityUtil.dp2px(mActivity, 3));//设置阴影大小
        qmui_share.setShadowAlpha(0.1f);//设置阴影透明度
    }

    /**
     * Confirming this dialog is the only path into resetQr.
     */
    private fun showResetScanDialog() {
        ConfirmCancelDialog().setTitle(getString(R.string.user_reset_qrcode))
                .setContent(getString(R.string.user_reset_qrcode_tip))
                .setConfirm(getString(R.string.txt_ok))
                .setConfirmListener {
                    /*申请网络*/
                    resetQr()
                }
                .show(supportFragmentManager)
    }

    /**
     * 重新生成二维码
     */
    private fun resetQr() {
        // Shown before the request. Each callback dismisses it, so it cannot stay on screen after
        // either outcome.
        ProgressDialog.getInstance().show(mActivity)
        // On success this reloads the QR through initEventAndData. The progress dialog is
        // dismissed 200 ms later on success, or at once on failure.
        ScanSocketApi.relationReQr().setOnSuss { title, subTitle ->
            initEventAndData()
            // initEventAndData also registers another user-info observer each time it runs,
            // besides requesting the QR again.
            cusActionBar.postDelayed({
                ProgressDialog.getInstance().dismiss()
            }, 200)
        }.setOnFail { code, errMsg, errType ->
            ProgressDialog.getInstance().dismiss()
            ToastUtil.showShort(errMsg)
        }
    }

    override fun onDestroy() {
        // isDisposed is checked first, so dispose is called only on a live subscription.
        if (disposable != null) {
            if (!disposable!!.isDisposed) {
                disposable?.dispose()
            }
        }
        super.onDestroy()
    }


    override fun initViewClick() {
        tv_share.setOnClickListener {
            // The capture would show an empty code area, so the user is asked to wait instead.
            if (null == mQrBitmap) {
                ToastUtil.showLong(R.string.user_loadding_qrcode)
                return@setOnClickListener
            }
            // Writing the image needs storage access, so the work runs inside the permission
            // callback.
            PermissionHelper.requestStoragePermission {
                showShareDialog()
            }
        }
        tv_save.setOnClickListener {
            if (null == mQrBitmap) {
                ToastUtil.showLong(R.string.user_loadding_qrcode)
                return@setOnClickListener
            }
            PermissionHelper.requestStoragePermission {
                // Type 0 saves only. Only type 1 forwards the file.
                share(0)
            }

        }
    }

    /**
     * Captures rl_save and writes it to the save folder. Type 1 forwards that file to IM, and any
     * other type reports success or failure with a toast.
     */
    internal fun share(type: Int) {
        val paint = Paint()
        paint.isAntiAlias = true
        // The anti-aliased layer paint is set before the cache is enabled, so the captured bitmap
        // is smoothed.
        rl_save.setLayerPaint(paint)
        rl_save.isDrawingCacheEnabled = true
        rl_save.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO)
        val newShareBitmap = rl_save.drawingCache//调用绘图缓存，获得bitmap
        // The name is the Base64 of the decimal user id, lowercased, plus ".jpg". For example, id
        // 7 gives "Nw==", which becomes "nw==.jpg". Each save reuses this name and replaces the
        // earlier file.
        val fileName = Base64Utils.encode(UserInfoUtils.getInstance().getUserId().toString().toByteArray()).toLowerCase() + ".jpg"
        val shareImagePath = SDCacheHelper.getInstance().saveImagePath
        try {
            // The old file is deleted first. A failed delete is only printed, and the save is
            // still attempted.
            val file = File(shareImagePath, fileName)
            FileUtils.deleteFile(file)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val saved = ImageUtils.saveImageToGallery(mActivity, newShareBitmap, shareImagePath, fileName)
        if (type == 1) {
            // For type 1 the path is built from the folder and name, not from the value returned
            // by the save.
            val path = "$shareImagePath/$fileName"
            val provider: IIMCache? = AroUtils.get("/i_im/msg").navigation() as? IIMCache
            provider?.forwardMessage(mActivity, path)
        } else if (saved == null) {
            ToastUtil.showShort(getString(R.string.im_pic_generate_fail))
        } else {
            ToastUtil.showShort(
                getString(R.string.user_saved_to,shareImagePath ))
        }
    }

    /**
     * Shows no dialog of its own. It builds the cache explicitly, saves under the same user-id
     * name without deleting first, and forwards the saved file's path.
     */
    internal fun showShareDialog() {
        rl_save.setDrawingCacheEnabled(true);//支持绘图缓存
        rl_save.buildDrawingCache()
        val newShareBitmap = rl_save.drawingCache//调用绘图缓存，获得bitmap
        val fileName = Base64Utils.encode(UserInfoUtils.getInstance().getUserId().toString().toByteArray()).toLowerCase() + ".jpg"
        val imageUri = ImageUtils.saveImageToGallery(mActivity, newShareBitmap, SDCacheHelper.getInstance().saveImagePath, fileName)
        // A null result from the save throws here.
        val path = imageUri!!.path
        val provider: IIMCache? = AroUtils.get("/i_im/msg").navigation() as? IIMCache
        provider?.forwardMessage(mActivity, path) {
            // Runs when forwarding completes and adds 18 VIP experience if the red API is
            // available.
            AroProviderApi.getRedApi()?.addVipExperience(18)
        }
    }

    override fun initEventAndData() {
        // Keeps the card in step with later user-info changes, not just the first value.
        UserInfoUtils.getInstance().userObserve(this) { setUserInfo(it) }
        ScanSocketApi.relationNQr().setOnSuss { qrCode, msg ->
            val st = 402
            val service = SassCons.serverId
            val data = URLEncoder.encode(qrCode?.qr
                    ?: "", "utf-8")
            val type = 402
            val map = hashMapOf<String, Any?>(
                    "st" to st,
                    "service" to (service ?: ""),
                    "type" to type,
                    "data" to data
            )
            // The response's home value is the URL base, with "" used when it is absent.
            val url = ShareCons.getShareUrl(map, qrCode?.home ?: "")
            Mloger.d(url.toString())
            // The bitmap is encoded synchronously in this callback. The same bitmap goes to the
            // on-screen view and to the save card that share captures.
            mQrBitmap = QrCodeUtils.syncEncodeQRCode(url)
            iv_qrcode.setImageBitmap(mQrBitmap)
            iv_save_qrcode.setImageBitmap(mQrBitmap)
        }.setOnFail { code, errMsg, errType ->
            ToastUtil.showShort(errMsg)
        }
    }

    /**
     * userInfo may be null. Text then falls back to null or "", and the avatar loads get a null
     * icon.
     */
    private fun setUserInfo(userInfo: BeanUserInfo?) {
        ImageLoader.loadAvatar(userInfo?.userIcon, cardView)
        tv_nickname.text = userInfo?.nickname
        ImageLoader.loadAvatar(userInfo?.userIcon, iv_save_avatar)
        tv_save_name?.text = userInfo?.nickname ?: ""
        tv_q_account?.text = getString(R.string.txt_account, userInfo?.account)
        // The liang styling depends on UserInfoUtils.isLiang, not on the userInfo argument.
        if (UserInfoUtils.getInstance().isLiang) {
            iv_liang.visible()
            tv_q_account.setTextColor(color(R.color.green_00d394))
        } else {
            iv_liang.gone()
            tv_q_account.setTextColor(color(R.color.theme_sub_text_color))
        }
        // The account is concealed only when userInfo is present, concealAccount is 1 and the user
        // is VIP. In that case iv_liang1 and tv_save_scf's colour are left unchanged.
        if (null != userInfo && userInfo.concealAccount == 1 && userInfo.isVip) {
            tv_save_scf?.text = string(R.string.base_vip_conceal_account)
        } else {
            tv_save_scf?.text = getString(R.string.txt_account, userInfo?.account)
            if (UserInfoUtils.getInstance().isLiang) {
                iv_liang.visible()
                iv_liang1.visible()
                tv_q_account.setTextColor(color(R.color.green_00d394))
                tv_save_scf.setTextColor(color(R.color.green_00d394))
            } else {
                iv_liang.gone()
                iv_liang1.gone()
                tv_q_account.setTextColor(color(R.color.theme_sub_text_color))
                tv_save_scf.setTextColor(color(R.color.theme_sub_text_color))
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Selection is turned off whenever the screen pauses.
        tv_q_account?.turnOffSelectable()
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_qrcode
    }

    companion object {
        const val TYPE_APP = 1
        const val TYPE_WX = 2
    }
}
