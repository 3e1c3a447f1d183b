package com.jallalia.lib.im.http

import android.text.TextUtils
import com.jallalia.im.basic.bean.BeanGroupKnowledgeParam
import com.jallalia.im.basic.bean.BeanGroupKouling
import com.jallalia.im.basic.bean.BeanGroupLimit
import com.jallalia.im.basic.bean.BeanGroupOnlineMembers
import com.jallalia.im.basic.bean.BeanGroupQr
import com.jallalia.im.basic.bean.BeanGroupTop
import com.jallalia.im.basic.bean.GroupNotice
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.im.basic.bean.IMBeanGroupStatus
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.im.bean.BeanSuperGroupInfo
import com.jallalia.lib.im.bean.BeanTimedMessage
import com.jallalia.lib.im.bean.TimedMessage
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.utlis.AppUtils

/**
 * Shared by every caller because this is an object; a change through setCmdOP applies to all later
 * requests from any screen.
 */
object GroupSocketApi : BaseSocketApi() {

  /**
   * Default opcode for group requests, until something sets another.
   */
  override var cmdOP: Int = 252

  /**
   * 组装请求任务并交给 SocketClient 发送，结果通过返回的 SocketDataBack 回调
   */
  private inline fun <reified T> sendGroupTask(
      path: String,
      map: HashMap<String, Any>,
      isMain: Boolean
  ): SocketDataBack<T> {
    // The opcode is read when the task is built, so a later change of cmdOP does not affect
    // tasks already sent.
    return sendSocketTask<T>(path, HashMap(map), isMain = isMain)
  }


  /**
   * 获取群组列表
   */
  fun getGroupList(): SocketDataBack<List<IMBeanGroup>> {
    // The only request here built with an empty HashMap instead of getMap(), and one of the few
    // sent with isMain false.
    return sendGroupTask<List<IMBeanGroup>>("/group/list", HashMap(), isMain = false)
  }

  /**
   * 获取群组详情
   */
  fun getGroupInfo(gid: Long): SocketDataBack<IMBeanGroup> {
    return sendGroupTask<IMBeanGroup>("/group/info", HashMap<String, Any>().apply {
      this["group_id"] = gid
      this["ver"] = AppUtils.getAppVersionCode()
      // Platform marker sent as the string "1", together with the app version code; cloneGroup and
      // cloneGroupSync send the same pair.
      this["os"] = "1"
    }, isMain = true)
  }

  /**
   * 设置群是否开启保护模式  保护模式 开启后，只有群主可以取消保护模式，否则群成员都可以修改群名和介绍
   * group_id	Int	是	群id
   * protect	Int	是	是否开启：0-否 1-是
   */
  fun setGroupProtect(gid: Long, protect: Int): SocketDataBack<BeanBase> {
    return sendGroupTask<BeanBase>("/group/protect", HashMap<String, Any>().apply {
      this["group_id"] = gid
      this["protect"] = protect
    }, isMain = true)
  }

  /**
   * 超级群权限信息查询
   * group_id	Int	true	群id
   * ver	String	true	版本号
   * group_member_num	int	true	当前人数
   */
  fun getGroupLimitInfo(gid: Long, peopleNum: Int): SocketDataBack<BeanSuperGroupInfo> {
    return sendGroupTask<BeanSuperGroupInfo>("/group/groupMaxNum", HashMap<String, Any>().apply {
      this["group_id"] = gid
      this["ver"] = AppUtils.getAppVersionCode()
      this["group_member_num"] = peopleNum
    }, isMain = true)
  }


  /**
   * 获取群组状态
   */
  fun getGroupStatus(gid: Long): SocketDataBack<IMBeanGroupStatus> {
    return sendGroupTask<IMBeanGroupStatus>("/group/status", HashMap<String, Any>().apply {
      this["group_id"] = gid
    }, isMain = true)
  }


