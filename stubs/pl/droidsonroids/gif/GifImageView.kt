// Stand-in for android-gif-drawable (pl.droidsonroids.gif.GifImageView, native-only): an ImageView that shows what it
// is given (a GifDrawable animates through its Drawable callbacks like any animated drawable).
package pl.droidsonroids.gif

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

open class GifImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ImageView(context, attrs, defStyleAttr)
