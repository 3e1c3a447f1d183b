/*
 * Compound view that inflates view_avatar: an avatar image, an optional background behind it and a
 * pendant image on top. Styled attributes are read only inside init and then recycled. loadPendant
 * stores the pendant id in an atomic. loadAvatarPendant either shows a pendant file already on
 * disk or asks the red API for it. Its callbacks run through mLaunchJob(mMain) and compare the
 * current id with the id captured at request time, so results for an id that has since changed are
 * dropped. onMeasure sizes the background to the avatar plus a margin.
 */
package com.jallalia.lib.utlis

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jallalia.lib.R
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.api.listener.ValueCallBack
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.utlis.FileUtils
import kotlinx.android.synthetic.main.view_avatar.view.*
import java.util.concurrent.atomic.AtomicInteger

class CusAvatarView @JvmOverloads constructor(
    context: Context,
    val attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {
    /**
     * Valid only until recycle() in init, so every attribute read has to happen in the init block.
     */
    private val typedArray: TypedArray =
        context.obtainStyledAttributes(attrs, com.jallalia.lib.R.styleable.CusAvatar)
    private var mAvatarBgDis: Int = 0

    init {
        LayoutInflater.from(context).inflate(com.jallalia.lib.R.layout.view_avatar, this)
        initAvatarView()
        initAvatarBgView()
        typedArray.recycle()
    }

    private fun initAvatarView() {
    }

    private fun initAvatarBgView() {
        if (typedArray.getBoolean(com.jallalia.lib.R.styleable.CusAvatar_avatar_AddBg, false)) {
            v_cus_bg.visible()
            // Doubled because the margin surrounds the avatar on both sides, e.g. avatar_bg_dis
            // 6px adds 12px to the width and to the height.
            mAvatarBgDis =
                typedArray.getDimensionPixelOffset(com.jallalia.lib.R.styleable.CusAvatar_avatar_bg_dis, 0) * 2
        } else {
            v_cus_bg.gone()
        }
    }

    fun loadAvatarUrl(url: String?) {
        ImageLoader.loadAvatar(url, iv_cus_avatar)
    }

    fun setImageResource(icon: Int) {
        iv_cus_avatar?.setImageResource(icon)
    }

    @get:JvmName("avatarView") val avatarView get() = getAvatarView()
    fun getAvatarView(): ImageView {
        return iv_cus_avatar
    }

    fun loadAvatarAndPendant(url: String?, integer: Int?) {
        loadAvatarUrl(url)
        loadPendant(integer)
    }

    private val mPendantId = AtomicInteger(0)
    fun loadPendant(integer: Int?) {
        // A null id is stored as 0, which hides the pendant.
        mPendantId.set(integer ?: 0)
        loadAvatarPendant()
    }

    private fun loadAvatarPendant() {
        // An id of 0 or less hides the pendant and stops here; any other id makes the pendant
        // visible before loading.
        if (checkIsRemovePendant(mPendantId.get())) return
        val pendantPath =
            SDCacheHelper.getInstance().getAvatarPendantPath(mPendantId.get())
        // Captured so the callbacks can tell whether a later loadPendant call has replaced this
        // id.
        val requestId = mPendantId.get()
        if (FileUtils.isFileExists(pendantPath)) {
            iv_cus_pendant.visible()
            ImageLoader.loadAvatar(
                pendantPath,
                iv_cus_pendant,
                0,
                R.drawable.icon_transparent
            )
        } else {
            // On success the callback loads the pendantPath computed before the request.
            AroProviderApi.getRedApi()?.getSinglePendant(mPendantId.get(),
                object : ValueCallBack<String> {
                    override fun suss(t: String) {
                        mLaunchJob(mMain) {
                            // The id was cleared while the request was running: hide the pendant
                            // and reset it to the transparent image.
                            if (mPendantId.get() <= 0) {
                                iv_cus_pendant.gone()
                                iv_cus_pendant.setImageResource(R.drawable.icon_transparent)
                                return@mLaunchJob
                            }
                            // Drops a stale reply, e.g. a request for id 5 followed by
                            // loadPendant(8) makes the reply for 5 return here.
                            if (mPendantId.get() != requestId) return@mLaunchJob
                            iv_cus_pendant.visible()
                            ImageLoader.loadAvatar(
                                pendantPath,
                                iv_cus_pendant,
                                0,
                                R.drawable.icon_transparent
                            )
                        }
                    }

                    override fun fail(code: Int, msg: String) {
                        // Failure hides the pendant only if this request is still the current one.
                        mLaunchJob(mMain) { if (mPendantId.get() == requestId) iv_cus_pendant.gone() }
                    }

                })
        }
    }


    private fun checkIsRemovePendant(i: Int): Boolean {
        if (i <= 0) {
            iv_cus_pendant.gone()
            return true
        }
        iv_cus_pendant.visible()
        return false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Uses the avatar's size from the last layout, which is 0 before the first layout, e.g. a
        // 100px avatar with a 12px margin gives a 112x112 background.
        if (v_cus_bg.visibility == View.VISIBLE) {
            iv_cus_avatar.apply {
                val with = iv_cus_avatar.width
                val height = iv_cus_avatar.height
                val params = v_cus_bg.layoutParams
                params.width = with + mAvatarBgDis
                params.height = height + mAvatarBgDis
            }
        }
        // Called after the params change so this measure pass already uses the new background
        // size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
