/*
 * Binds favorited messages into item_favorite rows and picks the content view by message type:
 * plain text, JSON text, image URL, JSON image, video snapshot or file card. Each bind first hides
 * every content view, then the matching branch shows only its own. When an image's size is
 * unknown, it is loaded as a bitmap and measured. setImageViewHW then sizes the view, and
 * refreshWH writes the measured width and height back into the list item. Later binds of that item
 * can then size the view before loading. The isMore flag switches rows between the normal layout
 * and a checkbox selection layout.
 */
package com.jallalia.module.im.dapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jallalia.im.basic.bean.BeanFavorite
import com.jallalia.im.basic.bean.MsgFile
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.file.utlis.FileManageUtil
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.offical.FuliAccount
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.module.im.R
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.extend.dpx
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.tencent.mars.xlog.Mloger

import org.jetbrains.anko.dip

class FavoriteAdapter( context: Context, mDatas: List<BeanFavorite>) :
    CommonAdapter<BeanFavorite>(context, R.layout.item_favorite, mDatas){

    /**
     * When true, each row shows its checkbox bound to the item's check field and hides the
     * view_start and view_end views; the value is read on every bind.
     */
    var isMore = false

    var context:Context

    private var mWidth = dpx(80)

    private var mHeight = dpx(120)

    /**
     * Target length for the longer side of an image preview. setImageViewHW scales normal images
     * to it and derives the fixed long-image shape from it.
     */
    private var mWith = DensityUtil.getPercentWidthSizeBigger(context, 250)

    init {
        this.context = context
    }

    override fun convert(holder: ViewHolder, t: BeanFavorite, position: Int) {
        val fl = holder.getView<QMUIFrameLayout>(R.id.qmui_fl)
        fl.setRadius(DensityUtil.dp2px(context, 6))
        fl.setShadowColor(ContextCompat.getColor(context, R.color.black))
        fl.setShadowElevation(DensityUtil.dp2px(context, 5))
        fl.setShadowAlpha(0.1f)
        val tvName = holder.getView<TextView>(R.id.tv_name)
        // The two official accounts take their display names from their account helpers instead of
        // the stored username.
        tvName.text = if (t.senderId == SystemNotificationAccount.officalId){
            SystemNotificationAccount.officalName()
        }else if (t.senderId == FuliAccount.officalId){
             FuliAccount.officalName()
        }else{
            t.username
        }.toString()
        // The spacer before the time is added only when a name is present, so a nameless row does
        // not start with blanks.
        if(tvName.text.toString().isNotEmpty()){
            tvName.append("    ")
        }
        tvName.append(TimeUtils.getNewChatTime(t.collectTime * 1000, true).toString())
        val tvContent = holder.getView<ImageView>(R.id.iv_content)
        val type = IMElemType.Companion.convert(t.type)

        // Rows are recycled, so every bind first hides all type-specific views and resets the
        // selection views; each type branch below then turns on only what it needs.
        holder.setVisible(R.id.view_start, !isMore)
        holder.setVisible(R.id.view_end, !isMore)
        holder.setVisible(R.id.tv_content,false)
        holder.setVisible(R.id.iv_play,false)
        holder.setVisible(R.id.rlt_file,false)
        holder.setChecked(R.id.checkbox,t.check)
        holder.setVisible(R.id.checkbox,isMore)
        tvContent.visibility = View.GONE
        // Clearing the tag makes image callbacks still pending from this view's previous item fail
        // their tag check, because the stored content no longer matches.
        tvContent.setTag(R.id.iv_content, null)
        when (type) {
            IMElemType.Text -> {
                holder.setVisible(R.id.tv_content,true)
                holder.setText(R.id.tv_content, t.content)
            }
            IMElemType.TextNew -> {
                holder.setVisible(R.id.tv_content,true)
                // TextNew content is a JSON MsgText. Blank or malformed JSON gives null, so the
                // row shows empty text instead of throwing.
                val text =  if(!t.content.isNullOrEmpty()){
                    try {
                        JsonUtils.defaultGson.fromJson(t.content, MsgText::class.java)
                    }catch (ex:Exception){
                        ex.printStackTrace()
                        null
                    }
                }else{
                    null
                }
                holder.setText(R.id.tv_content, text?.content)
            }
            IMElemType.Image -> {
                tvContent.visibility = View.VISIBLE
                // The tag records which URL this view currently expects. Each callback below
                // compares it with t.content and drops results meant for an item the view has
                // since been rebound to.
                tvContent.setTag(R.id.iv_content, t.content)
                ImageLoader.with(tvContent.context)
                    .asBitmap()
                    .placeHolder(R.drawable.app_default_img_c)
                    .url(t.content)
                    .zoom()
                    .asRounded(6)
                    .into(object : SimpleTarget<Bitmap>(250, 250) {
                        override fun onResourceReady(
                            bitmap: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            if (tvContent.getTag(R.id.iv_content) != t.content) return

                            val w = bitmap.width
                            val h = bitmap.height
                            tvContent.setImageBitmap(bitmap)
                            setImageViewHW(w,h,tvContent)
                            // After the first successful load, refreshWH turns this Image item
                            // into an ImageNew item holding the measured size. On the next bind,
                            // that item goes to the ImageNew branch, and loadImage sizes the view
                            // before loading. The list index passed here is position minus 2.
                            refreshWH(position-2,w,h)
                        }

                        override fun onLoadStarted(placeholder: Drawable?) {
                            super.onLoadStarted(placeholder)
                            if (tvContent.getTag(R.id.iv_content) != t.content) return
                            if(placeholder != null) tvContent.setImageDrawable(placeholder)

                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            if (tvContent.getTag(R.id.iv_content) != t.content) return
                            tvContent.setImageDrawable(errorDrawable)
                            // A failed load still records a 250 by 250 size. The item is then
                            // converted as well, and later binds load straight into a view of that
                            // size.
                            setImageViewHW(250,250,tvContent)
                            refreshWH(position-2,250,250)
                        }
                    })
            }
            IMElemType.ImageNew -> {
                tvContent.visibility = View.VISIBLE
                val image = if(!t.content.isNullOrEmpty()){
                    try {
                        JsonUtils.defaultGson.fromJson(t.content, MsgImage::class.java)
                    }catch (ex:Exception){
                        ex.printStackTrace()
                        null
                    }
                }else{
                    null
                }
                // With no parsable image, the drawable is cleared so a bitmap from a recycled row
                // does not stay visible.
                if (image != null) {
                    loadImage(image.url,image.w,image.h,tvContent,position -2)
                } else {
                    tvContent.setImageDrawable(null)
                }
            }
            IMElemType.Video -> {
               // 播放按钮显示
                holder.setVisible(R.id.iv_play,true)
                tvContent.visibility = View.VISIBLE
                val video = if(!t.content.isNullOrEmpty()){
                    try {
                        JsonUtils.defaultGson.fromJson(t.content, MsgVideo::class.java)
                    }catch (ex:Exception){
                        ex.printStackTrace()
                        null
                    }
                }else{
                    null
                }
                if(video != null) {
                    // The snapshot is loaded with isVideo set, which selects the colour
                    // placeholder instead of the default image placeholder.
                    loadImage(video.snapshot,video.w,video.h,tvContent,position-2,true)

                }
            }
            IMElemType.File -> {
               holder.setVisible(R.id.rlt_file, true)
                val image = if(!t.content.isNullOrEmpty()){
                    try {
                        JsonUtils.defaultGson.fromJson(t.content, MsgFile::class.java)
                    }catch (ex:Exception){
                        ex.printStackTrace()
                        null
                    }
                }else{
                    null
                }
                if (image != null){
                    // The extension is lowercased before the icon lookup, so "PDF" and "pdf" give
                    // the same key.
                    val extension = FileUtils.getFileExtension(image.name).toLowerCase()
                    holder.setImageResource(R.id.iv_file_icon, ChatInfoUtils.getFileTypeImg(extension));
                    holder.setText(R.id.tv_file_name, image.name);
                    holder.setText(R.id.tv_file_size,FileManageUtil.getInstance().getFileSize(image.size))
                }
            }

            else -> {}
        }

    }

     /**
      * Writes a measured width and height into the item at the given index of mDatas, changing
      * only the data and not the views. An index outside the list, negative included, returns
      * without change. An Image item becomes ImageNew, with content rewritten as MsgImage JSON
      * around the old URL. ImageNew and Video items have w and h replaced in their parsed JSON,
      * which is then re-serialized. Content that is blank or fails to parse is left as it is, and
      * other types are ignored.
      */
     fun refreshWH(position: Int,width:Int,height:Int){
         Mloger.e("--------------refreshWH()----width=="+width)
         val data = mDatas.getOrNull(position)
         if(data == null) return
         val type = IMElemType.Companion.convert(data.type)
         when (type) {
             IMElemType.Image -> {
                 data.type = IMElemType.ImageNew.type
                 val json = JsonUtils.getJsonStr(MsgImage(data.content,width,height))
                 data.content = json

             }
             IMElemType.ImageNew -> {

                 val image = if(!data.content.isNullOrEmpty()){
                     try {
                         JsonUtils.defaultGson.fromJson(data.content, MsgImage::class.java)
                     }catch (ex:Exception){
                         ex.printStackTrace()
                         null
                     }
                 }else{
                     null
                 }
                 image?.apply {
                     this.h = height
                     this.w = width
                     val json = JsonUtils.getJsonStr(image)
                     data.content = json
                 }

             }
             IMElemType.Video -> {
                 val video = if(!data.content.isNullOrEmpty()){
                     try {
                         JsonUtils.defaultGson.fromJson(data.content, MsgVideo::class.java)
                     }catch (ex:Exception){
                         ex.printStackTrace()
                         null
                     }
                 }else{
                     null
                 }
                video?.apply {
                    this.h = height
                    this.w = width
                    val json = JsonUtils.getJsonStr(video)
                    data.content = json
                }
             }
             else -> {}
         }
     }


    /**
     * Sets the tag first, so callbacks from an earlier load into this view are ignored.
     */
    private fun loadImage(url: String, w: Int, h: Int, tvContent: ImageView,position: Int,isVideo:Boolean = false) {
        Mloger.e("-----loadImage()---w!=0    "+(w!=0)+"   url=="+url)
        tvContent.setTag(R.id.iv_content, url)
        // A nonzero stored width means the size is already known. The view is sized up front, and
        // the image loads directly into it, cropped to fill those bounds.
        if(w!=0){
            setImageViewHW(w,h,tvContent)
            tvContent.scaleType = ImageView.ScaleType.CENTER_CROP
            ImageLoader.with()
                .placeHolder(if (isVideo)R.color.black_dededf else R.drawable.app_default_img_c)
                .url(url)
                .zoom()
                .asRounded(5)
                .into(tvContent)
        }else {
            // With no stored size, the bitmap is loaded through a target. The view is sized from
            // the real pixels, and those pixels are saved back through refreshWH.
            ImageLoader.with(tvContent.context)
                .asBitmap()
                .placeHolder(if (isVideo)R.color.black_dededf else R.drawable.app_default_img_c)
                .url(url)
                .zoom()
                .asRounded(6)
                .into(object : SimpleTarget<Bitmap>(250, 250) {
                    override fun onResourceReady(
                        bitmap: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        if (tvContent.getTag(R.id.iv_content) != url) return
                        val w = bitmap.width
                        val h = bitmap.height
                        tvContent.setImageBitmap(bitmap)
                        setImageViewHW(w,h,tvContent)
                        // The position here is already the adjusted list index computed by
                        // convert, so it is passed on unchanged.
                        refreshWH(position,w,h)
                    }

                    override fun onLoadStarted(placeholder: Drawable?) {
                        super.onLoadStarted(placeholder)
                        if (tvContent.getTag(R.id.iv_content) != url) return
                        if(placeholder != null) tvContent.setImageDrawable(placeholder)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        if (tvContent.getTag(R.id.iv_content) != url) return
                        tvContent.setImageDrawable(errorDrawable)
                        setImageViewHW(250,250,tvContent)
                        // On failure the same 250 by 250 fallback as the Image branch is recorded,
                        // so the item counts as sized from then on.
                        refreshWH(position,250,250)
                    }
                })
        }
    }

     /**
      * Sets the ImageView's layout width and height from an image size, keeping the aspect ratio
      * with the larger side at mWith. Long images, as ImageUtils judges them, get a fixed narrow
      * and tall box instead. If the view has no layoutParams yet, nothing changes.
      */
     fun setImageViewHW(w:Int,h:Int,qivImg:ImageView){
         Mloger.e("--------------setImageViewHW()----w=="+w)
        // Example with mWith at 300. A 600 by 400 image has w at least h, so scale = 300/600 =
        // 0.5, giving 300 by 200. A 400 by 800 image gives scale = 300/800 = 0.375, giving 150 by
        // 300.
        val scale = if(w<h){
            mWith*1f/h
        }else{
            mWith*1f/w
        }
         //判断长图
         val isLong = ImageUtils.isLongImg(w, h)

        // A long image is drawn half of mWith wide and mWith plus 30 dip tall, whatever its real
        // ratio.
        val qivImgW = if(isLong){
            mWith /2
        }else{
            (w *scale).toInt()
        }

        val qivImgH = if(isLong){
            mWith + context.dip(30)
        }else{
            (h *scale).toInt()
        }
        qivImg.layoutParams?.width = qivImgW
        qivImg.layoutParams?.height =  qivImgH
    }



}
