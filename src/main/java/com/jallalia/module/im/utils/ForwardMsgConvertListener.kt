/*
 * Binds the forward-confirmation dialog. It fills the title, the send button and the recipient
 * area from the contact list, has ForwardingUtils render the message preview, and wires the
 * expand/collapse arrows and the cancel and send buttons. One recipient gets a name and avatar,
 * with group avatars loaded in a main-thread coroutine; several recipients get a four-column grid
 * of heads. The local isOpen flag is shared by the focus, click and arrow listeners, so the short
 * preview and the scrollable full text swap consistently. Sending may first stop at a
 * storage-permission dialog and then at the prohibition check before handing the trimmed note and
 * contacts to sendMsg.
 */
package com.jallalia.module.im.utils

import android.app.Activity
import android.os.Build
import android.os.Environment
import android.text.InputFilter
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.sticket.utils.EmojixUtils
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.lib.widget.QMUIRadiusImageView2
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.lib.widget.manager.CustomeLayoutManager
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.AudioView_V2161
import com.jallalia.utlis.KeyBoardUtils
import com.tencent.mars.xlog.Mloger
import kotlin.jvm.internal.Ref

class ForwardMsgConvertListener(
    private val contentViewRef: Ref.ObjectRef<View>,
    private val contacts: List<ForwardingUtils.ForwardContact>,
    private val activity: Activity,
    private val forwardingUtils: ForwardingUtils
) : ViewConvertListener() {
    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
        // Writing the root view into the shared Ref lets whoever created contentViewRef reach the
        // inflated dialog view after binding.
        contentViewRef.element = holder.convertView
        val tvContent = holder.getView<TextView>(R.id.tv_content)
        val tvName = holder.getView<TextView>(R.id.ktv_name)
        val ivHeadSingle = holder.getView<ImageView>(R.id.iv_head_single)
        val ivImg = holder.getView<QMUIRadiusImageView2>(R.id.iv_img)
        val etContent = holder.getView<EditText>(R.id.et_content)
        val ivPlay = holder.getView<ImageView>(R.id.iv_play)
        val audioView = holder.getView<AudioView_V2161>(R.id.audio_view)
        val rvContact = holder.getView<RecyclerView>(R.id.rv_contact)
        val ivNext = holder.getView<ImageView>(R.id.iv_next)
        val ivUp = holder.getView<ImageView>(R.id.iv_up)
        val tvContentOpen = holder.getView<TextView>(R.id.tv_content_open)
        val tvConfirm = holder.getView<TextView>(R.id.tv_confirm)
        // contacts must not be empty, because the first entry is read here; isGroup depends on
        // that entry alone.
        val isGroup = contacts[0].type == IMConversationType.Group
        // Caps the typed note at 5000 characters.
        etContent.filters =
            arrayOf(InputFilter.LengthFilter(5000))
        val cs =
            StringUtils.getString(if (contacts.size == 1) R.string.im_send_to else R.string.im_multi_send_to)
        holder.setText(R.id.tv_title, cs)

        // A single recipient gets the plain send label; otherwise the count is formatted into
        // im_send_num, e.g. three contacts give that string with 3.
        if (contacts.size == 1) {
            tvConfirm.text = StringUtils.getString(R.string.im_send)
        } else {
            tvConfirm.text = StringUtils.getString(R.string.im_send_num, contacts.size)
        }
        EmojixUtils.wrapView(tvContent)
        EmojixUtils.wrapView(tvContentOpen)
        if (contacts.size == 1) {
            val contact = contacts.firstOrNull()
            if (contact != null) {
                tvName.text = contact.name
                // For groups, loadGroupHead runs in a main-thread coroutine; other contacts load
                // their icon through ImageLoader as an avatar.
                if (contact.type == IMConversationType.Group) {
                    mLaunch(mMain) {
                        loadGroupHead(ivHeadSingle, contact)
                    }
                } else {
                    ImageLoader.loadAvatar(contact.icon, ivHeadSingle)
                }
            }
        } else {
            var list: List<ForwardingUtils.ForwardContact>
            // With more than three contacts, the first four are kept and an extra entry is added
            // with id 0 and the total count as its name. For example, 7 contacts give four heads
            // plus an entry named "7", and exactly 4 contacts give all four plus an entry named
            // "4". Three or fewer are shown unchanged.
            if (contacts.size > 3) {
                val subData = mutableListOf<ForwardingUtils.ForwardContact>()
                for (i in 0 until 4) {
                    subData.add(contacts[i])
                }
                subData.add(
                    ForwardingUtils.ForwardContact(0, "${contacts.size}", "",
                        IMConversationType.Single)
                )
                list = subData
            } else {
                list = contacts
            }
            rvContact.run {
                // Both the head delegate and the count delegate are registered on the adapter, and
                // the grid has four columns.
                layoutManager = CustomeLayoutManager(activity, 4)
                adapter = ForwardContactAdapter(activity, list)
                    .addItemViewDelegate(ForwardContactHeadDelegate())
                    .addItemViewDelegate(ForwardContactCountDelegate())
            }
        }
        // Fills the preview text, image, play icon, next arrow and audio view for the message
        // being forwarded.
        forwardingUtils.showMsgContent(tvContent, ivImg, ivPlay, ivNext, audioView)
        var isOpen = false//点击箭头展开收起状态
        // Focusing the note field resets the view to the short preview and clears isOpen.
        etContent.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    tvContentOpen.gone()
                    tvContent.visible()
                    isOpen = false
                }
            }
        }
        // A tap on a field that already has focus fires no focus change, so the click repeats the
        // same reset.
        etContent.setOnClickListener {
            if (etContent.hasFocus()) {
                tvContentOpen.gone()
                tvContent.visible()
                isOpen = false
            }
        }
        holder.setOnClickListener(R.id.iv_next) {
            // The full text is copied from the preview, and made scrollable, only while
            // tvContentOpen is still empty, so this happens on the first expand.
            if (tvContentOpen.text.toString().isEmpty()) {
                tvContentOpen.run {
                    movementMethod = ScrollingMovementMethod.getInstance()
                    text = tvContent.text
                }
            }
            // Expanding hides the keyboard, waits 200 ms in a main-thread coroutine, then swaps in
            // the full text and the up arrow. isOpen turns true only after that delay, so a second
            // tap within 200 ms still takes this branch.
            if (!isOpen) {
                mLaunch(mMain) {
                    KeyBoardUtils.hideSoftInput(etContent)
                    mDelay(200)
                    tvContentOpen.visible()
                    ivUp.visible()
                    tvContent.gone()
                    ivNext.gone()
                    ivNext.setImageResource(R.drawable.icon_forward_txt_up_arrow)
                    ivUp.setImageResource(R.drawable.icon_forward_txt_up_arrow)
                    isOpen = true
                }
            } else {
                // Collapsing happens at once, with no delay, and restores the short preview and
                // the down arrow.
                tvContentOpen.gone()
                ivUp.gone()
                tvContent.visible()
                ivNext.visible()
                ivNext.setImageResource(R.drawable.icon_forward_txt_arrow)
                ivUp.setImageResource(R.drawable.icon_forward_txt_arrow)
                isOpen = false
            }
        }
        // The up arrow runs the same toggle as iv_next, so either arrow expands or collapses the
        // text.
        ivUp.setOnClickListener {
            if (tvContentOpen.text.toString().isEmpty()) {
                tvContentOpen.run {
                    movementMethod = ScrollingMovementMethod.getInstance()
                    text = tvContent.text
                }
            }
            if (!isOpen) {
                mLaunch(mMain) {
                    KeyBoardUtils.hideSoftInput(etContent)
                    mDelay(200)
                    tvContentOpen.visible()
                    ivUp.visible()
                    tvContent.gone()
                    ivNext.gone()
                    ivNext.setImageResource(R.drawable.icon_forward_txt_up_arrow)
                    ivUp.setImageResource(R.drawable.icon_forward_txt_up_arrow)
                    isOpen = true
                }
            } else {
                tvContentOpen.gone()
                ivUp.gone()
                tvContent.visible()
                ivNext.visible()
                ivNext.setImageResource(R.drawable.icon_forward_txt_arrow)
                ivUp.setImageResource(R.drawable.icon_forward_txt_arrow)
                isOpen = false
            }
        }
        holder.setOnClickListener(R.id.tv_cancel) {
            dialog.dismiss()
        }
        holder.setOnClickListener(R.id.tv_confirm) {
            // On Android 11 and later, if an activity with the share-receiving class name is
            // anywhere in the activity stack and all-files access is not granted, a permission
            // dialog opens on the top activity and the send stops there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val isFromShare = ActivityUtils.getActivityList().any {
                    it.javaClass.name == "com.jallalia.module.share.ui.SendFileReceiveActivity"
                }
                Mloger.d("isFromShare==$isFromShare")
                if (isFromShare && !Environment.isExternalStorageManager()) {
                    val ck = ForwardPermissionListener()
                    val niceDialog = ConfirmCancelDialog().setTitle(StringUtils.getString(
                        R.string.im_permission_apply))
                        .setContent(StringUtils.getString(R.string.im_use_this_fun_to_open_file_permission))
                        .setConfirm(StringUtils.getString(R.string.im_go_open))
                        .setConfirmListener(ck)
                    niceDialog.show(ActivityUtils.getTopActivity())
                    return@setOnClickListener
                }
            }
            KeyBoardUtils.hideSoftInput(etContent)
            // If a prohibition is reported, the click ends here: the keyboard is already hidden,
            // and the dialog stays open.
            if (ProhibitionUtils.getProhibition()) return@setOnClickListener
            // The note is trimmed before sending, so input made only of whitespace becomes an
            // empty string.
            forwardingUtils.sendMsg(activity,
                etContent.text.toString().trim(),
                contacts)
            dialog.dismiss()
        }
    }
}
