/*
 * True only when column "1" holds Long 1; an absent or other value gives false.
 */
package com.jallalia.lib.db.parser

import org.jetbrains.anko.db.MapRowParser

class ISExistRowParser : MapRowParser<Boolean> {
    override fun parseRow(columns: Map<String, Any?>): Boolean {
        return columns.getLong("1") == 1L;
    }
}
