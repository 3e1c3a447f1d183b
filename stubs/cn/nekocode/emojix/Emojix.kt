// Stand-in for Emojix (cn.nekocode.emojix.Emojix, not served): wraps a view so its emoji are drawn through
// EmojiconHandler at the view's text size: a TextView gets a watcher that handles each change (and its current text),
// a ViewGroup wraps its children on every layout pass, so children added later are wrapped too. A view is wrapped once.
package cn.nekocode.emojix

import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.text.style.DynamicDrawableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.util.Collections
import java.util.WeakHashMap

object Emojix {

    private val wrapped: MutableSet<View> = Collections.newSetFromMap(WeakHashMap())

    @JvmStatic
    fun wrapView(view: View?) {
        if (view == null || !wrapped.add(view)) return
        when (view) {
            is TextView -> {
                view.addTextChangedListener(Watcher(view))
                (view.text as? Spannable)?.let { handle(view, it, 0, it.length) }
            }
            is ViewGroup -> {
                for (i in 0 until view.childCount) wrapView(view.getChildAt(i))
                view.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
                    val group = v as ViewGroup
                    for (i in 0 until group.childCount) wrapView(group.getChildAt(i))
                }
            }
        }
    }

    private fun handle(view: TextView, text: Spannable, start: Int, length: Int) {
        val size = view.textSize.toInt()
        EmojiconHandler.addEmojis(view.context, text, size, DynamicDrawableSpan.ALIGN_BASELINE, size, start, length)
    }

    private class Watcher(private val view: TextView) : TextWatcher {
        private var start = 0
        private var count = 0

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            this.start = start
            this.count = count
        }

        override fun afterTextChanged(s: Editable?) {
            if (s == null || count <= 0) return
            handle(view, s, start, minOf(count, s.length - start))
        }
    }
}