  /**
   *获取群成员
   * group_id	Int	是	群id
   * page	Int	是	当前页
   * size	Int	是	每页大小
   */
  fun getGroupMembers(
      group: Long, page: Int, size: Int,
      isMain: Boolean = false
  ): SocketDataBack<List<IMBeanGroupMember>> {
    // isMain defaults to false here, unlike the other group requests, and the caller can override
    // it.
    return sendGroupTask<List<IMBeanGroupMember>>("/group/members", getMap().apply {
      this["group_id"] = group
      this["page"] = page
      this["size"] = size
    }, isMain = isMain)
  }


  /**
   * 修改群备注
   */
  fun modifyGroupRemark(groupId: Long, remark: String): SocketDataBack<Any> {
    return sendGroupTask<Any>("/group/remark", getMap().apply {
      this["group_id"] = groupId
      this["remark"] = remark
    }, isMain = true)
  }

  /**
   * 设置群是否全体禁言
   * group_id	int	true	群聊编号
   * status	int	true	是否全体禁言：0-否 1-是
   */
  fun setGroupShutup(groupId: Long, status: Int): SocketDataBack<Any> {
    return sendGroupTask<Any>("/group/shutup", getMap().apply {
      this["group_id"] = groupId
      this["status"] = status
    }, isMain = true)
  }


  /**
   * 转让群
   * group_id	Int	是	群号
   * user_id	Int	是	Uid
   */
  fun transferGroup(groupId: Long, userId: Long): SocketDataBack<Any> {
    return sendGroupTask<Any>("/group/letyin", getMap().apply {
      this["group_id"] = groupId
      this["user_id"] = userId
    }, isMain = true)
  }


  /**
   * 设置群是否完全禁言
   * group_id	int	true	群聊编号
   * status	int	true	是否完全禁言：0-否 1-是
   */
  fun setGroupStar(groupId: Long, status: Int): SocketDataBack<Any> {
    return sendGroupTask<Any>("/group/star", getMap().apply {
      this["group_id"] = groupId
      this["status"] = status
    }, isMain = true)
  }


  /**
   * 设置群成员数量是否默认隐藏
   * group_id	int	true	群聊编号
   * status	int	true	状态 1非群主只展示群主和管理员 2 群成员不可被邀请（隐藏的时候，默认  非群主只展示群主和管理员）
   */
  fun serGroupMemberCountHide(groupId: Long, status: Int): SocketDataBack<Any> {
    // The value is sent under the key "visibility", not "status" as the parameter name suggests.
    return sendGroupTask<Any>("/group/memberCntVisibility", getMap().apply {
      this["group_id"] = groupId
      this["visibility"] = status
    }, isMain = true)
  }


