/*
 * Turns a stored IMBeanMessage into the BaseMessage subclass that renders it, choosing purely by
 * contentType. Several types share one renderer. Any type without a case is degraded to a
 * NoUpdateTextMessage after its body is replaced with an update hint. newGroupMsgAutoClear builds
 * the local notice that history was cleared, and its content type routes back through getMessage
 * to TextMessage.
 */
package com.jallalia.module.im.model

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.model.customerservice.CSAutoKeyMessage
import com.jallalia.module.im.model.customerservice.CSAutoMessage
import com.jallalia.utlis.Utils

object MessageFactory {

    @JvmStatic
    fun getMessage(message: IMBeanMessage): BaseMessage {
        // These pairs share a renderer: Text and GroupMsgAutoClear, CoinsRedNew and JrWalletRed,
        // TransferNew and JrWalletTransfer, and Call and GroupCall.
        return when (message.contentType) {
            IMElemType.Text, IMElemType.GroupMsgAutoClear -> TextMessage(message)
            IMElemType.TextNew -> TextMessageNew(message)
            IMElemType.Sticker -> StickerMessage(message)
            //合并转发消息
            IMElemType.Merge -> MergeMessage(message)
            IMElemType.At -> AtTextMessage(message)
            IMElemType.Image -> ImageMessage(message)

            IMElemType.System -> SystemMessage(message)
            IMElemType.Stamp -> StampTextMessage(message)
            IMElemType.Card -> CardMessage(message)
            IMElemType.Voice -> VoiceMessage(message)
            IMElemType.Video -> VideoMessage(message)
            IMElemType.FriendApply -> FriendApplyMessage(message)
            IMElemType.Share -> ShareMessage(message)
            IMElemType.Whisper -> WhisperMessage(message)
            IMElemType.Version -> VersionMessage(message)
            IMElemType.Reply -> ReplyMessage(message)
            IMElemType.ReplyNew -> ReplyMessageNew(message)
            IMElemType.FromGroupReply -> ReplyFromGroupMessage(message)
            IMElemType.VoiceNew -> VoiceMessage216(message)
            //红包
            IMElemType.CoinsRed -> RedCoinsMessage(message)
            IMElemType.CoinsRedNew -> RedCoinsMessageNew(message)
            //钱包红包
            IMElemType.JrWalletRed -> RedCoinsMessageNew(message)
            //转账
            IMElemType.Transfer -> TransferMessage(message)
            IMElemType.TransferNew -> TransferMessageNew(message)
                    //钱包转账
            IMElemType.JrWalletTransfer -> TransferMessageNew(message)
                    //文件
            IMElemType.File -> FileMessage(message)
            IMElemType.ImageNew -> ImageMessageNew(message)
            IMElemType.GroupAlbum -> GroupAlbumMessage(message)
            //客服自动回复
            IMElemType.CSFirstAuto -> CSAutoMessage(message)
            //客服自动回复按钮
            IMElemType.CSFirstAutoKey -> CSAutoKeyMessage(message)
            //群 邀请进群
            IMElemType.GroupInvite -> GroupInviteMessage(message)
            //淘口令
            IMElemType.Taoukouling -> {
                TaokoulingMessage(message)
            }
            //商联卡片分享
            IMElemType.MUnion->{
                MUnionMessage(message)
            }


            //位置
            IMElemType.Location -> LocationMessage(message)
            IMElemType.PLACEHOLDER -> PlaceholderMessage(message)
            //音视频通话
            IMElemType.Call,IMElemType.GroupCall -> CallMessage(message)
            IMElemType.CallVideo -> CallVideoMessage(message)
            else -> {
                // Fallback for any unlisted type, including NONEAPP.
                LogUtil.d("消息无法查看   $message")
                // The body is overwritten in the caller's own object, so whatever it held is
                // replaced by the hint for every later reader of that instance.
                message.msg = Utils.getContext().getString(R.string.im_version_update_hint)
                NoUpdateTextMessage(message)
            }
        }
    }

    /**
     * 自动清理提示灰条
     */
    fun newGroupMsgAutoClear(id: Long, type: IMConversationType): IMBeanMessage {
        // Built as already sent successfully and stamped with server time, so it needs no send
        // step.
        return IMBeanMessage().apply {
            this.targetId = id
            this.sendStatus = SendStatus.sendSuss
            this.conversationType = type
            // Group conversations get the group-specific cleaned notice; every other conversation
            // type gets the general one.
            msg = if (type == IMConversationType.Group) {
                Utils.getContext().getString(R.string.im_group_msg_has_been_cleaned_up)
            } else Utils.getContext().getString(R.string.im_msg_has_been_cleaned)
            // getMessage maps this type to TextMessage, so the notice renders as ordinary text.
            contentType = IMElemType.GroupMsgAutoClear
            createTime = TimeUtils.getServerMillis()
        }
    }
}
