/*
 * Lists important messages, each showing the sender's name and avatar from local group-member data
 * and the group name from an asynchronous group lookup. Tapping a row first checks whether its
 * timed clear has run out, whether it was withdrawn, and whether AtMessageUtils reports status 2.
 * Only if none of those apply does it open the chat at that message and clear the read marker.
 * Other rows from the same chat then have their readStatus reset and are redrawn through
 * changeItem.
 */
package com.jallalia.module.im.dapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.bean.BeanImportant
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.utils.AtMessageUtils
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger

class AtMessageAdapter(
    private val context: Context,
    datas: MutableList<BeanImportant>
) : CommonAdapter<BeanImportant>(context, R.layout.item_at_contact_info, datas) {

    override fun convert(holder: ViewHolder, important: BeanImportant, position: Int) {
        val bean: BaseMessage = important.message
        val faceView = holder.getView<QDQQFaceView>(R.id.tv_message)
        val tvGroupName = holder.getView<TextView>(R.id.tv_group_name)
        faceView.text = bean.summary
        holder.setText(R.id.tv_receive_time, TimeUtils.getNewChatTime(bean.createTime ?:0L, false).toString())
        holder.setVisible(R.id.iv_msg_clear, bean.isTimerClear)
        // The member is looked up by chat id and sender id. Only the first match is used below,
        // and an empty result leaves the name and avatar as they were.
        val list = IMGroupManager.getInstance()
            .getGroupMemberById(bean.chatId, bean.sender.toString())
        // read status 1 and 2 show the marker
        if (bean.message?.readStatus == 1 || bean.message?.readStatus == 2) {
            holder.setVisible(R.id.iv_read_status, true)
        }else{
            holder.setVisible(R.id.iv_read_status, false)
        }
        list.firstOrNull()?.let {
            Mloger.d("convert ================ ${bean.summary} ")
            holder.setText(R.id.tv_name, it.friendName.toString())
            val userIcon = it.userIcon
            val view = holder.getView<View>(R.id.iv_avatar)
            ImageLoader.loadAvatar(userIcon, view as ImageView)
        }
        // The callback fills the group name and the super icon later, through the holder captured
        // here. An error leaves both unchanged.
        IMGroupManager.getInstance().getGroupInfoById((bean.chatId), object : IMDataCallBack<IMBeanGroup> {
            override fun onSuccess(obj: IMBeanGroup) {
                holder.setText(R.id.tv_group_name, obj.getGroupName().toString())
                ChatInfoUtils.showSuperIcon(tvGroupName, obj.isSuper)
            }

            override fun onError(errCode: Int, errMsg: String) {
            }
        })
        holder.itemView.setOnClickListener {
            if (bean.isTimerClear){
                // A lookTime of 0 or less means the countdown has not started, so the row is not
                // treated as cleared.
                if ((bean.message?.lookTime ?: 0L) > 0L) {
                    // seconds elapsed since the message was first viewed
                    val seconds = ((TimeUtils.getServerMillis() - (bean.message?.lookTime ?: 0L)) / 1000).toInt()
                    // For example, with server time 100000 ms and lookTime 40000 ms, seconds is
                    // 60. If destroy is 30, the cleared toast shows and the chat is not opened.
                    if (seconds > (bean.message?.destroy ?: 0)){
                        ToastUtil.showShort(R.string.important_thing_status_cleared)
                        return@setOnClickListener
                    }
                }
            }

            if (bean.contentType == IMElemType.Withdraw) {
                ToastUtil.showShort(R.string.msg_has_recalled)
            } else if (AtMessageUtils.getAtMsgStatus(bean.message!!) == 2) {
                ToastUtil.showShort(context.getString(R.string.important_thing_status_delete))
            } else {
                ChatActivity.go(
                    context,
                    bean.chatId,
                    bean.type,
                    bean.createTime,
                    9999,
                    bean.dbId
                )
                bean.message?.let {
                    // The flag is changed only in memory, so it counts in the next bind of this
                    // row.
                    it.readStatus = 0
                }
                holder.setVisible(R.id.iv_read_status, false)
                // position is the index captured when the row was bound.
                changeItem(bean.message?.chatId ?: 0L, position)
            }


        }
    }

    /**
     * Every item in the same chat except the tapped one gets readStatus 0 and is redrawn. The
     * tapped row is skipped because its marker was already hidden directly in the click handler.
     */
    private fun changeItem(chatId: Long, position: Int) {
        var bean = datas
        bean.forEachIndexed { index, beanImportant ->
            if (beanImportant.message.message?.chatId == chatId) {
                if (position != index){
                    beanImportant.message.message?.readStatus = 0
                    notifyItemChanged(index)
                }
            }
        }
    }

}
