/*
 * Reads a row's m_num column as Int, giving 0 when absent.
 */
package com.jallalia.lib.db.parser

import org.jetbrains.anko.db.MapRowParser

class CountRowParser : MapRowParser<Int> {
    override fun parseRow(columns: Map<String, Any?>): Int {
        return columns.getLong("m_num").toInt();
    }
}
