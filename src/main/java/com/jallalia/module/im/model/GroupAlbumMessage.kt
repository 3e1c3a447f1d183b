/*
 * Renders a chat message announcing photos uploaded to a group album; the payload is JSON for
 * MsgGroupAlbum in the message's msg text. The image getter parses that JSON on each access, and
 * showMessage reads it once into a local to fill a count label and a rounded cover image. The
 * bubble's own background is removed in favour of the inflated card, and a tap opens the group
 * image screen for the message's chatId.
 */
package com.jallalia.module.im.model

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.request.RequestOptions
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgGroupAlbum
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.album.ChatGroupImageActivity
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.extend.dpx

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class GroupAlbumMessage(msg: IMBeanMessage) : BaseMessage() {

    override fun getSummary(): String {
            return StringUtils.getString(R.string.im_upload_x_photo_to_group_photo, image?.count)
        }

    /**
     * The full summary is the same text as the short one.
     */
    override fun getSummaryFull(): String = summary

    init {
        setMessage(msg)
    }

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        val view = LayoutInflater.from(context).inflate(R.layout.item_msg_group_album, null)
        val ivImg = view.findViewById<ImageView>(R.id.img)
        val tvCount = view.findViewById<TextView>(R.id.tc_count)
        if (isSelf) view.rootView.setBackgroundResource(R.drawable.layer_card_to)
        else view.rootView.setBackgroundResource(R.drawable.layer_card_to)
        // Clears the bubble drawable so only the card background set above is visible, with 1dp
        // padding on every side.
        bubbleView.background = null
        bubbleView.addView(view)
        val dp = DensityUtil.dp2px(context, 1)
        bubbleView.setPadding(dp, dp, dp, dp)
        bubbleView.setOnClickListener {
            if (message != null) {
                val id = message!!.chatId
                ChatGroupImageActivity.go(context, id)
            }
        }
        var isRequestImage = true
        // Glide rejects loads for an Activity that is already destroyed, so the cover request is
        // skipped in that case while the count text is still filled.
        if (context is Activity) {
            if (context.isDestroyed) isRequestImage = false
        }
        val image = image
        tvCount.text = StringUtils.getString(R.string.im_upload_x_photo_to_group_photo, image?.count)
        if (isRequestImage) {
            GlideApp.with(context)
                .load(image?.cover)
                .placeholder(com.jallalia.lib.imageload.R.drawable.app_default_img_c)
                .error(com.jallalia.lib.imageload.R.drawable.app_default_img_c)
                .apply(RequestOptions.bitmapTransform(RoundedCornersTransformation(dpx(12), 0)))
                .into(ivImg)
        }
        initTimerClear(holder)
    }

    val image: MsgGroupAlbum?
        get() {
            val msg = message?.msg
            // A null or empty msg and unparsable JSON both return null, leaving the count and
            // cover null in showMessage.
            return if (!TextUtils.isEmpty(msg)) {
                try {
                    JsonUtils.getDefaultGson().fromJson(msg, MsgGroupAlbum::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else null
        }

    override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean {
        return false
    }
}
