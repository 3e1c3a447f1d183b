/*
 * Keeps one pending message and an optional result callback in a process-wide instance while the
 * user picks recipients in the recent, contact and group pickers, then shows a bottom-sheet dialog
 * that previews that message and the chosen recipients. recordMsg stores the message and clears
 * the callback, so setOnSendResultListener must be called after it. On confirm, sendMsg sends the
 * message, plus an optional typed comment as a separate text message, to each recipient. It then
 * either shows a back-or-stay dialog or reports success and closes the pickers, and goBack clears
 * the stored message and callback.
 */
package com.jallalia.module.im.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.InputFilter
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMShareType
import com.jallalia.im.basic.event.EventForward
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.dbsel.saveConversationLastMsg
import com.jallalia.lib.im.utils.MessageImageManager
import com.jallalia.lib.im.websocket.send.ChatMsgManager
import com.jallalia.lib.im.websocket.send.ChatMsgSendProxy
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.QMUIRadiusImageView2
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.lib.widget.manager.CustomeLayoutManager
import com.jallalia.module.im.R
import com.jallalia.module.im.model.CardMessage
import com.jallalia.module.im.model.MessageFactory
import com.jallalia.module.im.model.ShareMessage
import com.jallalia.module.im.model.TextMessageNew
import com.jallalia.module.im.model.VideoMessage
import com.jallalia.module.im.ui.contact.NewSelectContactActivity
import com.jallalia.module.im.ui.contact.SelectGroupActivity
import com.jallalia.module.im.ui.contact.SelectSendActivity2
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import org.jetbrains.anko.startActivity

class ForwardingUtils2 {

    companion object {
        /**
         * Returns the same lazily created object as the instance property; the JvmStatic and
         * JvmName annotations give Java callers the same access.
         */
        @JvmStatic fun getInstance() = instance
        @get:JvmName("instance")
        val instance: ForwardingUtils2 by lazy {
            ForwardingUtils2()
        }

        /**
         * Status codes handed to mListener: sendMsg and showDialog report SEND_STATUS_SUSS, and
         * onSendResultCancel reports SEND_STATUS_CANCEL.
         */
        const val SEND_STATUS_SUSS = 0
        const val SEND_STATUS_CANCEL = -2
        const val SEND_STATUS_FAIL = -3
    }

    /**
     * When true, sendMsg shows the sent dialog instead of finishing at once; goBack does not reset
     * it, so it stays in force until setBackDialogShow changes it.
     */
    private var isBackDialogShow = false
    var mListener: ((status: Int) -> Unit)? = null
    var mIMBeanMessage: IMBeanMessage? = null

    /**
     * Clearing the listener here means a listener set for a previous message never hears about
     * this one, so register the listener after calling this.
     */
    fun recordMsg(msg: IMBeanMessage?) {
        mListener = null
        mIMBeanMessage = msg
    }

    fun setBackDialogShow(status: Boolean) {
        isBackDialogShow = status
    }

    /**
     * Finishes the same three pickers as goBack but leaves mIMBeanMessage and mListener in place.
     */
    fun closeShareActivity() {
        AppManager.getInstance().finishFinishActivity(SelectGroupActivity::class.java)
        AppManager.getInstance().finishFinishActivity(NewSelectContactActivity::class.java)
        AppManager.getInstance().finishFinishActivity(SelectSendActivity2::class.java)
    }

    fun setOnSendResultListener(listener: (status: Int) -> Unit) {
        mListener = listener
    }

    /**
     * Invoking and then clearing means a given listener hears a cancel at most once.
     */
    fun onSendResultCancel() {
        mListener?.invoke(SEND_STATUS_CANCEL)
        mListener = null
    }

    /**
     * CLEAR_TOP brings an existing SelectSendActivity2 forward and finishes anything above it
     * instead of stacking another copy.
     */
    fun goSelectSendRecentActivity(activity: Activity) {
        val intent = Intent(activity, SelectSendActivity2::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent)
    }

