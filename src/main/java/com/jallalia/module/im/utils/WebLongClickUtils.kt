/*
 * Turns a long press on an image inside the web view into a bottom dialog offering forward,
 * favorite, save and, when a QR code is found in the picture, scan. Construction makes the
 * instance the web view's long-click listener. onLongClick reads the image source from the hit
 * test, and makeImageData sends http(s) URLs to one showDialog overload and data-URI payloads, as
 * bytes, to the other. The URL path downloads the bitmap through downNetImage and forwards or
 * favorites the URL itself, while the byte path decodes locally and must upload through
 * uploadImage to obtain a URL. Both paths share one lazily built NiceDialog whose convert listener
 * is replaced on every show.
 */
package com.jallalia.module.im.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.TextView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.R
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.extend.mAsync
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.X5WebView
import com.jallalia.lib.im.http.CollectSocketApi
import com.jallalia.lib.im.utils.MessageImageManager
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.m.qrcode.utils.QrCodeUtils
import com.jallalia.module.im.model.ImageMessageNew
import com.jallalia.utlis.EncryptUtils
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.tencent.smtt.sdk.WebView

/**
 * The init block registers this object with setOnLongClickListener, which replaces any long-click
 * listener the web view already had.
 */
class WebLongClickUtils(val activity: Activity, val webView: WebView) : View.OnLongClickListener {

    /**
     * Built on the first image long press and reused afterwards; each showDialog call installs a
     * new convert listener, so the buttons act on the latest image.
     */
    private var dialog: NiceDialog? = null

    init {
        webView.setOnLongClickListener(this)
    }