  /**
   *@param timeClear 1 限制消息过期时间，2 无限制 默认1
   *@param timeTime 消息有效时间，单位分钟
   *@param burn 0：0关闭,1-开启 限制阅后即焚，3秒，10秒，内开启（默认0），
   *@param shot 是否限制限制截屏（（针对语音或图片）：0-否 1-是，默认0
   *@param amountShow 是否展示群主和管理员的资产金额： 0-否  1-是 默认1 不展示
   *@param unRecvPacket 不允许群成员领红包：0-否  1-是 默认0 允许
   *@param nameUpdate 是否允许群成员修改群名称：0-否  1-是 默认0 允许
   *@param albumAdminLimit 是否开启仅群管理和群主上传群相册：0-否  1-是 默认0 关闭
   *@param messageInterval 消息防刷间隔时间  msg  默认为0s
   *@param showGroupMember 是否展示群成员；0 展示（默认），1不展示 非群主展示群主和管理员
   *@param showGroupFuncMessage 是否展示群内功能通知；0-展示（默认），1-不展示
   *@param showInviteMessage 是否展示群内加入相关通知类消息（邀请、同意、拒绝、踢出等）；0-展示（默认），1-不展示；开启后，群成员不可邀请
   */
  fun manageGroupFuncs(
      groupId: Long, timeClear: Int? = null, timeTime: Int? = null, burn: Int? = null,
      shot: Int? = null, amountShow: Int? = null,
      unRecvPacket: Int? = null, nameUpdate: Int? = null,
      albumAdminLimit: Int? = null, messageInterval: Int? = null,
      showGroupMember: Int? = null, showGroupFuncMessage: Int? = null,
      showInviteMessage: Int? = null
  ): SocketDataBack<Any> {
    // Every null argument is left out, so a call changes only the switches it passes. For example,
    // manageGroupFuncs(5, burn = 1) sends only group_id = 5 and destroy = "1".
    return sendGroupTask<Any>("/group/funcs", getMap().apply {
      this["group_id"] = groupId
      // Values go out as strings, while most other requests in this file send Ints.
      timeClear?.let { this["time_clear"] = timeClear.toString() }
      timeTime?.let { this["time_time"] = timeTime.toString() }
      // Several keys differ from the Kotlin names: burn is sent as destroy, shot as screen_n and
      // albumAdminLimit as album_upload_limit.
      burn?.let { this["destroy"] = burn.toString() }
      shot?.let { this["screen_n"] = shot.toString() }
      amountShow?.let { this["amount_show"] = amountShow.toString() }
      unRecvPacket?.let { this["un_recv_packet"] = unRecvPacket.toString() }
      nameUpdate?.let { this["name_update"] = nameUpdate.toString() }
      albumAdminLimit?.let { this["album_upload_limit"] = albumAdminLimit.toString() }
      messageInterval?.let { this["message_interval"] = messageInterval.toString() }
      showGroupMember?.let { this["show_group_member"] = showGroupMember.toString() }
      showGroupFuncMessage?.let {
        this["show_group_func_message"] = showGroupFuncMessage.toString()
      }
      showInviteMessage?.let { this["show_invite_message"] = showInviteMessage.toString() }
    }, isMain = true)
  }


  /**
   * 设置群禁止违规账号消息
   * group_id	string	true	群聊编号
   * status	int	true	状态 1启用 2禁用
   */
  fun setPunishment(groupId: Long, status: Int): SocketDataBack<Any> {
    return sendGroupTask<Any>("/group/setPunishment", getMap().apply {
      this["group_id"] = groupId
      this["status"] = status
    }, isMain = true)
  }


  /**
   * 惩罚群成员
   * user_id	int	true	用户编号
   * group_id	string	true	群聊编号
   * screen_time	long	true	状态 截止时间
   */
  fun punishmentMember(userId: Long, groupId: Long, screenTime: Long): SocketDataBack<Any> {
    return sendGroupTask<Any>("/group/punishmentMember", getMap().apply {
      this["user_id"] = userId
      this["group_id"] = groupId
      this["screen_time"] = screenTime
    }, isMain = true)
  }


  /**
   * 群聊支付开关
   * group_id	string	true	群聊编号
   * t	string	true	开关类型：pay 群支付、packet 群红包、shxf 群商户消费、crowd_funding 群众筹
   * status	int	true	是否说开启：0-否 1-是
   */
  fun groupPaySwitch(groupId: Long, t: String, status: Int): SocketDataBack<Any> {
    return sendGroupTask<Any>("/group/mswitch", getMap().apply {
      this["group_id"] = groupId
      this["t"] = t
      this["status"] = status
    }, isMain = true)
  }


  /**
   * 设置群是否开启禁言
   * group_id	int	true	群聊编号
   * status	int	true	是否开启：0-否 1-是
   */
  fun setGroupMute(groupId: Long, status: Int): SocketDataBack<Any> {
    return sendGroupTask<Any>("/group/mute", getMap().apply {
      this["group_id"] = groupId
      this["status"] = status
    }, isMain = true)
  }

  /**
   * 获取群二维码
   * group_id	int	true	群聊编号
   */
  fun getGroupQrCode(groupId: Long): SocketDataBack<BeanGroupQr> {
    return sendGroupTask<BeanGroupQr>("/group/qr", getMap().apply {
      this["group_id"] = groupId
    }, isMain = true)
  }

