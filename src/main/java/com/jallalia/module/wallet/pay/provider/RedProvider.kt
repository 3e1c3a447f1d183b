/*
 * Implements IRedProvider as an ARouter-registered service that talks to the wallet socket API.
 * addVipExperience reports an action id and saves any non-empty reply as the user's VIP
 * experience. getSinglePendant fetches a pendant reply, downloads it through Glide, copies the
 * file into the pendant cache and then answers the caller's ValueCallBack. init only keeps the
 * given Context.
 */
package com.jallalia.module.wallet.pay.provider

import android.content.Context
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.jallalia.lib.api.arouter.provider.IRedProvider
import com.jallalia.lib.api.listener.ValueCallBack
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.module.wallet.pay.http.WPSocketApi
import com.jallalia.utlis.FileUtils
import com.tencent.mars.xlog.Mloger
import java.io.File
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/i_wallet/")
class RedProvider : IRedProvider {


    private var context: Context? = null
    override fun init(context: Context?) {
        this.context = context
    }

    override fun addVipExperience(actionId: Int) {
        when (actionId) {
            // These four action ids are filtered out here, so no request is sent for them; every
            // other id goes to the server.
            7, 17, 18, 19 -> {
                // no experience request for these actions
            }
            else -> {
                WPSocketApi.addVipExperience(actionId).setOnSuss_2 { data, msg ->
                    Mloger.d("addVipExperience data:$data $msg")
                    // A null or empty reply leaves the saved experience untouched; a failed
                    // request is only logged.
                    if (!data.isNullOrEmpty()) {
                        UserInfoUtils.getInstance().saveVipvExperience(data)
                    }
                }.setOnFail_2 { errorNo, errorMsg, data ->
                    Mloger.d("addVipExperience data:$errorNo $errorMsg $data")
                }
            }
        }
    }

    /**
     * The lock spans only starting the request; the Glide download finishes later, so copying the
     * file and calling back happen after the lock is released.
     */
    @Synchronized
    override fun getSinglePendant(pendantId: Int, back: ValueCallBack<String>) {
        WPSocketApi.getSinglePendant(pendantId)
            .setOnSuss_2 { data, _ ->
                if (!data.isNullOrEmpty()) {
                    // Resolved from the pendant id before the download starts; onResourceReady
                    // copies Glide's downloaded file to this path.
                    var mFilePath =
                        SDCacheHelper.getInstance().getAvatarPendantPath(pendantId)
                    GlideApp.with(BaseApp.instance()).download(data)
                        .listener(object : RequestListener<File> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: com.bumptech.glide.request.target.Target<File>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                back.fail(100,"")
                                // Returning false leaves Glide's own failure handling in place;
                                // the caller has already been told with code 100.
                                return false
                            }

                            override fun onResourceReady(
                                resource: File?,
                                model: Any?,
                                target: com.bumptech.glide.request.target.Target<File>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                FileUtils.copyFile(resource, File(mFilePath))
                                // The caller receives the reply string that was downloaded, not
                                // the local cache path.
                                back.suss(data)
                                return false
                            }
                        })
                        .submit()
                } else {
                    // An empty reply is reported with the same code 100 as a failed download.
                    back.fail(100, "")

                }
            }.setOnFail_2 { errorNo, errorMsg, data ->
                back.fail(errorNo,errorMsg)

            }
    }


}
