/*
 * Maps one auth row to BeanAuth, with updatetime feeding time; absent or non-Long numbers become 0
 * and absent text becomes empty through the shared getters.
 */
package com.jallalia.lib.db.parser

import com.jallalia.im.basic.bean.BeanAuth
import org.jetbrains.anko.db.MapRowParser

 class AuthRowParser : MapRowParser<BeanAuth> {
    override fun parseRow(columns: Map<String, Any?>): BeanAuth {
        return BeanAuth(
            id = columns.getLong("id"),
            icon = columns.getString("icon"),
            name = columns.getString("name"),
            time = columns.getLong("updatetime"),
            key = columns.getString("key"),
            sv = columns.getString("sv")
        )
    }
}
