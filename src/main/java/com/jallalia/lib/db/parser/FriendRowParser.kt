/*
 * Builds an IMBeanFriend from one friend row, reading each column by name through the shared
 * getLong and getString helpers, so an absent column yields 0 or empty text rather than failing.
 * Most integer flags are narrowed to Int, while timestamps such as updatetime, riskTime,
 * private_time and clearUpdateTime stay Long.
 */
package com.jallalia.lib.db.parser

import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.lib.extend.toBoolean
import org.jetbrains.anko.db.MapRowParser

 /**
  * Holds no state, so one instance can parse many rows; each call builds a new bean from the given
  * column map.
  */
 class FriendRowParser : MapRowParser<IMBeanFriend> {
    /**
     * Several columns differ from their fields: id feeds friendId, friend_star_friend_time feeds
     * loveStar, vip_pendant feeds pendantId and friend_log_out feeds logOut. relation goes through
     * the toBoolean extension, and describe is always empty because no column is read for it.
     */
    override fun parseRow(columns: Map<String, Any?>): IMBeanFriend {
        //不采用这不分的方式，直接通过key取值
        return IMBeanFriend(
            friendId = columns.getLong("id"),
            usericon = columns.getString("icon"),
            account = columns.getString("account"),
            remark = columns.getString("remark"),
            nickname = columns.getString("nickName"),
            gender = columns.getLong("gender").toInt(),
            top = columns.getLong("top").toInt(),
            notice = columns.getLong("notice").toInt(),
            updatetime = columns.getLong("updatetime"),
            relation = columns.getLong("relation").toInt().toBoolean(),
            destroy = columns.getLong("destroy").toInt(),
            screen = columns.getLong("screen").toInt(),
            clearSwitch = columns.getLong("clearSwitch").toInt(),
            clearTime = columns.getLong("clearTime").toInt(),
            clearUpdateTime = columns.getLong("clearUpdateTime"),
            isblack = columns.getLong("isBlack").toInt(),
            riskStatus = columns.getLong("riskStatus").toInt(),
            riskTime = columns.getLong("riskTime"),

            privateConversation = columns.getLong("private_conversation").toInt(),
            privateTime = columns.getLong("private_time"),
            loveStar = columns.getLong("friend_star_friend_time"),
            remarkIcon = columns.getString("remark_icon"),
            describe = "",
            vip = columns.getLong("vip").toInt(),
            vipColor = columns.getLong("vip_color").toInt(),
            vipExperience = columns.getString("vip_experience"),
            concealAccount = columns.getLong("conceal_account").toInt(),
            pendantId = columns.getLong("vip_pendant").toInt(),
            signType = columns.getLong("sign_type").toInt(),
            lPunishment = columns.getLong("l_punishment").toInt(),
            rPunishment = columns.getLong("r_punishment").toInt(),
            logOut = columns.getLong("friend_log_out").toInt(),
        )

    }
}
