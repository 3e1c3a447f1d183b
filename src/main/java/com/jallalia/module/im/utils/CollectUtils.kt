/*
 * Keeps the favorites list as one JSON string in CacheHelper's collect slot. Every change reads
 * that string, parses it with Gson, edits a copy and writes the whole list back through
 * saveCollect. Both insert and both delete overloads are synchronized on this object, so their
 * read-modify-write steps never interleave with one another. saveCollect, getCollect and clear are
 * not synchronized.
 */
package com.jallalia.module.im.utils

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanFavorite
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.cache.CacheHelper
import java.lang.reflect.Type

object CollectUtils {

    /**
     * Each item is stored as a copy with isSelected set to false, so selection state is never
     * persisted; the call replaces the whole stored list.
     */
    fun saveCollect(msg: List<BeanFavorite>) {
        val list = mutableListOf<BeanFavorite>()
        for (item in msg) {
            list.add(item.copy(isSelected = false))
        }
        CacheHelper.getInstance().saveCollect(JsonUtils.getJsonStr(list))
    }

    /**
     * Returns null when nothing is stored or the JSON fails to parse (the exception is only
     * printed); otherwise it returns a fresh mutable list.
     */
    fun getCollect(): MutableList<BeanFavorite>? {
        val collect = CacheHelper.getInstance().collect
        val msg: MutableList<BeanFavorite>? =
            if (!TextUtils.isEmpty(collect))
                try {
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds BeanFavorite objects rather than plain maps.
                    val type: Type = object : TypeToken<ArrayList<BeanFavorite?>?>() {}.getType()
                    JsonUtils.defaultGson.fromJson<MutableList<BeanFavorite>?>(collect, type)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            else null
        return msg?.toMutableList()
    }


    /**
     * Without the lock, two concurrent inserts could read the same old string, and one write would
     * drop the other's item.
     */
    @Synchronized
    fun insert(bean: BeanFavorite) {
        val collect = CacheHelper.getInstance().collect
        val msg: MutableList<BeanFavorite>? =
            if (!TextUtils.isEmpty(collect))
                try {
                    val type: Type = object : TypeToken<ArrayList<BeanFavorite?>?>() {}.getType()
                    JsonUtils.defaultGson.fromJson<MutableList<BeanFavorite>?>(collect, type)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            else null
        // New items go to index 0, so the list is newest first. If the stored data is missing or
        // unparsable, the store is rewritten to hold only this bean.
        msg?.toMutableList()?.let {
            it.add(0, bean)
            saveCollect(it)
        } ?: run {
            val list = mutableListOf<BeanFavorite>()
            list.add(bean)
            saveCollect(list)
        }
    }

    @Synchronized
    fun insert(bean: List<BeanFavorite>) {
        val collect = CacheHelper.getInstance().collect
        val msg: MutableList<BeanFavorite>? =
            if (!TextUtils.isEmpty(collect))
                try {
                    val type: Type = object : TypeToken<ArrayList<BeanFavorite?>?>() {}.getType()
                    JsonUtils.defaultGson.fromJson<MutableList<BeanFavorite>?>(collect, type)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            else null
        msg?.toMutableList()?.let {
            // addAll at index 0 keeps the batch order: stored [a, b] plus batch [x, y] becomes [x,
            // y, a, b].
            it.addAll(0, bean)
            saveCollect(it)
        } ?: run {
            val list = mutableListOf<BeanFavorite>()
            list.addAll(bean)
            saveCollect(list)
        }
    }

    @Synchronized
    fun delete(id: Long) {
        CacheHelper.getInstance().collect.let {
            val msg: MutableList<BeanFavorite>? =
                if (!TextUtils.isEmpty(it))
                    try {
                        val type: Type =
                            object : TypeToken<ArrayList<BeanFavorite?>?>() {}.getType()
                        JsonUtils.defaultGson.fromJson<MutableList<BeanFavorite>?>(it, type)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                else null
            // Nothing is written when the store is empty or unparsable. Every entry with a
            // matching id is removed, including duplicates.
            msg?.toMutableList()?.let {
                it.removeAll { x -> x.id == id }
                saveCollect(it)
            }
        }
    }

    @Synchronized
    fun delete(ids: String) {
        // For example, "3,7" removes ids 3 and 7. Each piece is parsed with toLong when it is
        // compared against a stored entry, so a blank or non-numeric piece throws
        // NumberFormatException.
        val ls = ids.split(",")
        CacheHelper.getInstance().collect.let {
            val msg: MutableList<BeanFavorite>? =
                if (!TextUtils.isEmpty(it))
                    try {
                        val type: Type =
                            object : TypeToken<ArrayList<BeanFavorite?>?>() {}.getType()
                        JsonUtils.defaultGson.fromJson<MutableList<BeanFavorite>?>(it, type)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                else null
            msg?.toMutableList()?.let {
                ls.forEach { s ->
                    it.removeAll { x -> x.id == s.toLong() }
                }
                saveCollect(it)
            }
        }
    }

    /**
     * 清除收藏
     */
    fun clear() {
        CacheHelper.getInstance().clearCollect()
    }

}
