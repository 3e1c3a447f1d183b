/*
 * Shows search results in a QDQQFaceView on one line with every keyword match coloured, and adds
 * click helpers for views. showTextWithKeyWord cleans the text and uses StaticLayout with the
 * view's paint to find where the first line ends. From that it picks a slice of text and an
 * ellipsize mode that keep the first match visible, then passes the slice to findKeyWord, which
 * builds the spanned text. subStringByUnicode and getUnicodeLength count in code points, so the
 * five-character lead before a match never splits a surrogate pair.
 */
package com.jallalia.lib.extend

import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextUtils
import android.view.View
import com.jallalia.lib.R
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import java.util.regex.Pattern

/**
 * Put in front of the text when findKeyWord is told the start was cut; its five characters also
 * shift every span offset.
 */
const val DOT = " ... "

/**
 * Matches runs of two or more whitespace characters, or any single tab, carriage return or line
 * feed, so line breaks become one space and the text is measured as one line.
 */
val p = Pattern.compile("\\s{2,}|\t|\r|\n")
public val nickName: String = Utils.getContext().getString(R.string.base_nickname)
public val groupNickName: String = Utils.getContext().getString(R.string.base_group_nickname)

//显示文本并高亮其中的关键词
@Synchronized
fun QDQQFaceView.showTextWithKeyWord(
    text: String,
    keyWord: String = "",
    viewWidth: Int = 0,
    matchNickName: Boolean = false
) {
    // Holds the stripped prefix so findKeyWord can put it back in front; a prefix is removed only
    // when matchNickName is set and the text starts with it.
    var preNickName = ""
    val str = when {
        text.startsWith(nickName) && matchNickName -> {
            preNickName = nickName
            text.substring(nickName.length)
        }
        text.startsWith(groupNickName) && matchNickName -> {
            preNickName = groupNickName
            text.substring(groupNickName.length)
        }
        else -> {
            text
        }
    }
    val realText = p.matcher(str).replaceAll(" ")

    // With no keyword, no case-insensitive match, or no width to measure against, the cleaned text
    // is shown plain, without any stripped prefix.
    if (keyWord.isEmpty() || !realText.contains(keyWord, true)) {
        setText(realText)
        return
    }
    if (viewWidth == 0) {
        setText(realText)
        return
    }
    var showText = ""
    val indexOfKeyword = realText.indexOf(keyWord, 0, true)

    //记录文本的总字数
    val totalCount = realText.length

    // The character offset where the first line breaks at viewWidth; if it equals the length, the
    // whole text fits on one line.
    val lineEnd = StaticLayout(
        realText,
        paint,
        viewWidth,
        Layout.Alignment.ALIGN_NORMAL,
        1f, 0f,
        false
    ).getLineEnd(0)
    var showTextCount = totalCount
    var addPreDot = false
    ellipsize = TextUtils.TruncateAt.END
    if (lineEnd != totalCount) {
        if (totalCount > lineEnd) {
            try {
                //当关键词在最后一行了 加上DOT 后文本长度作为大于lineCount做判断
                val keyWordOffset = realText.substring(indexOfKeyword)
                // Measures the text from the match onward with the DOT in front; if its first line
                // ends at its full length, heMayKeyEnd, that tail fits on one line.
                val heShowText = "$DOT$keyWordOffset"
                val keyTextCount = StaticLayout(
                    heShowText,
                    paint,
                    viewWidth,
                    Layout.Alignment.ALIGN_NORMAL,
                    1f, 0f,
                    false
                ).getLineEnd(0)
                // For example, a match at index 40 in 100 characters gives 100 - 40 + 5 = 65, the
                // length of heShowText.
                val heMayKeyEnd = totalCount - indexOfKeyword + DOT.length
                //内容中没有关键词 或者最后一段关键词长度超过总长度
                if (keyTextCount != heMayKeyEnd) {
                    // The tail does not fit on one line, so ellipsize stays END and the text is
                    // cut to start five code points before the match; a match within the first
                    // five characters keeps the whole text.
                    if (indexOfKeyword > 5) {
                        val subShowText = realText.substring(0, indexOfKeyword)
                        val subShowTextCount = subShowText.getUnicodeLength()
                        // For example, a match after 12 code points gives startKey 7 and sets
                        // addPreDot to true.
                        val startKey =
                            if (subShowTextCount > 5) subShowTextCount - 5 else 0
                        val startWith = realText.getUnicodeLength()
                        showText = realText.subStringByUnicode(startKey, startWith)
                        // This is where the slice's first line ends, so findKeyWord stops
                        // colouring matches past the visible line.
                        showTextCount = StaticLayout(
                            showText,
                            paint,
                            viewWidth,
                            Layout.Alignment.ALIGN_NORMAL,
                            1f, 0f,
                            false
                        ).getLineEnd(0)
                        //当关键词处于头部时不显示DOT
                        addPreDot = subShowTextCount > 5
                    } else {
                        showText = realText
                    }
                } else {
                    //关键词之后的内容能在一行内显示完时 从头部省略
                    try {
                        // The tail fits, so START ellipsizing drops the front of the full text and
                        // keeps the end, which holds the match, visible.
                        ellipsize = TextUtils.TruncateAt.START
                    } catch (e: Exception) {
                        Mloger.e("text = $realText, keyWord = $keyWord; showText = $realText, showTextCount = $showTextCount")
                    }
                    showText = realText
                }
            } catch (e: Exception) {
                // A limit of 0 makes findKeyWord stop after the first span; showText keeps
                // whatever was set before the failure.
                showTextCount = 0
                Mloger.e("text = $realText, keyWord = $keyWord; showText = $showText, showTextCount = $showTextCount")
            }
      }
  } else {
        showText = realText
    }
    try {
        setText(showText.findKeyWord(
           keyWord, showTextCount,addPreDot,preNickName
       ))
    }catch (e:Exception){
        setText(realText)
    }

}

