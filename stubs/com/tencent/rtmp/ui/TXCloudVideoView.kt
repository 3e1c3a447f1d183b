// Stand-in for Tencent LiteAV (com.tencent.rtmp.ui.TXCloudVideoView, native-only): the view a local or remote video
// stream is shown in. Camera and network video are a device and a service that are not rebuilt here, so the view shows
// which stream TRTCCloud has bound to it (a caption on a dark background) instead of its frames.
package com.tencent.rtmp.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

open class TXCloudVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val caption = TextView(context).apply {
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
    }

    /** The stream shown here ("local" or the remote user id), or null. */
    var streamName: String? = null
        private set

    init {
        setBackgroundColor(Color.DKGRAY)
        addView(caption, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    internal fun showStream(name: String?) {
        streamName = name
        caption.text = name ?: ""
    }
}
