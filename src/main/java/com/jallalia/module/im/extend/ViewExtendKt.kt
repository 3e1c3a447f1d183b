/*
 * Renders a chat message as a one-line search result and adds small View, Fragment and EditText
 * helpers. showTextWithKeyWord strips an optional nickname prefix and collapses whitespace. It
 * then measures the text with StaticLayout and picks an ellipsis side or a cut point. It hands the
 * chosen text, a visible length limit, a dot flag and the stripped prefix to findKeyWord, which
 * builds a SpannableStringBuilder with a ColorSpan over each match. safePost and postRunnable pair
 * a View post with a ViewSafePostImpl observer, so a pending task is removed when the lifecycle is
 * destroyed.
 */
package com.jallalia.module.im.extend

import android.content.Context
import android.text.InputFilter
import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.StaticLayout
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.jallalia.lib.extend.subStringByUnicode
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.UMengUtils
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.utlis.Utils
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Five characters long; the literal 5 in both keyword functions is this length, so changing one
 * means changing the others.
 */
const val DOT = " ... "

/**
 * Runs of two or more whitespace characters and any single tab, CR or LF each become one space, so
 * the message measures as a single line.
 */
val p: Pattern = Pattern.compile("\\s{2,}|\t|\r|\n")

/**
 * Read once when the file's class is initialized, using the application context.
 */
val nickName: String =
    Utils.getContext().getString(R.string.im_nickname1)

val groupNickName: String =
    Utils.getContext().getString(R.string.im_group_nickname_to)

@Synchronized
fun QDQQFaceView.showTextWithKeyWord(
    text: String,
    keyWord: String = "",
    viewWidth: Int = 0,
    matchNickName: Boolean = false
) {
    //若消息以昵称开头且需要匹配昵称，则去掉开头的昵称
    var filterText = ""
    // Yields the message without the matched prefix; filterText keeps that prefix so findKeyWord
    // can put it back in front of the highlighted text.
    when {
        text.startsWith(nickName).and(matchNickName) -> {
            filterText = nickName
            filterText.let {
                text.substring(it.length)
            }
        }
        text.startsWith(groupNickName).and(matchNickName) -> {
            filterText = groupNickName
            filterText.let {
                text.substring(it.length)
            }
        }
        else -> text
    }.let { p.matcher(it).replaceAll(" ") }.also {
        // Checks the original text, not the cleaned one.
        if (keyWord.isEmpty() || !text.contains(keyWord, true)) {
            //若关键字为空或文本中不包含关键字，则直接展示文本
            this.text = it
            return
        }
        //若文本框宽度为0（未完成初始化），则直接展示文本
        if (viewWidth == 0) {
            this.text = it
            return
        }
        val firstKeyWordIndex = it.indexOf(keyWord, ignoreCase = true)
        //文本总长度
        var totalTextLength: Int
        var showText: String
        val staticLayout = StaticLayout(
            it, paint, viewWidth, Layout.Alignment.ALIGN_NORMAL,
            1F, 0F, false
        )
        //一行能显示的最多文本
        val lineEndIndex = staticLayout.getLineEnd(0)
        totalTextLength = it.length
        var addPreDot = false
        var subLineEndIndex = 0
        // END is the default; it changes to START only when the keyword and everything after it
        // fit on one line.
        setEllipsize(TextUtils.TruncateAt.END)
        if (lineEndIndex != totalTextLength) {
            //若文本超出一行能显示的最大文本，则需要进行文本截取
            if (totalTextLength > lineEndIndex) {
                showText = ""
                try {
                    val subKeyWordFront = it.substring(firstKeyWordIndex)
                    subLineEndIndex =
                        StaticLayout(
                            DOT + subKeyWordFront, paint, viewWidth,
                            Layout.Alignment.ALIGN_NORMAL, 1F, 0F, false
                        )
                            .getLineEnd(0)
                    //获取文本总长度 - 关键词前的文本长度 + 省略号长度（5）
                    //如果从关键词处截取并在头部加上省略号后，正好能显示剩余的文本，则改为头部省略
                    if ((totalTextLength - firstKeyWordIndex + 5) == subLineEndIndex) {
                        setEllipsize(TextUtils.TruncateAt.START)
                        LogUtil.d(
                            "showText = $it totalTextLength = $totalTextLength " +
                                    "firstKeyWordIndex= $firstKeyWordIndex " +
                                    "subLineEnd = $subLineEndIndex"
                        )
                        showText = it
                    } else if (firstKeyWordIndex > 5) {
                        // Otherwise keep five code points before the keyword. Example: 60
                        // characters, keyword at 30, tail too long: showText starts at code point
                        // 25, totalTextLength becomes its first-line end and addPreDot is true.
                        val subText = it.substring(0, firstKeyWordIndex)
                        //获取几个搜索词前的文本的长度(这里是unicode的文本长度，可能与result的长度不一致，表情长度default = 1）
                        val subTextCount = subText.codePointCount(0, subText.length)
                        showText = it.subStringByUnicode(
                            if (subTextCount > 5) subTextCount - 5 else 0,
                            it.codePointCount(0, it.length)
                        )
                        //重新计算一行最大能显示的文本
                        val showStaticLayout = StaticLayout(
                            showText, paint, viewWidth, Layout.Alignment.ALIGN_NORMAL,
                            1F, 0F, false
                        )
                        totalTextLength = showStaticLayout.getLineEnd(0)
                        addPreDot = subTextCount > 5
                        LogUtil.d("22222222222222")
                    } else {
                        // Keyword within the first five characters: the full text is used and the
                        // END ellipsis trims the tail.
                        showText = it
                    }
                } catch (e: Exception) {
                    // With a zero limit, findKeyWord colors only the first match.
                    totalTextLength = 0
                    LogUtil.e(
                        "text = $it, keyWord = $keyWord; " +
                                "showText = $showText, showTextCount = $totalTextLength"
                    )
                    showText = it
                }
            } else {
                showText = ""
                totalTextLength = 0
            }
        } else {
            //一行能完全显示，则不需要裁切文本，直接进行处理就行
            showText = it
        }

        //将文本处理为关键词高亮的SpannableStringBuilder
        try {
            // totalTextLength here is the full length, the re-measured first-line end, or 0, and
            // caps how far later matches are colored.
            this.text = showText.findKeyWord(
                keyWord, totalTextLength,
                addPreDot, filterText
            )
        } catch (e: Exception) {
            // Falls back to the cleaned text without highlighting.
            UMengUtils.reportError("搜索表情处理异常-----$text", e)
            this.text = it
        }
    }
}