    override fun onLongClick(v: View?): Boolean {
        // The hit test describes what lay under the last touch; for image types its extra holds
        // the image source.
        val result: WebView.HitTestResult? = webView.hitTestResult
        if (result != null) {
            val type = result.type
            // Plain images and images wrapped in links are both handled; returning true consumes
            // the long click, while false for other types leaves it to default handling.
            if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                LogUtil.e(result.extra)
                makeImageData(result.extra)
                return true
            }
        }
        LogUtil.e(result.toString())
        return false
    }

    private fun makeImageData(extra: String?) {
        if (extra == null) {
            return
        }
        // Only http and https sources are loaded by URL; anything else is treated as a data URI
        // such as "data:image/png;base64,AAAA", where the piece after the first comma is the
        // Base64 payload.
        if (extra.startsWith("http://") || extra.startsWith("https://")) {
            showDialog(extra)
        } else {
            // A source with no comma splits into one element, so getOrNull(1) is null and the
            // press is ignored.
            val base64 = extra.split(",").getOrNull(1) ?: return
            val bitmapArray = Base64.decode(base64, Base64.DEFAULT)
            showDialog(bitmapArray)
        }
    }

    /**
     * 展示长按dialog
     *
     * @param url
     */
    private fun showDialog(url: String) {
        if (dialog == null) {
            dialog = NiceDialog.init().setLayoutId(R.layout.dialog_chat_image)
        }
        dialog?.setConvertListener(object : ViewConvertListener() {
            override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                holder.setLayoutParentRadius(R.id.qmui_ll, 16)
                // Holds the QR text from the downloaded image; the scan button stays hidden until
                // decoding gives non-empty text, so its click handler only becomes reachable after
                // that.
                var scanRes: String? = null
                val scan = holder.getView(R.id.tv_scan) as TextView
                scan.visibility = View.GONE
                holder.setVisibility(R.id.tv_edit, View.GONE)
                //加载图片扫描二维码
                downNetImage(url, {
                    mLaunchJob(mMain) {
                        scanRes = QrCodeUtils.syncDecodeQRCode(it)
                        if (!TextUtils.isEmpty(scanRes)) {
                            scan.visibility = View.VISIBLE
                        }
                    }
                })
                // For a network image the URL itself is forwarded or favorited, with no upload
                // step.
                holder.setOnClickListener(R.id.tv_forward) {
                    forwardImage(url)
                }
                holder.setOnClickListener(R.id.tv_favorite) {
                    addFavoriteImage(url)
                }
                holder.setOnClickListener(R.id.tv_save) {
                    // The dialog is dismissed only after the download succeeds; on failure
                    // downNetImage shows a toast and the dialog stays open.
                    downNetImage(url, {
                        ImageUtils.saveImageToGallery(activity, it, SDCacheHelper.getInstance().getSaveImagePath())
                        val msg = Utils.getContext().getString(com.jallalia.module.im.R.string.im_save_in_directory, SDCacheHelper.getInstance().getSaveImagePath())
                        ToastUtil.showShort(msg)
                        dialog.dismiss()
                    })
                }
                holder.setOnClickListener(R.id.tv_scan) {
                    AroUtils.goScanResultActivity(scanRes!!)
                    dialog.dismiss()
                }
            }
        })?.setShowBottom(true)?.apply {
            show(activity)
        }
    }

    /**
     * 展示dialog
     *
     * @param bitmapArray
     */
    private fun showDialog(bitmapArray: ByteArray) {
        // Decoded once and shared by QR scanning and save; if the bytes are not an image the
        // bitmap is null, the QR result becomes "" and the scan button stays hidden.
        val bitmap = ImageUtils.bytes2Bitmap(bitmapArray)
        if (dialog == null) {
            dialog = NiceDialog.init().setLayoutId(R.layout.dialog_chat_image)
        }
        dialog?.setConvertListener(object : ViewConvertListener() {
            override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                holder.setLayoutParentRadius(R.id.qmui_ll, 16)
                var scanRes = ""
                val scan = holder.getView(R.id.tv_scan) as TextView
                scan.visibility = View.GONE
                holder.setVisibility(R.id.tv_edit, View.GONE)
                mLaunchJob(mMain) {
                    // Decoding runs on the default dispatcher and is awaited back on the main
                    // dispatcher before the view is changed.
                    scanRes = mAsync(mDefault) {
                        return@mAsync bitmap?.let { QrCodeUtils.syncDecodeQRCode(it) } ?: ""
                    }.await()
                    if (!TextUtils.isEmpty(scanRes)) {
                        scan.visibility = View.VISIBLE
                    }
                }
                holder.setOnClickListener(R.id.tv_forward) {
                    // The upload name comes from the MD5 of the bytes, so the same image always
                    // gets the same name, e.g. "img/" plus 32 hex characters plus ".jpg".
                    // Forwarding runs in the upload callback, after the dialog has already been
                    // dismissed.
                    uploadImage("img/" + EncryptUtils.encryptMD5ToString(bitmapArray) + ".jpg", bitmapArray,
                            {
                                forwardImage(it)
                            })
                    dialog.dismiss()
                }
                holder.setOnClickListener(R.id.tv_favorite) {
                    uploadImage("img/" + EncryptUtils.encryptMD5ToString(bitmapArray) + ".jpg", bitmapArray,
                            {
                                addFavoriteImage(it)
                            })
                    dialog.dismiss()
                }
                holder.setOnClickListener(R.id.tv_save) {
                    // Saving needs no upload; the locally decoded bitmap is written directly.
                    ImageUtils.saveImageToGallery(activity, bitmap, SDCacheHelper.getInstance().getSaveImagePath())
                    val msg = Utils.getContext().getString(com.jallalia.module.im.R.string.im_save_in_directory, SDCacheHelper.getInstance().getSaveImagePath())
                    ToastUtil.showShort(msg)
                    dialog.dismiss()
                }
                holder.setOnClickListener(R.id.tv_scan) {
                    AroUtils.goScanResultActivity(scanRes)
                    dialog.dismiss()
                }
            }
        })?.setShowBottom(true)?.apply {
            show(activity)
        }
    }


    /**
     * 加载图片
     *
     * @param url
     */
    private fun downNetImage(url: String, onSuss: (bitmap: Bitmap) -> Unit) {
        // On success the loaded bitmap is passed to onSuss; on failure a toast is shown and onSuss
        // is not called.
        ImageLoader.with(activity).url(url).asBitmap().into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                onSuss(resource)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                val msg = Utils.getContext().getString(com.jallalia.module.im.R.string.im_fail)
                ToastUtil.showLong(msg)
            }
        })
    }

    /**
     * 转发图片
     *
     * @param url
     */
    private fun forwardImage(url: String) {
        // The image is wrapped as a new-style image message and recorded before the recent-chat
        // picker is opened.
        ForwardingUtils.getInstance().recordMsg(ImageMessageNew(url).message)
        ForwardingUtils.getInstance().goSelectSendRecentActivity(activity)
    }

    /**
     * 收藏图片
     *
     * @param url
     */
    private fun addFavoriteImage(url: String) {
        // Sends the image JSON as an ImageNew favorite; on success the returned favorite, when not
        // null, is also stored through CollectUtils.
        CollectSocketApi.collectAdd(0, MessageImageManager.getMsgImageJson(url), IMElemType.ImageNew, 0)
                .setOnSuss_2 { favorite, _ ->
                    val msg = Utils.getContext().getString(com.jallalia.module.im.R.string.im_collect_succ)
                    ToastUtil.showShort(msg)
                    if (favorite != null) {
                        CollectUtils.insert(favorite)
                    }
                }.setOnFail_2 { _, _, _ ->
                    val msg = Utils.getContext().getString(com.jallalia.module.im.R.string.im_collect_failed)
                    ToastUtil.showShort(msg)
                }
    }

    /**
     * 上传图片
     *
     * @param imgName
     * @param bitmapArray
     */
    private fun uploadImage(imgName: String, bitmapArray: ByteArray, onSuss: (url: String) -> Unit) {
        // The progress dialog is shown before the upload and dismissed in both the success and
        // failure callbacks; onSuss receives a URL only on success.
        ProgressDialog.getInstance().showPro(activity)
        UpLoadClient.with().asFile().fileByte(bitmapArray).name(imgName).suss { res ->
            LogUtil.d("上传成功 " + res?.url)
            ProgressDialog.getInstance().dismiss()
            onSuss(res.url)
        }.fail {
            ProgressDialog.getInstance().dismiss()
            val msg = Utils.getContext().getString(com.jallalia.module.im.R.string.im_upload_fail)
            ToastUtil.showLong(msg)
        }.start()
    }

}
