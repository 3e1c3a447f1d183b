// Stand-in for the imaging editor (me.kareluo.imaging.IMGEditActivity, not served). The editing tools (doodle, mosaic,
// text, crop) are not rebuilt: this screen shows the image of the "IMAGE_URI" extra and, on done, hands it unchanged
// to the OnCompleteCallback of the "EXTRA_IMAGE_ON_COMPLETE_CALLBACK" extra (which closes the screen); cancel closes it.
package me.kareluo.imaging

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import me.kareluo.imaging.callback.OnCompleteCallback

class IMGEditActivity : AppCompatActivity() {

    private var bitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        val uri = intent.getParcelableExtra<Uri>(EXTRA_IMAGE_URI)
        bitmap = uri?.let { decode(it) }
        if (bitmap == null) {
            finish()
            return
        }

        val image = ImageView(this).apply {
            setBackgroundColor(Color.BLACK)
            scaleType = ImageView.ScaleType.FIT_CENTER
            setImageBitmap(bitmap)
        }
        val cancel = Button(this).apply {
            setText(android.R.string.cancel)
            setOnClickListener { finish() }
        }
        val done = Button(this).apply {
            setText(android.R.string.ok)
            setOnClickListener { complete() }
        }
        val bar = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.END
            setBackgroundColor(Color.DKGRAY)
            addView(cancel)
            addView(done)
        }
        val root = FrameLayout(this)
        root.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        root.addView(bar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        setContentView(root)
    }

    private fun complete() {
        val image = bitmap ?: return
        @Suppress("DEPRECATION")
        val callback = intent.getSerializableExtra(EXTRA_IMAGE_ON_COMPLETE_CALLBACK) as? OnCompleteCallback
        if (callback == null) {
            finish()
            return
        }
        callback.onCompleteClicked(this, image)
    }

    /**
     * Decodes the image at full size in one pass from the content resolver. The library's editor
     * first reads the image bounds and scales down large images before decoding, so a big photo
     * takes far more memory here. Any failure to open or decode gives null, and onCreate then
     * closes the screen.
     */
    private fun decode(uri: Uri): Bitmap? = try {
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
        null
    }

    companion object {
        const val EXTRA_IMAGE_URI = "IMAGE_URI"
        const val EXTRA_IMAGE_ON_COMPLETE_CALLBACK = "EXTRA_IMAGE_ON_COMPLETE_CALLBACK"
    }
}