  /**
   * 创建群
   * user_ids	string	是	邀请的用户主键
   * group_name	string	否	群名称 创建超级群和付费群可不传 服务端生成默认叫   xxx的群聊名称
   * knowledge	int	是	群类型：0-免费的，1-付费的
   * product_id	int	是	产品ID
   */
  fun createGroup(
      userIds: List<Long>, groupName: String? = null, knowledge: Int? = null,
      product_id: Int? = null
  ): SocketDataBack<BeanGroupLimit> {
    return sendGroupTask<BeanGroupLimit>("/group/create", getMap().apply {
      this["user_ids"] = userIds
      // TextUtils.isEmpty is true for both null and "", so the !! below runs only on a non-null,
      // non-empty name. A null or blank name leaves the key out, which lets the server pick a
      // default name.
      if (!TextUtils.isEmpty(groupName)) {
        this["group_name"] = groupName!!
      }
      // knowledge and product_id are sent only when given; a free group call can omit both.
      knowledge?.let { this["knowledge"] = knowledge }
      product_id?.let { this["product_id"] = product_id }
    }, isMain = true)
  }


  /**
   * 获取群产品信息
   */
  fun getGroupKnowledgeProduct(): SocketDataBack<BeanGroupKnowledgeParam> {
    return sendGroupTask<BeanGroupKnowledgeParam>("/group/knowledge/product", getMap(), isMain = true)
  }


  /**
   * 检测群价格及余额
   * group_id	int	是	群id
   */
  fun getGroupKnowledgePrice(groupId: Long): SocketDataBack<BeanGroupKnowledgeParam> {
    return sendGroupTask<BeanGroupKnowledgeParam>("/group/knowledge/check", getMap().apply {
      this["group_id"] = groupId
    }, isMain = true)
  }


  /**
   * 添加群聊成员
   * user_ids	string	是	邀请的用户主键
   * group_id	int	是	群聊编号
   * group_name	string	是	邀请进群的群聊名称
   * avatar	string	否	邀请进群的群聊头像
   * notify	string	否	接口名称
   * avatar_type int 是 1用户的头像 2群头像
   */
  fun inviteGroup(
      userIds: List<Long>, groupId: Long, groupName: String, avatar: String?,
      avatarType: Int = 1, notify: String? = null
  ): SocketDataBack<BeanGroupLimit> {
    return sendGroupTask<BeanGroupLimit>("/group/invite", getMap().apply {
      this["group_id"] = groupId
      this["user_ids"] = userIds
      this["group_name"] = groupName
      // avatar and notify are left out when null; avatar_type is always sent and defaults to 1.
      avatar?.let { this["avatar"] = avatar }
      this["avatar_type"] = avatarType
      notify?.let { this["notify"] = notify }
    }, isMain = true)
  }

  /**
   * 群主或管理员同意加入群（超级群）
   * user_ids	string	是	邀请的用户主键
   * group_id	int	是	群聊编号
   * inviter_id	int	是	邀请者——同意者id
   * notify	string	否	同意对话框
   */
  fun inviteAgreeByGroupManager(
      groupId: Long, userIds: List<Long>, inviterId: Long,
      joinType: Int, groupName: String, avatar: String, type: Int,
      notify: String? = null, notifyId: Long
  ): SocketDataBack<Any> {
    return sendGroupTask<Any>("/group/owner/agree", getMap().apply {
      this["user_ids"] = userIds
      this["group_id"] = groupId
      this["inviter_id"] = inviterId
      // Unlike inviteGroup, every field except notify is required here, including avatar.
      this["notify_id"] = notifyId
      this["join_type"] = joinType //2邀请 3扫码
      this["group_name"] = groupName
      this["avatar"] = avatar
      this["avatar_type"] = type
      notify?.let { this["notify"] = notify }
    }, isMain = true)
  }


