/*
 * Keeps a static map from literal-text patterns to icons, where an icon is either a drawable id or
 * a local file path. Constructing SmileUtils registers the defaults. addSmiles then turns every
 * match in a Spannable into an ImageSpan, so patterns must be registered before text is processed.
 */
package com.jallalia.lib.sticket.utils

import android.content.Context
import android.net.Uri
import android.text.Spannable
import android.text.style.ImageSpan
import java.io.File
import java.util.regex.Pattern

class SmileUtils {
  init {
    for (smile in SmileDefaultDatas.getData()) {
      addPattern(smile.smileText, smile.icon)
    }
  }

  companion object {
    private val spannableFactory = Spannable.Factory.getInstance()
    private var emoticons = HashMap<Pattern, Any>()
    val ss_1 = "[微笑]"

    fun addPattern(smileText: String, icon: Any) {
      // Quoting makes "[微笑]" match literally instead of as a character class. Pattern uses
      // identity equality, so registering the same text twice adds a second entry.
      val pattern = Pattern.compile(Pattern.quote(smileText))
      emoticons[pattern] = icon
    }

    fun getSmiledText(context: Context, text: CharSequence): Spannable {
      val spannable = SmileUtils.spannableFactory.newSpannable(text)
      addSmiles(context, spannable)
      return spannable
    }

    /**
     * replace existing spannable with smiles
     *
     */
    fun addSmiles(context: Context, spannable: Spannable): Boolean {
      var hasChanges = false
      for (entry in SmileUtils.emoticons.entries) {
        val matcher = entry.key.matcher(spannable)
        while (matcher.find()) {
          var set = true
          // ImageSpans lying wholly inside the match are removed and replaced, but a span that
          // only partly overlaps blocks the replacement.
          for (span in spannable
            .getSpans(matcher.start(), matcher.end(),
              ImageSpan::class.java)) {
            if (spannable.getSpanStart(span) >= matcher.start()
              && spannable.getSpanEnd(span) <= matcher.end()) {
              spannable.removeSpan(span)
            } else {
              set = false
            }
          }
          if (set) {
            hasChanges = true
            val value = entry.value
            //处理本地文件表情
            if (value is String && !value.startsWith("http")) {
              val file = File(value as String?)
              if (!file.exists() || file.isDirectory)
                // A missing file or a directory ends the whole call with false, even when earlier
                // matches already received spans.
                return false
              spannable.setSpan(ImageSpan(context, Uri.fromFile(file)),
                matcher.start(), matcher.end(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
              spannable.setSpan(ImageSpan(context, value as Int),
                matcher.start(), matcher.end(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
          }
        }
      }
      // Returns true when at least one match received a span.
      return hasChanges
    }


  }
}
