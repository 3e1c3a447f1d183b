package com.jallalia.im.widgets.widgets.gsy

import android.content.Context
import android.util.AttributeSet
import com.jallalia.lib.api.arouter.AroProviderApi
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.tencent.mars.xlog.Mloger

/**
 * The app's standard video player (favourite details and the like): GSY's standard player that
 * won't start while an audio or video call is going on.
 */
open class MoGSYVideoPlayer : StandardGSYVideoPlayer {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun startPlayLogic() {
        val iCallProvider = AroProviderApi.getCallApi()
        // During an RTC call playback is refused, as in MoGSYDetailVideoPlayer.
        if (iCallProvider != null && iCallProvider.isRtcCallIng()) {
            Mloger.d("--------------------通话中,不播放视频")
            return
        }
        super.startPlayLogic()
    }
}