  /**
   * 邀请进群，被邀请的人点击同意进群
   * group_id	int	是	群聊编号
   * notify	string	否	同意对话框
   */
  fun agreeGroupInvite(groupId: Long, inviterId: Long, notify: String? = null): SocketDataBack<Any> {
    return sendGroupTask<Any>("/group/agree", getMap().apply {
      this["group_id"] = groupId
      this["inviter_id"] = inviterId
      notify?.let { this["notify"] = notify }
    }, isMain = true)
  }


  /**
   * 踢出群
   * user_ids	string	是	被踢出的用户id
   * group_id	int	是	群聊编号
   * @param userIds List<Long>
   * @param groupId Long
   * @return SocketDataBack<Long>
   */
  fun groupKill(groupId: Long, userIds: List<Long>): SocketDataBack<Long> {
    // The success payload is parsed as a Long.
    return sendGroupTask<Long>("/group/t", getMap().apply {
      this["user_ids"] = userIds
      this["group_id"] = groupId
    }, isMain = true)
  }

  /**
   * 添加群公告
   * sender_id	Long	是	发送人
   * send_time	Long	是	发送时间
   * content_type	Int	是	消息类型
   * content 	String	是	消息内容
   * group_id	Long	是	群聊编号
   */
  fun addGroupStick(
      senderId: Long, sendTime: Long, contentType: IMElemType, content: String,
      groupId: Long, msgId: Long
  ): SocketDataBack<Any> {
    return sendGroupTask<Any>("/group/stick", getMap().apply {
      this["sender_id"] = senderId
      this["send_time"] = sendTime
      // The numeric value from type is sent, not the enum name.
      this["content_type"] = contentType.type
      this["content"] = content
      this["group_id"] = groupId
      this["msg_id"] = msgId
    }, isMain = true)
  }

  /**
   * 获取群公告
   * group_id	Long	是	群聊编号
   * @param groupId Long
   * @return SocketDataBack<BeanGroupTop>
   */
  fun getGroupStick(groupId: Long): SocketDataBack<BeanGroupTop> {
    return sendGroupTask<BeanGroupTop>("/group/stick/query", getMap().apply {
      this["group_id"] = groupId
    }, isMain = true)
  }


  /**
   * 删除群公告
   * group_id	Long	是	群聊编号
   * @param groupId Long
   * @return SocketDataBack<Any>
   */
  fun deleteGroupStick(groupId: Long): SocketDataBack<Any> {
    return sendGroupTask<Any>("/group/stick/del", getMap().apply {
      this["group_id"] = groupId
    }, isMain = true)
  }


  /**
   * 按 path 分页获取群成员记录，每页 30 条
   * group_id	Long	是	群聊编号
   * page Int 是 页码
   * @param path String
   * @param groupId Long
   * @param page Int
   * @return SocketDataBack<List<IMBeanGroupMember>>
   */
  fun getGroupExitedMemberRecord(
      path: String, groupId: Long,
      page: Int
  ): SocketDataBack<List<IMBeanGroupMember>> {
    // The endpoint comes from the caller, so this one method serves any path that takes group_id,
    // page and size. Page size is fixed at 30; page is passed through unchanged.
    return sendGroupTask<List<IMBeanGroupMember>>(path, getMap().apply {
      this["group_id"] = groupId
      this["page"] = page
      this["size"] = 30
    }, isMain = true)
  }


  /**
   * 获取长时间未发言群成员
   * group_id	Long	是	群聊编号
   * days Int 是 天数
   * @param groupId Long
   * @param type Int
   * @return SocketDataBack<List<IMBeanGroupMember>>
   */
  fun getGroupNoActiveMember(groupId: Long, type: Int): SocketDataBack<List<IMBeanGroupMember>> {
    return sendGroupTask<List<IMBeanGroupMember>>("/group/fallow", getMap().apply {
      this["group_id"] = groupId
      // The type argument is sent under the key "days".
      this["days"] = type
    }, isMain = true)
  }


