// Stand-in server (stubs/stubserver): the JSON shapes of the stored state, with the keys of the app's
// reply beans (BeanUserInfo, IMBeanFriend, IMBeanGroup, IMBeanGroupMember, WsSendBody/WsReceiveMsg).
package stubserver

import com.google.gson.JsonObject
import stubserver.StubCodec.obj

object StubViews {

    /** BeanUserInfo: the signed-in user's own profile. */
    fun userInfo(u: StubUser): JsonObject = obj(
        "id" to u.id,
        "nickname" to u.nickname,
        "mail" to u.mail,
        "login_account" to u.loginAccount,
        "cellphone" to u.phone,
        "status" to 1,
        "gender" to u.gender,
        "userIcon" to u.icon,
        "signature" to u.signature,
        "account" to u.account,
        "birthday" to u.birthday,
        "register" to u.register,
        "isPwd" to u.passwordMd5.isNotEmpty(),
        "regionId" to u.regionId,
        "vip" to 0,
        "vip_expire_time" to 0,
        "private_password" to u.privatePassword,
        "role" to obj("is_privilege" to u.privileged),
    )

    /** IMBeanFriend: another user as viewer sees them (remark, star, mute, relation...). */
    fun friend(state: StubState, viewer: Long, u: StubUser): JsonObject {
        val f = state.friendship(viewer, u.id)
        return obj(
            "id" to u.id,
            "usericon" to u.icon,
            "account" to u.account,
            "cellphone" to u.phone,
            "nickname" to u.nickname,
            "remark" to (f?.remark ?: ""),
            "describe" to (f?.describe ?: ""),
            "status" to if (f != null) 20 else 10, // the app reads 10 as a stranger
            "gender" to u.gender,
            "star" to (f?.star ?: 0),
            "love_star" to (f?.loveStar ?: 0L),
            "isblack" to (f?.black ?: 0),
            "mute" to (f?.mute ?: 0),
            "relation" to (f != null),
            "register" to u.register,
            "destroy" to (f?.destroy ?: 0),
            "login_account" to u.loginAccount,
            "mail" to u.mail,
            "private_conversation" to (f?.privateConv ?: 0),
            "private_time" to (f?.privateTime ?: 0L),
        )
    }

    /** IMBeanGroup as one member sees it. */
    fun group(g: StubGroup, viewer: Long): JsonObject {
        val m = g.members[viewer]
        return obj(
            "id" to g.id,
            "groupname" to g.name,
            "groupicon" to g.icon,
            "peoplenum" to g.members.size,
            "information" to g.notice,
            "announcement" to g.notice,
            "owner" to g.owner,
            "is_manager" to (viewer in g.managers),
            "createtime" to g.createTime,
            "join_time" to (m?.joinTime ?: 0L),
            "updatetime" to g.updateTime,
            "star" to (m?.star ?: 0),
            "mute" to (m?.mute ?: 0),
            "remark" to (m?.groupRemark ?: ""),
            "status" to g.mute, // everyone shut up; no timed global mute (shut_up) is kept
            "dismiss_status" to g.status,
            "killStatus" to if (m != null) 1 else 0,
            "memberIds" to g.members.keys.toList(),
            "protect" to g.protect,
            "auth" to g.auth,
        )
    }

    /** IMBeanGroupMember. */
    fun member(state: StubState, g: StubGroup, m: StubMember): JsonObject {
        val u = state.users[m.userId]
        return obj(
            "id" to m.userId,
            "nickname" to (u?.nickname ?: ""),
            "phone" to (u?.phone ?: ""),
            "userIcon" to (u?.icon ?: ""),
            "signature" to (u?.signature ?: ""),
            "account" to (u?.account ?: ""),
            "gender" to (u?.gender ?: 0),
            "remark" to m.remark,
            "isManager" to (m.userId in g.managers),
            "joinTime" to m.joinTime,
            "shut_up" to if (m.shutUp > System.currentTimeMillis()) 1 else 0,
            "status" to if (m.shutUp > System.currentTimeMillis()) 2 else 1,
        )
    }

    /**
     * The body pushed with op 5 (and returned by the offline APIs): WsSendBody{id, token, msgType,
     * data: WsReceiveMsg}. own is 1 when it goes to the sender's own devices. A join is sent as it was pushed (StubRpc.pushJoin).
     */
    fun messageBody(m: StubMessage, forUser: Long): JsonObject = m.body ?: obj(
        "id" to (if (m.isGroup) m.to else m.from).toString(),
        "token" to "",
        "msgType" to if (m.isGroup) 13 else 11,
        "data" to obj(
            "token" to "",
            "msg" to m.content,
            "msgId" to m.msgId,
            "senderid" to m.from.toString(),
            "contentType" to m.contentType,
            "date" to m.date,
            "groupid" to if (m.isGroup) m.to.toString() else "",
            "stage" to if (forUser in m.readBy) 2 else 1,
            "destroy" to m.destroy,
            "own" to if (m.from == forUser) 1 else 0,
            "userids" to if (m.isGroup) "" else m.to.toString(),
            "bubbleId" to m.bubbleId,
            "read_time" to 0,
        ),
    )
}
