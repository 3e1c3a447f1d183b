/*
 * Maps a row to BeanSevStaff: contactId feeds id and nickName feeds name, and updatetime is read
 * as text, so a stored number arrives as its string form.
 */
package com.jallalia.lib.db.parser

import com.jallalia.im.basic.bean.BeanSevStaff
import org.jetbrains.anko.db.MapRowParser

class CustomerSevStaffRowParser : MapRowParser<BeanSevStaff> {
    override fun parseRow(columns: Map<String, Any?>): BeanSevStaff {
        return BeanSevStaff(
            id = columns.getLong("contactId"),
            icon = columns.getString("icon"),
            name = columns.getString("nickName"),
            time =    columns.getString("updatetime"),
        )
    }
}