/** The same, with the view passed first. */
@JvmName("showTextWithKeyWordOn")
fun showTextWithKeyWord(view: QDQQFaceView, text: String, keyWord: String = "", viewWidth: Int = 0, matchNickName: Boolean = false) =
    view.showTextWithKeyWord(text, keyWord, viewWidth, matchNickName)

/**
 * start and end are code-point indexes turned into char offsets; an out-of-range index prints the
 * stack trace and returns an empty string.
 */
@Synchronized
fun String.subStringByUnicode(start: Int, end: Int): String =
    try {
        substring(
            offsetByCodePoints(0, start),
            offsetByCodePoints(0, end)
        )
    } catch (exception: Exception) {
        exception.printStackTrace()
        ""
    }

/**
 * Counts code points, so a surrogate pair such as an emoji counts once.
 */
fun String.getUnicodeLength(): Int =
    codePointCount(0, length)

@Synchronized
fun String.findKeyWord(
    keyWord: String,
    showTextCount:Int,
    addPreDot: Boolean,
    nickName:String = ""
): SpannableStringBuilder {
    var str = "$this "
    val keyWordCount = keyWord.length
    // Each piece is the text between two matches, so match offsets come from adding piece and
    // keyword lengths. For example, "abcKEYdefkey" with "key" splits into "abc", "def" and " ",
    // which gives spans [3,6) and [9,12).
    val split = str.split(keyWord, ignoreCase = true)
    // The DOT and the nickname are both put in front of the text, so their lengths are added to
    // the first offset.
    var count = if (addPreDot) {
        str = "$DOT$str"
        DOT.length + split.first().length
    } else {
        split.first().length
    }
    count += nickName.length
    return SpannableStringBuilder(nickName + str).apply {
        try {
            setSpan(ColorSpan(), count, count + keyWordCount, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            count += keyWordCount
            split.forEachIndexed { i, sp ->
                if (i == 0) return@forEachIndexed
                // Once the running offset passes showTextCount, findKeyWord returns the builder at
                // once and later matches stay uncoloured.
                if (count > showTextCount){
                    return this
                }
                count += sp.length
                // The last piece, compared by reference, has no match after it, so it gets no
                // span.
                if (sp !== split.last()) {
                    setSpan(
                        ColorSpan(),
                        count,
                        count + keyWordCount,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    count += keyWordCount
                }
            }
        } catch (exception: Exception) {
            Mloger.e("${this@findKeyWord.length} text = ${this@findKeyWord}, keyWord = $keyWord; count = $count, keyWordLength = $keyWordCount ${exception.message}")
        }
    }
}
/**
 * Each call creates one ActionDebouncer, which every click on this listener shares; a null
 * intervalTime is passed on as it is.
 */
fun View.setOnDebouncedClickListener(intervalTime: Long? = null, action: () -> Unit) {
    val clickAction = ActionDebouncer(action,intervalTime)
    this.setOnClickListener {
        clickAction.notifyAction()
    }
}

/**
 * Removes whatever click listener the view has, debounced or not.
 */
fun View.removeOnDebouncedClickListener() {
    this.setOnClickListener(null)
}
