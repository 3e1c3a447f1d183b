/*
 * Keeps saved common phrases in the im_often table through the inherited db handle. Adding a
 * phrase stamps the current time and returns the insert result, listing sorts by that time with
 * the newest first, and deletion goes by row id.
 */
package com.jallalia.lib.db.mgr

import com.jallalia.im.basic.bean.IMBeanOften
import com.jallalia.lib.db.core.delete
import com.jallalia.lib.db.core.insert
import com.jallalia.lib.db.core.select
import com.jallalia.lib.db.mgr.base.BaseDBManager
import com.jallalia.lib.db.parser.OftenRowParser
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.parseList

/**
 * 常用语数据库管理类
 */

class OftenDBManager : BaseDBManager() {
    // 获取常用语列表
    @get:JvmName("oftenList")
    val oftenList get() = getOftenList()

    fun getOftenList(): List<IMBeanOften> {
        return db.select("im_often").orderBy("createtime", SqlOrderDirection.DESC)
            .parseList(OftenRowParser())
    }

    /**
     * Removes only the row with this id; an unknown id deletes nothing.
     */
    fun delOftenById(dbId:Long){
        db.delete("im_often", "id = $dbId")
    }

    /**
     * 常用语
     */
    fun addOften(often:String): Long {
        return db.insert("im_often",
            "remark" to often,//备注
            "createtime" to System.currentTimeMillis()//创建时间
        )
    }
}
