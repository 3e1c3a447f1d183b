// Stand-in for the imaging editor (me.kareluo.imaging.callback.OnCompleteCallback, not served): handed the edited image
// when the user taps done; it decides what to do with it and closes the editor.
package me.kareluo.imaging.callback

import android.graphics.Bitmap
import androidx.appcompat.app.AppCompatActivity

interface OnCompleteCallback {
    fun onCompleteClicked(context: AppCompatActivity, bitmap: Bitmap)
}