  /**
   * 设置群权限
   * group_id	Long	是	群聊编号
   * auth Int 是 1群主  2管理员
   * @param groupId Long
   * @param status Int
   * @return SocketDataBack<Any>
   */
  fun setGroupAuth(groupId: Long, status: Int): SocketDataBack<Any> {
    return sendGroupTask<Any>("/group/auth", getMap().apply {
      this["group_id"] = groupId
      // auth is sent as a string, for example 2 becomes "2", while most other status fields here
      // go as Ints.
      this["auth"] = status.toString()
    }, isMain = true)
  }


  /**
   * 设置群头像
   * group_id	Long	是	群聊编号
   * url String 是 头像地址
   * @param groupId Long
   * @param url String
   * @return SocketDataBack<Any>
   */
  fun setGroupHead(groupId: Long, url: String): SocketDataBack<Any> {
    return sendGroupTask<Any>("/group/avatar", getMap().apply {
      this["group_id"] = groupId
      this["url"] = url
    }, isMain = true)
  }


  /**
   * 判断是否在群内
   * group_id	Long	是	群聊编号
   * t  是否在群内  1是 0不再
   * @param groupId Long
   * @param t Int
   * @return SocketDataBack<Int>
   */
  fun getInGroupStatus(groupId: Long, t: Int): SocketDataBack<Int> {
    return sendGroupTask<Int>("/group/is", getMap().apply {
      this["group_id"] = groupId
      // t is passed through to the server unchanged.
      this["t"] = t
    }, isMain = true)
  }


  /**
   * 获取群聊公告
   * group_id	Long	是	群聊编号
   * @param groupId Long
   * @return SocketDataBack<GroupNotice>
   */
  fun getGroupNotice(groupId: Long): SocketDataBack<GroupNotice> {
    return sendGroupTask<GroupNotice>("/group/ann", getMap().apply {
      this["group_id"] = groupId
    }, isMain = true)
  }

  /**
   * 设置群管理员
   * group_id	int	否	群id
   * user_ids	string	否	群成员id
   * @return SocketDataBack<Any>
   */
  fun setGroupManager(
      groupId: Long,
      userIds: List<Long>
  ): SocketDataBack<Any> {
    return sendGroupTask<Any>("/group/manager/set", getMap().apply {
      this["group_id"] = groupId
      this["user_ids"] = userIds
    }, isMain = true)
  }


  /**
   * 取消管理员
   * group_id	int	否	群id
   * user_ids	string	否	群成员id
   * @return SocketDataBack<Any>
   */
  fun removeGroupManager(
      groupId: Long,
      userIds: List<Long>
  ): SocketDataBack<Any> {
    return sendGroupTask<Any>("/group/manager/del", getMap().apply {
      this["group_id"] = groupId
      this["user_ids"] = userIds
    }, isMain = true)
  }


  /**
   * 获取群口令
   * group_id	int	否	群id
   * @return SocketDataBack<BeanGroupKouling>
   */
  fun getGroupKouling(
      groupId: Long
  ): SocketDataBack<BeanGroupKouling> {
    return sendGroupTask<BeanGroupKouling>("/group/cmd", getMap().apply {
      this["group_id"] = groupId
    }, isMain = true)
  }


  /**
   * 获取群资料根据口令
   * cmd	string	是	口令
   * @return SocketDataBack<IMBeanGroup>
   */
  fun getGroupInfoByKouling(
      kouling: String
  ): SocketDataBack<IMBeanGroup> {
    return sendGroupTask<IMBeanGroup>("/group/cmdInfo", getMap().apply {
      this["cmd"] = kouling
    }, isMain = true)
  }


  /**
   * 搜索群聊
   * account	int	否	账号/群号
   * @return SocketDataBack<IMBeanGroup>
   */
  fun getGroupSearch(searchId: Long): SocketDataBack<IMBeanGroup> {
    return sendGroupTask<IMBeanGroup>("/group/search", getMap().apply {
      this["account"] = searchId
    }, isMain = true)
  }


