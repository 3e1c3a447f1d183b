// Stand-in for EpMedia (VideoHandle.EpVideo, not served): a source video and the part of it to keep.
package VideoHandle

class EpVideo(val videoPath: String) {

    /** Start of the kept part in seconds, or -1 for the whole video. */
    var clipStart = -1f
        private set
    /** Length of the kept part in seconds. */
    var clipDuration = 0f
        private set

    /** Keeps [duration] seconds from [start] seconds on. */
    fun clip(start: Float, duration: Float): EpVideo {
        clipStart = start
        clipDuration = duration
        return this
    }
}
