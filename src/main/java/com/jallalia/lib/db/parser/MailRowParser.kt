/*
 * Maps a mail row to BeanDBMail; send_time and create_time feed sendTime and createTime, status
 * stays Long while read_status is narrowed to Int, and absent values default to 0 or empty.
 */
package com.jallalia.lib.db.parser

import com.jallalia.lib.api.bean.BeanDBMail
import org.jetbrains.anko.db.MapRowParser

class MailRowParser : MapRowParser<BeanDBMail> {
    override fun parseRow(columns: Map<String, Any?>): BeanDBMail {
        return BeanDBMail(
            id = columns.getLong("id"),
            title = columns.getString("title"),
            content = columns.getString("content"),
            status = columns.getLong("status"),
            sendTime = columns.getLong("send_time"),
            createTime = columns.getLong("create_time"),
            readStatus = columns.getLong("read_status").toInt()
        )
    }
}
