/*
 * Wraps a chat message whose body is a JSON-encoded BeanLocation and renders it as a location card
 * inside a chat bubble. One constructor adopts an existing IMBeanMessage. The other serialises a
 * BeanLocation into a new outgoing message. In both cases the location getter parses that JSON
 * back on demand. showMessage inflates the card, fills it from the parsed bean and styles the
 * bubble, while the summary methods supply list previews.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.bean.BeanLocation
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.widget.QMUIRadiusImageView2
import com.jallalia.module.im.R
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

class LocationMessage : BaseMessage {
    constructor(message: IMBeanMessage) {
        this.message = message
    }

    /**
     * Builds an outgoing message whose body is the location as JSON, marked as sent by this user
     * and stamped with server time rather than device time.
     */
    constructor(location: BeanLocation) {
        this.message = IMBeanMessage().apply {
            msg = JsonUtils.getJsonStr(location)
            contentType = IMElemType.Location
            self = true
            createTime = TimeUtils.getServerMillis()
        }
    }

    /**
     * Parses the body again on every read. It yields null when the body is empty or fails to
     * parse, and the exception is only printed, so callers should read it once into a local.
     */
    val location: BeanLocation?
        get() {
            message?.msg.let {
                if (!TextUtils.isEmpty(it)) {
                    try {
                        return JsonUtils.getDefaultGson().fromJson(it, BeanLocation::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            return null
        }

    override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean {
        return false
    }

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        // Inflated against bubbleView to get matching layout params but not attached; it is added
        // explicitly further down after being filled.
        val rlLocation = LayoutInflater.from(context).inflate(R.layout.item_message_loacation, bubbleView, false)
        val tvAddress = rlLocation?.findViewById<TextView>(R.id.tvAddress)
        val tvAddressDetail = rlLocation?.findViewById<TextView>(R.id.tvAddressDetail)
        val imgLocation = rlLocation?.findViewById<QMUIRadiusImageView2>(R.id.imgLocation)
        // Rounds the map thumbnail with a radius of 23dp converted to pixels, for example 69px at
        // a density of 3.
        imgLocation?.setRadius(DensityUtil.dp2px(context, 23), 1)
        val location = location
        Mloger.d("=========== $location")
        // Messages sent by this user and received ones get different bubble backgrounds.
        val type = if (isSelf()) {
            R.drawable.rect_msg_white_to
        } else {
            R.drawable.chat_from_bubble_def
        }
        // If the body did not parse, the card stays empty and no click handler is set.
        location?.let { bean ->
            tvAddress?.text = bean.title
            tvAddressDetail?.text = bean.content
            ImageLoader.with(context)
                    .url(bean.url)
                    .scaleType(ImageView.ScaleType.CENTER_CROP)
                    .into(imgLocation!!)
            // Tapping the bubble only shows a long toast; no map is opened.
            bubbleView.setOnClickListener {
                ToastUtil.showLong("位置功能已关闭")
            }
        }
        bubbleView.addView(rlLocation)
        // Padding is cleared so the card fills the bubble edge to edge.
        bubbleView.setPadding(0, 0, 0, 0)
        bubbleView.setBackgroundResource(type)
        initTimerClear(holder)
    }

    override fun getSummary(): String {
        return Utils.getContext().getString(R.string.im_summary_location)
    }

    override fun getSummaryFull(): String {
        // Appends the place title to the localized location label, or nothing when the body does
        // not parse.
        return Utils.getContext().getString(R.string.im_summary_location) + (location?.title ?: "")
    }
}
