/*
 * Video form of the single call presenter. After the base init has attached the engine, it gives
 * the engine the full-screen and small video views. Before init, or after dispose, its calls do
 * nothing.
 */
package com.jallalia.module.rtcui.presenter

import com.tencent.rtmp.ui.TXCloudVideoView

class VideoCallPresenter : SingleVoiceRtcPresenter() {


    fun init(fltVideo: TXCloudVideoView, minVideo: TXCloudVideoView) {
        super.init()
        mRtcChat?.setFullScreenVideoContainer(fltVideo, minVideo)
    }

    fun removeView(){
        mRtcChat?.removeView()
    }
    fun switchVideo() {
        mRtcChat?.switchVideo()
    }

}
