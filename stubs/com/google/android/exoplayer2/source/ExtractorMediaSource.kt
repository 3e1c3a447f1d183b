// Stand-in for ExtractorMediaSource (com.google.android.exoplayer2.source, removed before the served exoplayer 2.14.2):
// its Factory, handed on to 2.14.2's ProgressiveMediaSource.Factory (same data source and extractors).
package com.google.android.exoplayer2.source

import android.net.Uri
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.extractor.ExtractorsFactory
import com.google.android.exoplayer2.upstream.DataSource

object ExtractorMediaSource {

    class Factory(private val dataSourceFactory: DataSource.Factory) {
        private var extractorsFactory: ExtractorsFactory = DefaultExtractorsFactory()

        fun setExtractorsFactory(extractorsFactory: ExtractorsFactory): Factory {
            this.extractorsFactory = extractorsFactory
            return this
        }

        fun createMediaSource(uri: Uri): MediaSource =
            ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(uri))
    }
}
