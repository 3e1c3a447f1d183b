// Stand-in for Tencent TRTC (com.tencent.trtc.TRTCCloudDef, native-only): the constants and parameter classes the code
// uses.
package com.tencent.trtc

class TRTCCloudDef {

    companion object {
        const val TRTC_APP_SCENE_VIDEOCALL = 0
        const val TRTC_APP_SCENE_LIVE = 1
        const val TRTC_APP_SCENE_AUDIOCALL = 2
        const val TRTC_APP_SCENE_VOICECHATROOM = 3

        const val TRTC_VIDEO_STREAM_TYPE_BIG = 0
        const val TRTC_VIDEO_STREAM_TYPE_SMALL = 1
        const val TRTC_VIDEO_STREAM_TYPE_SUB = 2

        const val TRTC_AUDIO_QUALITY_SPEECH = 1
        const val TRTC_AUDIO_QUALITY_DEFAULT = 2
        const val TRTC_AUDIO_QUALITY_MUSIC = 3

        const val TRTC_AUDIO_ROUTE_SPEAKER = 0
        const val TRTC_AUDIO_ROUTE_EARPIECE = 1

        const val TRTC_QUALITY_UNKNOWN = 0
        const val TRTC_QUALITY_EXCELLENT = 1
        const val TRTC_QUALITY_DOWN = 6
    }

    /** Who enters which room: the numeric roomId, or strRoomId when it is 0. */
    class TRTCParams {
        /**
         * The stub carries only these five fields. The SDK's TRTCParams also has others, such as
         * role, which picks anchor or audience in the live scene, and privateMapKey.
         */
        var sdkAppId = 0
        var userId: String? = null
        var userSig: String? = null
        var roomId = 0
        var strRoomId: String? = null

        override fun toString(): String = "TRTCParams(sdkAppId=$sdkAppId, userId=$userId, roomId=$roomId, strRoomId=$strRoomId)"
    }

    class TRTCRenderParams {
        var fillMode = 0
        var mirrorType = 0
        var rotation = 0
    }

    /** Network quality of a user (1 excellent .. 6 down, 0 unknown). */
    class TRTCQuality(var userId: String? = null, var quality: Int = TRTC_QUALITY_UNKNOWN) {
        override fun toString(): String = "TRTCQuality(userId=$userId, quality=$quality)"
    }

    class TRTCVolumeInfo(var userId: String? = null, var volume: Int = 0) {
        override fun toString(): String = "TRTCVolumeInfo(userId=$userId, volume=$volume)"
    }

    class TRTCSpeedTestResult {
        var success = false
        var errMsg: String? = null
        var ip: String? = null
        var quality = TRTC_QUALITY_UNKNOWN
        var rtt = 0
    }
}
