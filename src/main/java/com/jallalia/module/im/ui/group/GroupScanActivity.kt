/*
 * Shows a group's QR code card and lets the user save it to the gallery or forward it as a chat
 * image. The group id arrives as the "extraId" extra set by go, and initUI reads it and styles the
 * card frames. initEventAndData fills both the on-screen views and the flt_scan copy from the
 * cached group info, then asks the server for the QR payload, which becomes a share link rendered
 * as a bitmap. Save and share each call refreshImageName first and then snapshot flt_scan's
 * drawing cache into a file named by the shared imageName.
 */
package com.jallalia.module.im.ui.group

import android.content.Context
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ToastUtils
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.arouter.provider.IIMCache
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.cons.ShareCons
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.utlis.PermissionHelper
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.shadow.RoundShadowImage
import com.jallalia.m.qrcode.utils.QrCodeUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.module.im.utils.ChatInfoUtils.showSuperIcon
import com.jallalia.utlis.ClipboardUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.tencent.mars.xlog.Mloger
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Locale
import org.jetbrains.anko.internals.AnkoInternals

class GroupScanActivity : BaseActivity() {

    /**
     * Set in initUI from the launch extra; until then it is 0, so the group lookups elsewhere
     * depend on initUI having run first.
     */
    private var groupId = 0L

    /**
     * File name for the next capture, rebuilt by refreshImageName before each save or share; its
     * form is "<groupId hash>-yyyy-MM-dd-HH-mm-ss.jpg", e.g. "12345-<timestamp>.jpg" for group
     * 12345, since Long.hashCode of a value under 2^31 is the value itself.
     */
    var imageName = ""


    override fun getContentViewId(): Int {
        return R.layout.activity_group_scan
    }

    override fun initUI() {
        // The cast expects the extra as a boxed Long, which is what go stores under "extraId"; any
        // other type throws ClassCastException here.
        groupId = intent.getExtraId() as Long
        val screenHeight = DensityUtil.getScreenHeight(this)
        val screenWidth = DensityUtil.getScreenWidth(this)
        // Height over width, e.g. 2340 / 1080 ≈ 2.17; only screens taller than 2:1 give the QR
        // frame 61% of the parent's height through matchConstraintPercentHeight, while others keep
        // the layout's own value.
        val ratio = screenHeight * 1.0f / screenWidth
        if (ratio > 2.0f) {
            val topParams = findViewById<QMUIFrameLayout>(R.id.fl_qr).layoutParams
            if (topParams is ConstraintLayout.LayoutParams) {
                val editParams = topParams
                editParams.matchConstraintPercentHeight = 0.61F
            }
            // Assigning layoutParams back makes the view request a new layout, so the changed
            // percent takes effect.
            findViewById<QMUIFrameLayout>(R.id.fl_qr).layoutParams = topParams
        }

        // Each frame gets 16dp corners and a 5dp shadow; the card uses black_05 at full alpha,
        // while the save and share frames use black at 0.1 alpha.
        findViewById<QMUIFrameLayout>(R.id.fl_qr).setRadius(
            DensityUtil.dp2px(
                mActivity,
                16
            )
        )
        findViewById<QMUIFrameLayout>(R.id.fl_qr).shadowColor =
            ContextCompat.getColor(mActivity, R.color.black_05)
        findViewById<QMUIFrameLayout>(R.id.fl_qr).shadowElevation =
            DensityUtil.dp2px(mActivity, 5)
        findViewById<QMUIFrameLayout>(R.id.fl_qr).shadowAlpha = 1.0f
        findViewById<QMUIFrameLayout>(R.id.qmui_save).setRadius(
            DensityUtil.dp2px(
                mActivity,
                16
            )
        )
        findViewById<QMUIFrameLayout>(R.id.qmui_save).shadowColor =
            ContextCompat.getColor(mActivity, R.color.black)
        findViewById<QMUIFrameLayout>(R.id.qmui_save).shadowElevation =
            DensityUtil.dp2px(
                mActivity,
                5
            )
        findViewById<QMUIFrameLayout>(R.id.qmui_save).shadowAlpha = 0.1f

        findViewById<QMUIFrameLayout>(R.id.qmui_share).setRadius(
            DensityUtil.dp2px(
                mActivity,
                16
            )
        )
        findViewById<QMUIFrameLayout>(R.id.qmui_share).shadowColor =
            ContextCompat.getColor(mActivity, R.color.black)
        findViewById<QMUIFrameLayout>(R.id.qmui_share).shadowElevation =
            DensityUtil.dp2px(
                mActivity,
                5
            )
        findViewById<QMUIFrameLayout>(R.id.qmui_share).shadowAlpha = 0.1f
    }