fun String.getUnicodeLength(): Int {
    // Counts code points, so an emoji stored as a surrogate pair counts as 1 while length counts
    // 2.
    return this.codePointCount(0, this.length)
}

@Synchronized
fun String.findKeyWord(
    keyWord: String,
    showTextCount: Int,
    addPreDot: Boolean,
    nickName: String = ""
): SpannableStringBuilder {
    //由于使用spilt时，结尾的非keyWord会被拼接到上一个spilt的list结果中被舍弃，为确保keyWord后有非keyWord也能正常计算，这里增加一个空
    val result = this.plus(" ")
    var count: Int
    val keyWordCount = keyWord.length
    // Splitting ignores case, so each boundary between segments is a match; count walks offsets in
    // spanStr by adding segment and keyword lengths, after shifting by the nickname and, with
    // addPreDot, by the 5 dot characters.
    return result.split(keyWord, ignoreCase = true).let { list ->
        count = when {
            addPreDot -> {
                list.first().length + 5
            }//关键词前文字长度（注意切分为前后拼接，索引0~第一个keyWord端，需要添加文本首位头部自定义长度5
            else -> list.first().length//关键词前文字长度（注意切分为前后拼接，索引0~第一个keyWord端
        } + nickName.length

        //需要省略前文时，在昵称之后、文本之前加上省略号
        val spanStr = if (addPreDot) "$nickName$DOT$result" else "$nickName$result"

        //添加第一个spanColor，前缀需要加上nickName的长度作为截取。
        val spannableString = SpannableStringBuilder(spanStr)
        // Example: "abCDef" with keyword "cd", no dots or nickname: segments are "ab" and "ef ",
        // the first span covers 2 to 4, and count then reaches 7 on the last segment without
        // another span.
        val spanColor = ColorSpan()
        try {

            spannableString.setSpan(
                spanColor,
                count,//关键词首部索引
                count + keyWordCount,//尾部
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            count += keyWordCount
            for (index in list.indices) {
                if (index == 0) {
                    continue
                }
                list[index].also { text ->
                    //若当前位置已超过可显示的文本长度，则不再处理后面的关键词
                    if (count > showTextCount) {
                        // Later matches stay uncolored; the spans already set are kept.
                        return spannableString
                    }
                    LogUtil.d("测试消息 count = $count, index = $index， $text === ${list.size}}")

                    count += text.length
                    //最后一段文本之后没有关键词，不需要添加Span
                    if (text !== list.last()) {
                        ColorSpan().run {
                            LogUtil.d("添加Span count = ${count}, index = $index， $text === ${list.size}}")
                            spannableString.setSpan(
                                this,
                                count,//关键词首部索引
                                count + keyWordCount,//尾部
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                            )
                            count += keyWordCount
                        }
                    }
                }
            }
            return spannableString
        } catch (e: Exception) {
            // A span beyond the end of spanStr throws, for example when this cropped text no
            // longer contains the keyword; the builder is returned with the spans set before the
            // failure.
            LogUtil.e(
                "$length text = $this, keyWord = $keyWord; " +
                        "count = $count, keyWordLength = $keyWordCount " +
                        "${e.message}"
            )
            return spannableString
        }
    }
}

/**
 * Flashes the view gray for one second, then puts back the background drawable it saved.
 */
fun View.breath() {
    val backupBg = background
    setBackgroundColor(ContextCompat.getColor(context, R.color.gray_d7dce8))
    postDelayed({
        background = backupBg
    }, 1_000L)
}

fun View?.safePost(lifecycleOwner: LifecycleOwner, block: () -> Unit) {
    // A null view does nothing; otherwise block is posted with no delay and tied to the owner's
    // lifecycle.
    val view = this ?: return
    postRunnable(lifecycleOwner.lifecycle, view, 0L, block)
}

private fun postRunnable(
    lifecycle: Lifecycle,
    view: View,
    millis: Long,
    block: () -> Unit
) {
    // An already destroyed lifecycle would not send the event that removes the runnable, so
    // nothing is posted.
    if (lifecycle.currentState == Lifecycle.State.DESTROYED) return
    val impl = ViewSafePostImpl(lifecycle, view, millis, block)
    // The observer is added before posting, so a destroy after this point removes the pending
    // runnable.
    lifecycle.addObserver(impl)
    impl.register()
}

/**
 * 延迟操作
 *
 * @param millis 延迟时间
 */
fun Fragment.safePostDelay(millis: Long, block: CoroutineScope.() -> Unit) {
    runCatching {
        // viewLifecycleOwner throws when the fragment has no view; runCatching turns that into
        // null, and then nothing is scheduled.
        viewLifecycleOwner
    }.getOrNull()?.run {
        // lifecycleScope belongs to the view lifecycle, so destroying the view cancels the delay,
        // and isActive skips block for a cancelled job.
        lifecycleScope.launch(Dispatchers.Main) {
            if (millis > 0L) {
                delay(millis)
            }
            if (this.isActive) {
                block()
            }
        }
    }
}

//显示软键盘
fun View.showSoftKeyBoard() {
    // Focuses first so the input method targets this view; the safe cast leaves imm null instead
    // of throwing.
    requestFocus()
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.showSoftInput(this, 0)
}

//隐藏软键盘
fun View.hideSoftKeyBoard() {
    try {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // windowToken is null when the view is detached; any exception is only printed.
        imm?.hideSoftInputFromWindow(windowToken, 0)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun EditText.appendFilter(filter: InputFilter) {
    // Copies the current filters, appends the new one last and reassigns the array, because the
    // assignment is what applies them; earlier filters keep their order.
    val filters = filters.toMutableList()
    filters.add(filter)
    this.filters = filters.toTypedArray()
}
