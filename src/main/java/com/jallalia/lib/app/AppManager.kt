/*
 * Tracks open activities on one stack held in the companion object, so every AppManager shares it;
 * the lazy instance is the usual entry point. Activities are pushed with addActivity and taken off
 * by finishActivity or removeActivity. Several members use the stack with !!, so they throw if no
 * activity was ever added. finishActivitys, and the methods that call it, only finish activities
 * and leave their entries on the stack.
 */
package com.jallalia.lib.app

import android.app.Activity
import android.content.Context
import com.tencent.mars.xlog.Mloger
import java.util.Stack

class AppManager {
    /**
     * Throws NullPointerException until addActivity has been called once.
     */
    val count: Int
        get() = activityStack!!.size
    @JvmName("countOf") fun getCount() = count

    fun addActivity(activity: Activity) {
        // The stack is created lazily on the first add, not at construction.
        if (activityStack == null) {
            activityStack = Stack()
        }
        activityStack!!.add(activity)
    }

    fun topActivity(): Activity? {
        if (activityStack == null) {
            throw NullPointerException("Activity stack is Null,your Activity must extend KJActivity")
        }
        // The top is the most recently added entry, and an empty stack gives null.
        return if (activityStack!!.isEmpty()) {
            null
        } else activityStack!!.lastElement()
    }

    fun getActivity(index: Int): Activity? {
        if (activityStack == null) {
            throw NullPointerException("Activity stack is Null,your Activity must extend KJActivity")
        }
        // Index 0 is the oldest entry; an index at or past the size gives null rather than
        // throwing.
        return if (count <= index) {
            null
        } else activityStack!![index]
    }

    fun findActivity(cls: Class<*>): Activity? {
        activityStack ?: return null
        for (activity in activityStack!!) {
            // Compares exact runtime classes, so a subclass of cls does not match; the first
            // (oldest) match is returned.
            if (activity?.javaClass == cls) {
                return activity
            }
        }
        return null
    }

    fun findActivityCount(cls: Class<*>): Int {
        activityStack ?: return 0
        var count = 0
        for (activity in activityStack!!) {
            if (activity.javaClass == cls) {
                count++
            }
        }
        return count
    }

    fun finishActivity() {
        // lastElement throws NoSuchElementException when the stack is empty.
        val activity = activityStack!!.lastElement()
        finishActivity(activity)
    }

    fun finishActivity(activity: Activity?) {
        if (activity != null) {
            activityStack!!.remove(activity)
            activity.finish()
        }
    }

    /** 移除一个Activity  */
    fun removeActivity(activity: Activity?) {
        if (activity != null) {
            activityStack!!.remove(activity)
        }
    }

    fun finishActivity(cls: Class<*>) {
        activityStack ?: return
        // Matches are collected into a separate list first, so removing them from the stack does
        // not disturb the iteration.
        val matched = activityStack!!.filter { it.javaClass == cls }
        for (activity in matched) {
            finishActivity(activity)
        }
    }


    fun finishActivity(cls: String) {
        // Iterates over a copy because finishActivity removes entries. Matching uses the canonical
        // class name, e.g. "com.example.MainActivity".
        for (activity in activityStack!!.toList()) {
            Mloger.d("类型---------------------------------$activity   ")
            if (activity.javaClass.canonicalName == cls) {
                Mloger.d("对比----------------(" + activity.javaClass.canonicalName + ")-----------------" + activity + "     (" + cls + ")")
                finishActivity(activity)
            }
        }
    }

    fun containsActivity(cls: Class<*>): Boolean {
        for (activity in activityStack!!) {
            if (activity.javaClass == cls) return true
        }
        return false
    }

    fun finishOthersActivitys(cls: Class<*>) {
        for (activity in activityStack!!) {
            if (activity.javaClass != cls) {
                // Entries are finished but stay on the stack until removeActivity is called for
                // them.
                finishActivitys(activity)
            }
        }
    }

    fun finishFinishActivity(cls: Class<*>) {
        for (activity in activityStack!!) {
            if (activity.javaClass == cls) {
                finishActivitys(activity)
            }
        }
    }


    /**
     * 结束页面（不从栈中移除）
     */
    fun finishActivitys(activity: Activity?) {
        activity?.finish()
    }

    fun finishAllActivity() {
        var i = 0
        val size = activityStack!!.size
        // The size is read once before the loop, then the whole stack is cleared after every entry
        // has been finished.
        while (i < size) {
            if (activityStack!![i] != null) {
                activityStack!![i].finish()
            }
            i++
        }
        activityStack!!.clear()
    }

    /**
     * 退出应用程序
     */
    @Deprecated("")
    fun AppExit(cxt: Context) {
        appExit(cxt)
    }

    fun appExit(context: Context) {
        try {
            finishAllActivity()
            // Exits with status 0, or with -1 if finishing or exiting throws an Exception.
            Runtime.getRuntime().exit(0)
        } catch (e: Exception) {
            Runtime.getRuntime().exit(-1)
        }
    }

    fun exitsPackage(packageName: String): Boolean {
        activityStack ?: return false
        for (activity in activityStack!!) {
            val cName = activity.componentName.className
            // Substring test on the full class name, so "com.app" matches
            // "com.app.ui.MainActivity".
            if (cName.contains(packageName)) {
                return true
            }
        }
        return false
    }

    companion object {
        private var activityStack: Stack<Activity>? = null
        @JvmStatic fun getInstance() = instance
        @get:JvmName("instance")
        val instance: AppManager by lazy {
            AppManager()
        }
    }
}
