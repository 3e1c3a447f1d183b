// Stand-in for ExoPlayerFactory (com.google.android.exoplayer2, removed before the served exoplayer 2.14.2): the old
// factory call, handed on to 2.14.2's SimpleExoPlayer.Builder.
package com.google.android.exoplayer2

import android.content.Context
import com.google.android.exoplayer2.trackselection.TrackSelector

object ExoPlayerFactory {
    @JvmStatic
    fun newSimpleInstance(context: Context, trackSelector: TrackSelector): SimpleExoPlayer =
        SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build()
}