    /**
     * Sets a fresh timestamped name, then deletes every earlier file in the save folder with the
     * same group prefix, both on disk and in the MediaStore index, so only the newest image per
     * group remains. Errors are caught and printed, and the new name stays set either way.
     */
    fun refreshImageName() {
        imageName =
            groupId.hashCode().toString() + "-" + TimeUtils.getNowString(SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ENGLISH)) + ".jpg"
        //删除其他相同群号是保存的图片
        try {
            val list =
                FileUtils.listFilesInDir(SDCacheHelper.getInstance().interSaveImagePath)
            for (file in list) {
                // The trailing "-" in the prefix keeps group hash 12 from matching a file named
                // "123-...".
                if (file.name.startsWith(groupId.hashCode().toString() + "-")) {
                    Mloger.d("-----(" + file.name + ")   " + groupId.hashCode())
                    FileUtils.deleteFile(file)
                    // Removes the MediaStore rows whose _data column starts with the deleted
                    // file's path, so the gallery drops the entry as well.
                    mActivity.contentResolver.delete(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "_data" + " like \"" + file.path + "%\"",
                        null
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun initViewClick() {
        // Save runs only after storage permission is granted; it toasts a failure when no bitmap
        // is produced or the saved path is empty, and otherwise toasts the target folder.
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            PermissionHelper.requestStoragePermission {
                refreshImageName()
                // Building the drawing cache renders flt_scan's current contents into a bitmap, so
                // a click before the QR request returns saves a card without the code.
                findViewById<LinearLayout>(R.id.flt_scan).isDrawingCacheEnabled = true
                findViewById<LinearLayout>(R.id.flt_scan).buildDrawingCache()
                val bitmap =
                    findViewById<LinearLayout>(R.id.flt_scan).drawingCache
                val saveBitmap = if (bitmap == null) null else ImageUtils.saveImageToGallery(
                    mActivity,
                    bitmap,
                    SDCacheHelper.getInstance().interSaveImagePath,
                    imageName
                )
                // With a null saveBitmap the safe call yields a null path, which isNullOrEmpty
                // treats as failure.
                if (saveBitmap?.path.isNullOrEmpty()) {
                    ToastUtil.showShort(getString(R.string.im_pic_generate_fail))
                } else {
                    ToastUtils.showShort(
                        getString(
                            R.string.im_save_in_directory,
                            SDCacheHelper.getInstance().interSaveImagePath
                        )
                    )
                }
            }

        }

        // Sharing needs storage permission as well, because showShareDialog writes the image file
        // before forwarding it.
        findViewById<TextView>(R.id.tv_share).setOnClickListener {
            PermissionHelper.requestStoragePermission {
                showShareDialog()
            }
        }

        // Reads the group at click time and copies its superAccount, which is null if the group is
        // no longer cached; the debounce drops rapid repeat taps.
        findViewById<TextView>(R.id.tv_super_account).setOnDebouncedClickListener(action = {
            val groupInfo = IMGroupManager.getInstance().getGroupInfoById(groupId)
            ClipboardUtils.copyText(groupInfo?.superAccount)
            ToastUtil.showShort(R.string.wp_sg_super_account_cope_suss)
        })


    }



    override fun initEventAndData() {
        val groupInfo = IMGroupManager.getInstance().getGroupInfoById(groupId)
        // Without cached group info nothing is filled in and both buttons are disabled, so no
        // empty card can be saved or shared.
        if (groupInfo == null) {
            ToastUtil.showShort(getString(R.string.im_qr_code_generation_failed))
            findViewById<TextView>(R.id.tv_save).isEnabled = false
            findViewById<TextView>(R.id.tv_share).isEnabled = false
        } else {

            findViewById<TextView>(R.id.tv_nickname).text = groupInfo.getGroupName()
            showSuperIcon(findViewById<TextView>(R.id.tv_nickname), groupInfo.isSuper)
            findViewById<TextView>(R.id.tv_super_account).visible()
            findViewById<TextView>(R.id.tv_super_account).text =
                getString(R.string.wp_sg_account, groupInfo.superAccount)
            findViewById<TextView>(R.id.tv_tips).text = getString(R.string.im_use_mo_scan_the_qr)

            // The request uses groupInfo.id, whereas the other lookups in this class use groupId.
            GroupSocketApi.getGroupQrCode(groupInfo.id)
                .setOnFail { code, msg, data ->
                    ToastUtil.showShort(getString(R.string.im_qr_code_generation_failed))
                }.setOnSuss { d, e ->
                    if (d != null) {


                        // Query parameters for the share link; d.qr is URL-encoded as UTF-8 so it
                        // survives inside the link, and a null server id becomes an empty string.
                        val param = hashMapOf<String, Any?>().apply {
                            put("st", 403)
                            put("service", SassCons.getServerId() ?: "")
                            put("type", 402)
                            put("data", URLEncoder.encode(d.qr, "utf-8"))
                        }
                        // getShareUrl joins these parameters with d.home, and that URL is what the
                        // QR code encodes.
                        val codeContent = ShareCons.getShareUrl(param, d.home)
                        // The code is encoded synchronously in the success callback, and the
                        // bitmap is shown only when the response body is non-null.
                        val qrImage =
                            QrCodeUtils.syncEncodeQRCode(codeContent)
                        // flt_scan, the part saved as the image, holds these views; they are
                        // set once more through it.
                        findViewById<ImageView>(R.id.iv_qrcode).setImageBitmap(qrImage)
                        findViewById<LinearLayout>(R.id.flt_scan).findViewById<ImageView>(R.id.iv_qrcode)
                            .setImageBitmap(qrImage)
                    }
                }


            ChatInfoUtils.loadGroupIcon(findViewById<RoundShadowImage>(R.id.cardView).img, groupId)
            initScanView(groupInfo)
        }
    }

    /**
     * Called only from initEventAndData once groupInfo is known to be non-null, so group is never
     * missing here.
     */
    private fun initScanView(group: IMBeanGroup) {
        // Sets again, through flt_scan (which holds them), what initEventAndData sets on these views.
        findViewById<LinearLayout>(R.id.flt_scan).findViewById<TextView>(R.id.tv_nickname).text =
            group.getGroupName()
        showSuperIcon(findViewById<LinearLayout>(R.id.flt_scan).findViewById<TextView>(R.id.tv_nickname),
            group.isSuper)
        ChatInfoUtils.loadGroupIcon(
            findViewById<LinearLayout>(R.id.flt_scan).findViewById<RoundShadowImage>(R.id.cardView).img,
            groupId
        );
        findViewById<LinearLayout>(R.id.flt_scan).findViewById<TextView>(R.id.tv_super_account)
            .visible()
        findViewById<LinearLayout>(R.id.flt_scan).findViewById<TextView>(R.id.tv_super_account).text =
            getString(R.string.wp_sg_account, group.superAccount)
        findViewById<LinearLayout>(R.id.flt_scan).findViewById<TextView>(R.id.tv_tips).text =
            getString(R.string.im_use_mo_scan_the_qr)

    }

    /**
     * Shows no dialog itself: it captures and saves flt_scan like the save button, then hands the
     * file path to the IIMCache provider found at the "/i_im/msg" route to forward as a message. A
     * null bitmap stops early with a toast.
     */
    fun showShareDialog() {
        refreshImageName()
        findViewById<LinearLayout>(R.id.flt_scan).isDrawingCacheEnabled = true
        findViewById<LinearLayout>(R.id.flt_scan).buildDrawingCache()
        val bitmap = findViewById<LinearLayout>(R.id.flt_scan).drawingCache
        if (bitmap == null) {
            ToastUtil.showShort(getString(R.string.im_pic_generate_fail))
            return
        }
        val saveBitmap = ImageUtils.saveImageToGallery(
            mActivity,
            bitmap,
            SDCacheHelper.getInstance().interSaveImagePath,
            imageName
        )
        val path = saveBitmap?.path
        if (path != null && path.isNotEmpty()) {
            // If the route does not resolve to an IIMCache, the safe cast gives null and nothing
            // is forwarded.
            val imMsg = AroUtils.get("/i_im/msg").navigation() as? IIMCache
            imMsg?.forwardMessage(mActivity, path)

        } else {
            // An empty path is only logged; the user sees no toast in this case.
            Mloger.d("分享图片的路径为空了")
        }
    }

    companion object {
        /**
         * Starts the screen with the group id under "extraId", the key that getExtraId reads back
         * in initUI.
         */
        fun go(context: Context, groupId: Long) {
            AnkoInternals.internalStartActivity(
                context,
                GroupScanActivity::class.java,
                arrayOf("extraId" to groupId)
            )
        }
    }
}
