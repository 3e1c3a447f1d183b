// Stand-in for SimpleExoPlayer.setAudioStreamType (exoplayer 2.12, removed before the served exoplayer 2.14.2): the old
// member as an extension (callers import com.google.android.exoplayer2.setAudioStreamType); the stream type becomes the
// AudioAttributes usage and content type it stands for, handed on to 2.14.2's setAudioAttributes without audio focus.
package com.google.android.exoplayer2

import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.util.Util

fun SimpleExoPlayer.setAudioStreamType(streamType: Int) = setAudioAttributes(
    AudioAttributes.Builder()
        .setUsage(Util.getAudioUsageForStreamType(streamType))
        .setContentType(Util.getAudioContentTypeForStreamType(streamType))
        .build(),
    false
)
