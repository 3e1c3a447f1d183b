package com.jallalia.lib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import com.tencent.mars.xlog.Mloger

class BabushkaChildText:BabushkaText {

    constructor(context: Context):this(context,null)
    constructor(context: Context, attrs: AttributeSet?):this(context,attrs,0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int):super(context,attrs,defStyle)


    /**
     * Runs only when maxLines is 1 and a layout exists; the shortened text is set through the text
     * property, which requests another layout.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (maxLines == 1 && layout != null) {
            val txt = text?:return
            paint.isSubpixelText = true
            layout.lineCount
            val count = layout.getEllipsisStart(0)

            if (layout.lineCount > 1) {
                val end = layout.getLineEnd(0)
                // A non-positive line end or empty text leaves the text unchanged, since end - 1
                // would be out of range.
                if (end <= 0 || txt.isEmpty()) {
                    return
                }
                try {
                    val betweenSet =  txt.toString().codePointAt(end -1)
                    val lastTwoSet =  if (end > 1) {
                        txt.toString().codePointAt(end -2)
                    } else {
                        txt.toString().codePointAt(end -1)
                    }

                    // 将Unicode代码点转换为字符串
                    val betweenChar = String(Character.toChars(betweenSet))
                    val betweenCharLength1 = String(Character.toChars(lastTwoSet))
                    val betweenCharLength = if (betweenChar.length== 1 && betweenCharLength1.length == 2 && betweenCharLength1.isNotEmpty()){
                        betweenCharLength1
                    }else{
                        betweenChar
                    }
                    // Searching from end minus the chosen length finds where that character
                    // starts, which becomes the cut point.
                    val showEndStart =   txt.toString().indexOf(betweenCharLength, kotlin.math.max(0,  end - betweenCharLength.length), false)
                    if (showEndStart>=0){
                        val sequence = txt.subSequence(0, showEndStart)
                        val sb = SpannableStringBuilder()
                        sb.append(sequence).append("...")
                        text = sb

                    }
                } catch ( e:Exception) {
                    Mloger.e("BabushkaChildText onLayout error: ${e.message}, text: $txt, lineEnd: $end")
                }

            } else if (count > 0) {
                try {
                    // codePointAt(count) would throw for a count at or past the end.
                    if (count >= txt.length) return
                    val betweenSet =  txt.toString().codePointAt(count)
                    val lastTwoSet =  txt.toString().codePointAt(kotlin.math.max(0, count - 1))

                    // 将Unicode代码点转换为字符串
                    val betweenChar = String(Character.toChars(betweenSet))
                    val betweenCharLength1 = String(Character.toChars(lastTwoSet))
                    val betweenCharLength = if (betweenChar.length== 1 && betweenCharLength1.length == 2 && betweenCharLength1.isNotEmpty()){
                        betweenCharLength1
                    }else{
                        betweenChar
                    }
                    val showEndStart =   txt.toString().indexOf(betweenCharLength, kotlin.math.max(0, count - betweenCharLength.length + betweenChar.length), false)
                    if (showEndStart>=0){
                        val sequence = txt.subSequence(0, showEndStart)
                        val sb = SpannableStringBuilder()
                        sb.append(sequence).append("...")
                        text = sb
                    }
                } catch ( e:Exception) {
                    Mloger.e("BabushkaChildText onLayout error: ${e.message}, text: $txt, count: $count")
                }

            }
        }
    }

    private fun noContainsEmoji(str:String):Int{
        var count = 0
        for (i in str.indices) {
            if (isEmojiCharacter(str[i])) {
                // 表情或其他特殊字符
                count ++
            }
        }
        return count
    }

    override fun onDraw(canvas: Canvas) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val txt = text?:""
        paint.measureText(txt,0,txt.length)
        val textViewWidth = width - paddingLeft - paddingEnd
        super.onDraw(canvas)
    }

    private fun isEmojiCharacter(codePoint: Char): Boolean {
        return !(codePoint == 0.toChar() || codePoint == '\t'
                || codePoint == '\n' || codePoint == '\r' ||
                (codePoint >= ' ' && codePoint <= '\uD7FF') || (codePoint >= '\uE000' && codePoint <= '\uFFFD') ||
                (codePoint.code >= 0x10000 && codePoint.code <= 0x10FFFF))

    }
}
