package com.jallalia.lib.db.parser

import com.jallalia.im.basic.bean.BeanSevStaff
import org.jetbrains.anko.db.MapRowParser

class CustomerSevStaffRowParser : MapRowParser<BeanSevStaff> {
    override fun parseRow(columns: Map<String, Any?>): BeanSevStaff {
        return BeanSevStaff(
            friendId = columns.getLong("contactId"),
            logo = columns.getString("icon"),
            nick = columns.getString("nickName"),
            updatetime =    columns.getString("updatetime"),
        )
    }
}