  /**
   * 获取对应群聊解散信息
   * group_id	int	否	群id
   * @return SocketDataBack<IMBeanGroup>
   */
  fun getGroupDismiss(groupId: Long): SocketDataBack<IMBeanGroup> {
    return sendGroupTask<IMBeanGroup>("/group/dismiss", getMap().apply {
      this["group_id"] = groupId
    }, isMain = true)
  }


  /**
   *  设置群聊权限
   *  group_id int true 群id
   *  delete_member int true 删除成员：0-否，1-是
   *  screen_shot int true 是否限制限制截屏（（针对语音或图片）：0-否 1-是
   *  timer_clear int true 过期时间
   *  change_icon int true 修改群头像：0-否，1-是
   *  ann int true 是否创建群公告 0-否 1-是 默认0 不允许
   *  timer_msg int true 是否开启定时消息：0-否  1-是 默认0 不允许
   *  shut_up_member int true 是否允许给成员禁言：0-否  1-是 默认0 不允许
   *  album_limit int true 是否开启仅群管理和群主上传群相册：0-否  1-是  默认0 关闭
   *  message_interval int true 消息防刷间隔时间
   *  revoke int true
   *  @return SocketDataBack<Any>
   */
  fun setAuthority(
      groupId: Long,
      delete_member: Int,
      screen_shot: Int,
      timer_clear: Int,
      change_icon: Int,
      ann: Int,
      timer_msg: Int,
      shut_up_member: Int,
      album_limit: Int,
      revoke: Int,
      messageInterval: Int
  ): SocketDataBack<Any> {
    // Every flag is always sent, with no omit-on-null as in manageGroupFuncs. Callers must supply
    // a value for each one, even for flags they don't intend to change.
    return sendGroupTask<Any>("/group/manager/setAuthority", getMap().apply {
      this["group_id"] = groupId
      this["delete_member"] = delete_member
      this["screen_shot"] = screen_shot
      this["timer_clear"] = timer_clear
      this["change_icon"] = change_icon
      this["ann"] = ann
      this["timer_msg"] = timer_msg
      this["shut_up_member"] = shut_up_member
      this["album_limit"] = album_limit
      this["revoke"] = revoke
      // The camelCase parameter messageInterval is sent as message_interval.
      this["message_interval"] = messageInterval
    }, isMain = true)
  }


  /**
   * 设置群成员禁言
   * group_id	int	否	群id
   * member_ids String ture  成员ids
   * status int true 1禁言 2取消
   * @return SocketDataBack<Any>
   */
  fun setGroupShutUpMember(
      groupId: Long,
      ids: List<Long>,
      status: Int
  ): SocketDataBack<Any> {
    return sendGroupTask<Any>("/group/shutUpMember", getMap().apply {
      this["group_id"] = groupId
      // The list goes under member_ids, not user_ids as in the other member calls.
      this["member_ids"] = ids
      this["status"] = status
    }, isMain = true)
  }


  /**
   * 群禁言成员列表
   * group_id	int	否	群id
   * @return SocketDataBack<List<Long>>
   */
  fun getShutUpMember(
      groupId: Long
  ): SocketDataBack<List<Long>> {
    return sendGroupTask<List<Long>>("/group/getShutUpMember", getMap().apply {
      this["group_id"] = groupId
    }, isMain = true)
  }


  /**
   * at_position = [  [1,10] ],设置定时消息
   * group_id int true 群id
   * send_time long 发送时间   秒
   * at_position  可为空字符串 字符串
   * message TimedMessage<String> 发送消息
   * @return SocketDataBack<Any>
   */
  fun setTimedMsg(
      groupId: Long,
      sendTime: Long,
      message: TimedMessage<String>,
      atPosition: List<List<Int>>
  ): SocketDataBack<Any> {
    return sendGroupTask<Any>("/group/timingMsg/set", getMap().apply {
      this["group_id"] = groupId
      this["send_time"] = sendTime
      // The nested list is turned into a JSON string before it is put in the map. For example,
      // [[1, 10]] is sent as the text "[[1,10]]", not as an array.
      this["at_position"] = JsonUtils.getJsonStr(atPosition)
      // The message object is put into the map as is; its conversion is left to the wrapper.
      this["message"] = message
    }, isMain = true)
  }


