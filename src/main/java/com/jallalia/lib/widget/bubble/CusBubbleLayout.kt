/*
 * Picks a chat-bubble background for a RelativeLayout from an integer bubble id and a boolean
 * flag. Both values come from the is_self and bubble_id attributes during the parent's
 * construction and are applied in initUI, or later through setBubbleId. Every background set here
 * passes through the parent's setBackgroundDrawable, which wraps it in a press-aware layer.
 */
package com.jallalia.lib.widget.bubble

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet

import com.jallalia.lib.utils.ChatBubbleUtils
import com.jallalia.lib.widget.R
import com.jallalia.lib.widget.nine.NinePatchChunk

import java.io.IOException
import java.io.InputStream

/**
 * 可自定义类型 气泡背景 内容可多样化配制的气泡背景view
 */
class CusBubbleLayout(context: Context, attrs: AttributeSet) : CusRelativeLayout(context, attrs) {

    private var mTo = true
    private var mBubbleId = 0

    /**
     * Called from the parent's init block with the still-open TypedArray, before initUI runs;
     * missing attributes give false and 0.
     */
    override fun initAttributer(ta: TypedArray) {
        super.initAttributer(ta)
        mTo = ta.getBoolean(R.styleable.CusRelativeLayout_is_self, false)
        mBubbleId = ta.getInteger(R.styleable.CusRelativeLayout_bubble_id, 0)
    }

    override fun initUI() {
        super.initUI()
        setBubbleId(mBubbleId,mTo)
    }

    /**
     * 设置聊天气泡样式资源组
     */
    fun setBubbleId(bubbleId: Int,to:Boolean = true){
        // Stores both values and reapplies them at once; a call with only an id passes true as the
        // flag.
        mBubbleId = bubbleId
        mTo = to
        setBubble()
    }

    private fun setBubble(){
        if (checkBubbleDefaultOrNull(mBubbleId))
            return

        setBackgroundResource(ChatBubbleUtils.getChatBubbleRes(mBubbleId,mTo))

    }

    /**
     * Returns null after printing the stack trace when the asset cannot be opened; the caller must
     * close a returned stream.
     */
    private fun getInputStreamFromAssets(path: String): InputStream? {
        var inputStream: InputStream? = null
        try {
            inputStream = context.assets.open(path)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return inputStream
    }

    /**
     * Returns true when it has handled the id itself: any id below -1 clears the background, and 0
     * selects the default bubble for the current flag. Every other id, including -1, returns
     * false, so setBubble looks up a resource for it.
     */
    private fun checkBubbleDefaultOrNull(bubbleId: Int): Boolean {
        var result = true
        when {
            bubbleId < -1 -> setBackground(null)
            bubbleId == 0 -> setBackgroundResource(ChatBubbleUtils.getChatDefaultBubble(mTo))
            else -> result = false
        }
        return result
    }


    private fun loadImageFromInputStream(inputStream: InputStream) {
        // 直接把inputstream转换为ninepatch格式
        val result =
                NinePatchChunk.createChunkFromRawBitmap(context, inputStream)
        val ninepatchDrawable = result.getNinePatchDrawable(resources, "bubble")
        ninepatchDrawable?.let {
            setBackground(it)
        }

        inputStream.close()
    }

    /**
     * 从图片文件地址获取
     */
    private fun loadImageFromPath(bubblePath: String) {
        val result =
                NinePatchChunk.createChunkFromPath(context, bubblePath)
        val ninepatchDrawable = result.getNinePatchDrawable(resources, "bubble")
        ninepatchDrawable?.let {
            setBackground(it)
        }
    }
}
