// Stand-in for Anko commons (org.jetbrains.anko view properties): background/text colour and resource properties
// of View, TextView and ImageView, handing on to their own setters (colours read through ContextCompat).
package org.jetbrains.anko

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat

var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: 0
    set(v) = setBackgroundColor(v)

var View.backgroundDrawable: Drawable?
    get() = background
    set(value) { background = value }

/** The resource last set through this property (kept in the view's tag under the property's own key). */
@set:JvmName("setBackgroundResourceProperty")
var View.backgroundResource: Int
    get() = (getTag(R_BACKGROUND_RESOURCE) as? Int) ?: 0
    set(v) {
        setTag(R_BACKGROUND_RESOURCE, v)
        setBackgroundResource(v)
    }

fun View.setBackgroundColorResource(colorId: Int) = setBackgroundColor(ContextCompat.getColor(context, colorId))

var ImageView.imageResource: Int
    get() = (getTag(R_IMAGE_RESOURCE) as? Int) ?: 0
    set(v) {
        setTag(R_IMAGE_RESOURCE, v)
        setImageResource(v)
    }

var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)

@set:JvmName("setTextColorResourceProperty")
var TextView.textColorResource: Int
    get() = (getTag(R_TEXT_COLOR_RESOURCE) as? Int) ?: 0
    set(v) {
        setTag(R_TEXT_COLOR_RESOURCE, v)
        setTextColor(ContextCompat.getColor(context, v))
    }

fun TextView.setTextColorResource(colorId: Int) = setTextColor(ContextCompat.getColor(context, colorId))

var TextView.singleLine: Boolean
    get() = maxLines == 1
    set(v) = setSingleLine(v)

// Tag keys: any int whose top byte is 0x7f or above would clash with app ids, so these use 0x0f prefixed keys
// made unique from the property names' hash (tag keys only have to be distinct and non-app-resource ids).
private val R_BACKGROUND_RESOURCE = 0x0f000000 or ("anko.backgroundResource".hashCode() and 0xffffff)
private val R_IMAGE_RESOURCE = 0x0f000000 or ("anko.imageResource".hashCode() and 0xffffff)
private val R_TEXT_COLOR_RESOURCE = 0x0f000000 or ("anko.textColorResource".hashCode() and 0xffffff)

/** Same as View's own setBackgroundResource (which wins at call sites); here so that the import resolves. */
@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
fun View.setBackgroundResource(resId: Int) = this.setBackgroundResource(resId)