  /**
   * 更新定时消息
   * group_id int true 群id
   * send_time long true   秒
   * at_position string true 字符串
   *  message TimedMessage<String>
   *  task_id Long 任务id
   * @return SocketDataBack<Any>
   */
  fun updateTimedMsg(
      groupId: Long,
      sendTime: Long,
      message: TimedMessage<String>,
      taskId: Long,
      atPosition: List<List<Int>>
  ): SocketDataBack<Any> {
    return sendGroupTask<Any>("/group/timingMsg/update", getMap().apply {
      this["group_id"] = groupId
      this["send_time"] = sendTime
      // Encoded the same way as in setTimedMsg, so both endpoints receive at_position in the same
      // form.
      this["at_position"] = JsonUtils.getJsonStr(atPosition)
      this["message"] = message
      this["task_id"] = taskId
    }, isMain = true)
  }


  /**
   * 获取定时消息，每页 10 条
   * group_id int true 群id
   * status Int true 0已发送 1待发送
   * page Int true 页码
   * @return SocketDataBack<List<BeanTimedMessage>>
   */
  fun getTimedMsg(
      groupId: Long,
      status: Int,
      page: Int
  ): SocketDataBack<List<BeanTimedMessage>> {
    return sendGroupTask<List<BeanTimedMessage>>("/group/timingMsg/get", getMap().apply {
      this["group_id"] = groupId
      this["status"] = status
      this["page"] = page
      // Page size is fixed at 10 for timed messages.
      this["size"] = 10
    }, isMain = true)
  }

  /**
   * 删除定时设置
   * task_id List<Long> true id
   * @return SocketDataBack<Any>
   */
  fun delTimedMsg(taskId: List<Long>): SocketDataBack<Any> {
    return sendGroupTask<Any>("/group/timingMsg/del", getMap().apply {
      // Several task ids can be removed in one request; the key is task_id even though the value
      // is a list.
      this["task_id"] = taskId
    }, isMain = true)
  }


  /**
   * 复制并生成一个新名字群聊
   * group_id Long true 群id
   * @return SocketDataBack<IMBeanGroup>
   */
  fun cloneGroup(groupId: Long): SocketDataBack<IMBeanGroup> {
    return sendGroupTask<IMBeanGroup>("/group/superGroupCopy", getMap().apply {
      this["group_id"] = groupId
      this["ver"] = AppUtils.getAppVersionCode()
      this["os"] = "1"
    }, isMain = true)
  }

  /**
   * 复制并生成一个新名字群聊（异步生成）
   * group_id Long true 群id
   * @return SocketDataBack<IMBeanGroup>
   */
  fun cloneGroupSync(groupId: Long): SocketDataBack<IMBeanGroup> {
    // Sends the same fields as cloneGroup; only the path differs.
    return sendGroupTask<IMBeanGroup>("/group/superGroupCopyAsync", getMap().apply {
      this["group_id"] = groupId
      this["ver"] = AppUtils.getAppVersionCode()
      this["os"] = "1"
    }, isMain = true)
  }


  /**
   * 获取群在线成员
   * @param groupId Long
   * @return SocketDataBack<BeanGroupOnlineMembers>
   */
  fun groupOnlineMembers(groupId: Long): SocketDataBack<BeanGroupOnlineMembers> {
    return sendGroupTask<BeanGroupOnlineMembers>("/group/onlineMembers", getMap().apply {
      this["group_id"] = groupId
    }, isMain = true)
  }


}