    fun goSelectContactActivity(activity: Activity) {
        activity.startActivity<NewSelectContactActivity>(
            "extraType" to 2,
        )
    }

    fun goSelectGroupActivity(activity: Activity) {
        activity.startActivity<SelectGroupActivity>(
            "extraType" to 2,
        )
    }

    /**
     * Reads contact[0] unconditionally, so contact must not be empty; mIMBeanMessage should
     * already be set by recordMsg, or the preview stays blank and sendMsg only shows an error
     * toast.
     */
    fun forwardMsg(context: Activity, contact: List<ForwardContact>) {
        var dialog = NiceDialog()
            .setLayoutId(R.layout.dialog_forward_msg)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    val tvContent = holder.getView<TextView>(R.id.tv_content)
                    val tvName = holder.getView<TextView>(R.id.tv_name)
                    val img = holder.getView<QMUIRadiusImageView2>(R.id.iv_img)
                    val etContent = holder.getView<EditText>(R.id.et_content)
                    val ivPlay = holder.getView<ImageView>(R.id.iv_play)
                    val rvContact = holder.getView<RecyclerView>(R.id.rv_contact)

                    val ivNext = holder.getView<ImageView>(R.id.iv_next)
                    val tvContentOpen = holder.getView<TextView>(R.id.tv_content_open)

                    // With one recipient the dialog shows that recipient's name; with several the
                    // name line is blank.
                    val isOne = contact.size == 1

                    // Caps the optional comment at 5000 characters.
                    etContent.filters = arrayOf(InputFilter.LengthFilter(5000))
                    holder.setText(R.id.tv_title, context.getString(R.string.im_send_to))
                    //设置RecyclerView
                    rvContact.layoutManager = CustomeLayoutManager(context, 4)
                    // Up to three recipients are listed as is; with more, the first four are kept
                    // and a fifth item with id 0 carries the total as its name. For 7 recipients
                    // the row shows four avatars and a tile reading 7; for exactly 4 it shows four
                    // avatars and a tile reading 4.
                    var rc = if (contact.size <= 3) {
                        contact
                    } else {
                        var ls = ArrayList<ForwardContact>()
                        for (i in 0 until 4) {
                            ls.add(contact[i])
                        }
                        ls.add(
                            ForwardContact(
                                0,
                                "${contact.size}",
                                "",
                                IMConversationType.Single
                            )
                        )
                        ls
                    }
                    // The two delegates split items by id: a non-zero id gets an avatar, id 0 gets
                    // the count tile built above.
                    rvContact.adapter =
                        object : MultiItemTypeAdapter<ForwardContact>(context, rc) {

                        }.addItemViewDelegate(object : ItemViewDelegate<ForwardContact> {
                            override fun getItemViewLayoutId(): Int {
                                return R.layout.item_forward_msg_head
                            }

                            override fun convert(
                                holder: com.jallalia.lib.framework.widget.adapter.base.ViewHolder,
                                t: ForwardContact,
                                position: Int
                            ) {
                                val head = holder.getView<ImageView>(R.id.iv_head)
                                // Group icons are loaded by ChatInfoUtils inside a coroutine on
                                // the main dispatcher, while single chats load the icon URL
                                // directly.
                                if (t.type == IMConversationType.Group) {
                                    mLaunch(mMain) {
                                        ChatInfoUtils.loadGroupIcon(head, t.id)
                                    }
                                } else {
                                    ImageLoader.loadAvatar(t.icon, head)
                                }
                            }

                            override fun isForViewType(item: ForwardContact, position: Int): Boolean {
                                if (item.id != 0L) {
                                    return true
                                }
                                return false
                            }

                        }).addItemViewDelegate(object : ItemViewDelegate<ForwardContact> {
                            override fun getItemViewLayoutId(): Int {
                                return R.layout.item_forward_personal_count
                            }

                            override fun convert(
                                holder: com.jallalia.lib.framework.widget.adapter.base.ViewHolder,
                                t: ForwardContact,
                                position: Int
                            ) {
                                holder.setText(R.id.tv_head, "${t.name}")
                            }

                            override fun isForViewType(item: ForwardContact, position: Int): Boolean {
                                if (item.id == 0L) {
                                    return true
                                }
                                return false
                            }

                        })
                    //设置发送名称、超级管理等信息
                    tvName.text = if (isOne) contact[0].name else ""
                    // The super-admin badge always follows the first recipient, even when several
                    // are selected and the name is blank.
                    ChatInfoUtils.showSuperIcon(tvName, contact[0].isSuper)
                    //设置消息展示
                    showMsgContent(tvContent, img, ivPlay, ivNext)
                    //处理编辑框获取焦点
                    var next = 0 //0关闭，1打开
                    // Gaining focus collapses the expanded text so the keyboard and the edit box
                    // are not hidden behind it.
                    etContent.setOnFocusChangeListener { _, hasFocus ->
                        if (hasFocus) {
                            tvContentOpen.gone()
                            tvContent.visible()
                            ivNext.setImageResource(R.drawable.icon_forward_txt_arrow)
                            next = 0
                        }
                    }
                    // A tap on an already focused box does not fire the focus listener again, so
                    // the same collapse is repeated here.
                    etContent.setOnClickListener {
                        if (etContent.hasFocus()) {
                            tvContentOpen.gone()
                            tvContent.visible()
                            ivNext.setImageResource(R.drawable.icon_forward_txt_arrow)
                            next = 0
                        }
                    }

                    holder.setOnClickListener(R.id.iv_next){
                        // The full text is copied only on the first tap, with scrolling and no
                        // line limit, so the short preview keeps its own line limit and ellipsis.
                        if (tvContentOpen.text.toString().isEmpty()) {
                            tvContentOpen.movementMethod = ScrollingMovementMethod.getInstance()
                            tvContentOpen.maxLines = Integer.MAX_VALUE
                            tvContentOpen.text = tvContent.text
                        }
                        if (next == 0) {
                            // Hiding the keyboard before expanding gives the full text room to
                            // show.
                            KeyBoardUtils.hideSoftInput(etContent)
                            tvContentOpen.visible()
                            tvContent.gone()
                            ivNext.setImageResource(R.drawable.icon_forward_txt_up_arrow)
                            next = 1
                        } else {
                            tvContentOpen.gone()
                            tvContent.visible()
                            ivNext.setImageResource(R.drawable.icon_forward_txt_arrow)
                            next = 0
                        }
                    }

                    holder.setOnClickListener(R.id.tv_cancel) {
                        dialog.dismissAllowingStateLoss()
                    }

                    holder.setOnClickListener(R.id.tv_confirm) {
                        //禁止频繁操作
                        if (ProhibitionUtils.prohibition) return@setOnClickListener
                        // The comment is trimmed, so a comment made only of spaces becomes empty
                        // and no extra text message is sent.
                        sendMsg(context, etContent.text.toString().trim(), contact)
                        dialog.dismissAllowingStateLoss()
                    }
                }
            })
            .setShowBottom(true)

        dialog.show(context)
    }

    /**
     * Sends the stored message to each recipient, updates each conversation's last message, then
     * either shows the sent dialog or reports success and closes the pickers.
     */
    private fun sendMsg(
        context: Activity,
        tip: String,
        contact: List<ForwardContact>,
    ) {
        // With no stored message nothing is sent, no listener is called and the pickers stay open.
        if (mIMBeanMessage == null) {
            ToastUtil.showShort(context.getString(R.string.im_msg_err))
            return
        }

        //设置气泡id
        mIMBeanMessage?.bubbleId =
            if (UserInfoUtils.getInstance().isVip)
                UserInfoUtils.getInstance().userInfo?.bubbleId ?: 0
            else
                0
        //发送消息
        contact.forEach { f ->
            if (ChatInfoUtils.identity == null || ChatInfoUtils.identity != f.id || ChatInfoUtils.type != f.type) {
                ChatMsgManager(f.id, f.type)
                ChatMsgSendProxy.getInstance().send(
                    f.id,
                    f.type,
                    mIMBeanMessage
                )
                //发送消息评论
                if (!tip.isNullOrEmpty()) {
                    ChatMsgSendProxy.getInstance().send(
                        f.id,
                        f.type,
                        TextMessageNew(tip).getMessage()!!
                    )
                }
            } else {
                EventBusUtils.post(EventForward(f.id, f.type, mIMBeanMessage!!, tip))
            }
            // Runs for every recipient on both branches, after the send or the posted event.
            IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(f.id, f.type)
        }
        // The "sent" toast appears only when no listener is set.
        if (mListener == null) {
            ToastUtil.showShort(Utils.getContext().getString(R.string.im_sended))
        }
        // In the dialog path the listener and stored message stay until one of the dialog's
        // buttons is pressed.
        if (isBackDialogShow) {
            showDialog(context)
        } else {
            mListener?.invoke(SEND_STATUS_SUSS)
            goBack(context)
        }
        // Hides the keyboard on both paths.
        KeyBoardUtils.hideSoftInput(context)
    }

    /**
     * Clears the message and listener as well as finishing the pickers, so a later forward needs
     * recordMsg again.
     */
    private fun goBack(context: Activity) {
        AppManager.getInstance().finishFinishActivity(SelectGroupActivity::class.java)
        AppManager.getInstance().finishFinishActivity(NewSelectContactActivity::class.java)
        AppManager.getInstance().finishFinishActivity(SelectSendActivity2::class.java)
        mIMBeanMessage = null
        mListener = null
    }

    /**
     * The cancel button reports success to the listener and closes the pickers. The confirm button
     * closes the pickers and opens the main activity; because goBack clears mListener first, no
     * status is reported on that path.
     */
    private fun showDialog(context: Activity) {
        val dialog = ConfirmCancelDialog()
            .setTitle(context.getString(R.string.im_sended))
            .setCancel(context.getString(R.string.im_back))
            .setConfirm(context.getString(R.string.im_stay_mo))
            .setCancelListener {
                mListener?.invoke(SEND_STATUS_SUSS)
                goBack(context)
            }
            .setConfirmListener {
                goBack(context)
                AroUtils.goMainActivity()
            }.setOutCancel(false)
        dialog.show(context)
    }

    /**
     * Adds a one-shot layout listener that removes itself on the first callback, so the check runs
     * once after the text is laid out. The arrow is shown when the second line, index 1, has
     * ellipsized characters and hidden otherwise. With one line or fewer, the arrow's visibility
     * is left as it was.
     */
    private fun measureWidth(tvContent: TextView, ivNext: ImageView) {
        //内容被省略时显示展开按钮
        tvContent.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                tvContent.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val layout = tvContent.layout
                val lines: Int = layout.lineCount
                if (lines > 1) {
                    /* 计算文字省略的个数，如果大于0说明有省略号 */
                    if (layout.getEllipsisCount(1) > 0) {
                        ivNext.visible()
                    } else ivNext.gone()
                }
            }
        })
    }

    /**
     * Hides the text, image and play icon first, then shows only the view that fits the message's
     * content type; types not listed leave all three hidden.
     */
    private fun showMsgContent(
        tvContent: TextView,
        img: QMUIRadiusImageView2,
        ivPlay: ImageView,
        ivNext: ImageView
    ) {
        Mloger.e("--------------showMsgContent===>$mIMBeanMessage")
        val bean = mIMBeanMessage
        if (bean != null) {
            tvContent.visibility = View.GONE
            img.visibility = View.GONE
            ivPlay.gone()
            val _msg = MessageFactory.getMessage(bean)
            Mloger.e("--------------getContentType===>${_msg.contentType}")
            when (_msg.contentType) {
                IMElemType.Text -> {
                    // Only text messages get the ellipsis check that may reveal the expand arrow.
                    tvContent.text = _msg.getMessage()?.msg.toString()
                    tvContent.visibility = View.VISIBLE
                    measureWidth(tvContent, ivNext)
                }
                // 图片
                IMElemType.Image, IMElemType.ImageNew -> {
                    img.visibility = View.VISIBLE
                    // The image URL comes from the raw bean's content type and msg, not from the
                    // wrapped message.
                    showImageData(img, MessageImageManager.getMsgImageUrl(bean.contentType, bean.msg))
                }
                //分享图片
                IMElemType.Share -> {
                    val message = _msg as ShareMessage
                    val share = message.share
                    // Shares of type Image show their image; any other share, or a null share,
                    // shows the summary as text.
                    if (share != null && share.st == IMShareType.Image) {
                        img.visibility = View.VISIBLE
                        showImageData(img, share.mi)
                    } else {
                        tvContent.text = _msg.summary
                        tvContent.visibility = View.VISIBLE
                    }
                }
                //视频
                IMElemType.Video -> {
                    img.visibility = View.VISIBLE
                    ivPlay.visible()
                    // Video shows its snapshot with rounded corners and a play icon over it.
                    ImageLoader.with()
                        .url((_msg as VideoMessage).video?.snapshot)
                        .asRounded(5)
                        .into(img)
                }
                //名片
                IMElemType.Card -> {
                    // Card previews are the card summary prefix followed by the card's nickname.
                    tvContent.text = Utils.getContext().getString(R.string.im_summary_card) + (_msg as CardMessage).getCard()?.nickname
                    tvContent.visibility = View.VISIBLE
                }
                else -> {}
            }
        }
    }

    /**
     * Sizes the preview so that the longer side of a normal image fits a 120dp box. At density 3
     * (dp2px 360), a 1000x500 bitmap scales by 0.36 to 360x180. A long image instead becomes
     * 120x360 and a wide one 360x120, both center-cropped, with long and wide decided by
     * ImageUtils.
     */
    fun showImageData(img: QMUIRadiusImageView2, url: String) {
        Mloger.e("---------------url==$url")
        val dp2px = DensityUtil.dp2px(img.context, 120)
        ImageLoader.with(img.context)
            .url(url)
            .asBitmap()
            .zoom()
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    //获取图片的宽高
                    val width = resource.width
                    val height = resource.height
                    //根据比例重新计算宽高
                    val mScale: Float =
                        dp2px * 1.0f / (if (width < height) height else width).toFloat()
                    // The int casts round each scaled side down.
                    var w = (width * mScale).toInt()
                    var h = (height * mScale).toInt()
                    val longImg = ImageUtils.isLongImg(resource.width, resource.height)
                    val wideImg = ImageUtils.isWideImg(resource.width, resource.height)
                    if (longImg) {
                        img.scaleType = ImageView.ScaleType.CENTER_CROP
                        w = dp2px/3
                        h = dp2px
                    } else if (wideImg) {
                        img.scaleType = ImageView.ScaleType.CENTER_CROP
                        w = dp2px
                        h = dp2px/3
                    } else {
                        // Normal images keep their aspect ratio through the scale above, so FIT_XY
                        // does not distort them.
                        img.scaleType = ImageView.ScaleType.FIT_XY
                    }
                    // Applies the new size to the existing layout params; nothing is resized if
                    // the view has none.
                    img.layoutParams?.width = w
                    img.layoutParams?.height = h
                    img.setImageBitmap(resource)
                }

                override fun onLoadStarted(placeholder: Drawable?) {
                    super.onLoadStarted(placeholder)
                    // Shows the loading drawable while the bitmap is fetched.
                    img.setImageResource(R.drawable.new_img_loading)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    // On failure the view becomes a 120dp square that keeps showing the loading
                    // drawable.
                    img.layoutParams?.width = dp2px
                    img.layoutParams?.height = dp2px
                    img.setImageResource(R.drawable.new_img_loading)
                }
            })
    }

    /**
     * The forward dialog treats an id of 0 as its count tile, so id 0 shows a count, not an
     * avatar.
     */
    data class ForwardContact(
        //群聊id，或用户id
        var id: Long,
        //会话名称
        var name: String,
        //头像
        var icon: String?,
        //会话类型
        var type: IMConversationType,
        //是否超级管理员
        var isSuper: Boolean = false
    )
}
