/*
 * Each row becomes the string in the column named when the parser is constructed.
 */
package com.jallalia.lib.db.parser

import org.jetbrains.anko.db.MapRowParser

class StringRowParse(val columnName: String) : MapRowParser<String> {
    override fun parseRow(columns: Map<String, Any?>): String {
        return getString(columns, columnName)
    }
}
