// Stand-in for EpMedia (VideoHandle.OnEditorListener, not served): how an edit ends, and how far it has come (0..1).
package VideoHandle

interface OnEditorListener {
    fun onSuccess()
    fun onFailure()
    fun onProgress(progress: Float)
}
