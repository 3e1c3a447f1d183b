/*
 * Reduces each result row to the string in its day_format column.
 */
package com.jallalia.lib.db.parser

import org.jetbrains.anko.db.MapRowParser

class MessageTimeRowParse : MapRowParser<String> {
    override fun parseRow(columns: Map<String, Any?>): String {
        return getString(columns, "day_format")
    }
}
