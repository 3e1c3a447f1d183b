/*
 * Builds an IMBeanOften from a row's id, remark and createtime columns. They are passed in
 * constructor order: id, createtime, remark.
 */
package com.jallalia.lib.db.parser

import com.jallalia.im.basic.bean.IMBeanOften
import org.jetbrains.anko.db.MapRowParser

class OftenRowParser : MapRowParser<IMBeanOften> {

    override fun parseRow(columns: Map<String, Any?>): IMBeanOften {
        val id = getLong(columns, "id")
        val remark = getString(columns, "remark")
        val createtime = getLong(columns, "createtime")

        return IMBeanOften(id, createtime, remark)
    }
}
