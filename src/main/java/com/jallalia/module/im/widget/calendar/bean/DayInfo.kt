/*
 * Calendar day whose equality and hash use only year, month and day, so the selection and
 * conversation flags never affect matching or set lookups.
 */
package com.jallalia.module.im.widget.calendar.bean

class DayInfo(val year: Int,
              val month: Int,
              val curDay: Int,
              var hasConversation: Boolean = false,
              val startDay: Int = 1,
              endDay: Int = -1,
              var selected: Boolean = false) {

    override fun equals(other: Any?): Boolean {
        val otherVal = other as? DayInfo ?: return false
        return this.year==otherVal.year && this.month==otherVal.month && this.curDay==otherVal.curDay
    }

    override fun hashCode(): Int {
        return (year * 31 + month) * 31 + curDay
    }
}
