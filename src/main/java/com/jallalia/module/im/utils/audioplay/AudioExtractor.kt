/*
 * Opens a MediaExtractor on a file path or an asset descriptor and selects its first audio track.
 * All the work happens during construction: the init block sets the source, scans the tracks in
 * order and fills in the track index, MIME type and format. Callers then read the public fields
 * and pull samples through mMediaExtractor.
 */
package com.jallalia.module.im.utils.audioplay

import android.content.res.AssetFileDescriptor
import android.media.MediaExtractor
import android.media.MediaFormat
import android.util.Log

/**
 * A non-empty path takes precedence. Otherwise assets must be non-null, or the !! throws. Any
 * exception from setDataSource propagates out of the constructor.
 */
class AudioExtractor(
    val path: String = "",
    val assets: AssetFileDescriptor? = null
) {
    val TAG = "AudioExtractor"

    val mMediaExtractor: MediaExtractor = MediaExtractor()

    /**
     * Null when the source has no audio track.
     */
    var mMediaFormat: MediaFormat?

    var mTrackIndex: Int

    var mMimeType: String

    init {
        if (path.isNotEmpty()) {
            mMediaExtractor.setDataSource(path)
        } else {
            val fd = assets!!.fileDescriptor
            mMediaExtractor.setDataSource(fd, assets.startOffset, assets.length)
        }
        var mediaFormat: MediaFormat? = null
        var trackIndex = -1
        var mimeType = ""
        val numTracks: Int = mMediaExtractor.trackCount
        // Only the first audio track gets selected, and the fields keep that one. With none,
        // mTrackIndex is -1, mMimeType is empty and mMediaFormat is null.
        for (i in 0 until numTracks) {
            val format: MediaFormat = mMediaExtractor.getTrackFormat(i)
            // A track with no MIME key becomes "", so it never matches "audio/".
            val mime: String = format.getString(MediaFormat.KEY_MIME) ?: ""
            if (mime.startsWith("audio/")) {
                mMediaExtractor.selectTrack(i)
                trackIndex = i
                mimeType = mime
                mediaFormat = format
                break
            }
        }

        mMediaFormat = mediaFormat
        mTrackIndex = trackIndex
        mMimeType = mimeType
        // Reached only when no track's MIME starts with "audio/".
        if (trackIndex == -1) Log.e(TAG, "Have no audio or video track!")
        Log.e(TAG, this.toString())
    }

    override fun toString(): String {
        // sampleTime is in microseconds and is -1 when no sample is available, for example when no
        // track was selected.
        return "AudioExtractor(path='$path', mMediaExtractor=${mMediaExtractor.sampleTime}" +
                ", mMediaFormat=$mMediaFormat, mTrackIndex=$mTrackIndex, mMimeType='$mMimeType')"
    }
}
