/*
 * Shows a phone-brand-specific guide for enabling notifications and background running. When
 * invoked, it lowercases the brand and picks the vivo guide on an exact "vivo" match, or the OPPO
 * guide for every other value. It then builds a title and an HTML body from the activity's string
 * resources in a fixed step order and passes both to AroUtils.goProblemDetailActivity. The
 * activity is used only to resolve strings, so the text follows the locale in force when invoke
 * runs.
 */
package com.jallalia.entry.ui

import com.jallalia.entry.R
import com.jallalia.lib.arouter.AroUtils

/**
 * Holds the brand and the activity but reads nothing from them until invoke, so constructing the
 * action has no side effects and does no work.
 */
class BrandTutorialAction(private val brand: String, private val activity: MainActivity) : () -> Unit {

    /**
     * Each call rebuilds the title and body from scratch and keeps no state, so invoking the same
     * instance again opens the page again with the current resource text.
     */
    override fun invoke() {

        // Matching uses the lowercased brand, so "vivo" and "Vivo" both select the first guide; an
        // empty string, "oppo", "xiaomi" or any other value falls through to the else branch.
        when (brand.toLowerCase()) {
            "vivo" -> {
                // The vivo guide has three sections in this order: the notification permission
                // through the status bar settings, a second notification permission path through
                // more settings and permission management, and allowing high background battery
                // use. Each section ends with its own screenshot. The "（2）" label uses literal
                // full-width parentheses and is not taken from a string resource, so it is never
                // translated.
                val title = activity.getString(R.string.app_vivo_notice_tutorial)
                // Body is HTML. " &gt;&gt; " renders as ">>" between menu steps, <br> breaks
                // lines, and each section ends with a screenshot img tag. Only markup is literal;
                // all visible labels come from string resources, so translations change text
                // without touching layout.
                val content = StringBuilder()
                        .append("<p><b>")
                        .append(activity.getString(R.string.vivo_message_reminder_setting_instructions))
                        .append("</b>")
                        .append("<br><b>")
                        .append(activity.getString(R.string.first_open_notify_permission))
                        .append("</b>")
                        .append("<br>")
                        .append(activity.getString(R.string.desk_setting))
                        .append(" &gt;&gt; ")
                        .append(activity.getString(R.string.select_status_bar))
                        .append(" &gt;&gt; ")
                        .append(activity.getString(R.string.select_jx_im))
                        .append(" &gt;&gt; ")
                        .append(activity.getString(R.string.set_switch_open))
                        .append("<br><img alt=\"\" src=\"http://img.host.example/admin/pic/fcf37924c22e11e8b412107b4446f14c.png\" title=\"Image: http://img.host.example/admin/pic/fcf37924c22e11e8b412107b4446f14c.png\">")
                        .append("<br><br><br><b>")
                        .append(activity.getString(R.string.open_notify_permission))
                        .append("（2）")
                        .append("</b><br>")
                        .append(activity.getString(R.string.desk_setting))
                        .append(" &gt;&gt; ")
                        .append(activity.getString(R.string.select_more_setting))
                        .append(" &gt;&gt; ")
                        .append(activity.getString(R.string.select_permission_manage))
                        .append(" &gt;&gt; ")
                        .append(activity.getString(R.string.select_jx_im))
                        .append("&gt;&gt; ")
                        .append(activity.getString(R.string.open_switch))
                        .append("<br><img alt=\"\" src=\"http://img.host.example/admin/pic/00b3fbfdc22f11e8b412107b4446f14c.png\"><br><br><b>")
                        .append(activity.getString(R.string.open_background_high_use_battery))
                        .append("</b><br>")
                        .append(activity.getString(R.string.desk_setting))
                        .append(" &gt;&gt; ")
                        .append(activity.getString(R.string.select_battery))
                        .append(" &gt;&gt; ")
                        .append(activity.getString(R.string.select_background_high_use_battery))
                        .append(" &gt;&gt; ")
                        .append(activity.getString(R.string.set_app_open_status))
                        .append("<br><img alt=\"\" src=\"http://img.host.example/admin/pic/0719045cc22f11e8b412107b4446f14c.png\"><br></p>")
                        .toString()

                // The title and body go to the router helper as plain strings; how the HTML is
                // shown is decided by the destination screen.
                AroUtils.goProblemDetailActivity(title, content)
            }
            else -> {
                // Every brand other than vivo gets this OPPO title and guide. Its three sections
                // are the notification permission under notification management, turning off the
                // battery saving switches, and turning on the permission under the phone manager's
                // privacy and auto management entries.
                val title = activity.getString(R.string.app_oppo_notice_tutorial)
                // The same HTML conventions as the first guide apply. Some " &gt;&gt;" separators
                // here have no trailing space, so the adjacent label follows ">>" directly.
                val content = StringBuilder()
                        .append("<p><b>")
                        .append(activity.getString(R.string.oppo_message_reminder_setting_instructions))
                        .append("</b>")
                        .append("<br><br><b>")
                        .append(activity.getString(R.string.first_open_notify_permission))
                        .append("</b>")
                        .append("<br>")
                        .append(activity.getString(R.string.desk_setting))
                        .append(" &gt;&gt; ")
                        .append(activity.getString(R.string.select_status_bar))
                        .append(" &gt;&gt; ")
                        .append(activity.getString(R.string.select_notify_manage))
                        .append(" &gt;&gt;")
                        .append(activity.getString(R.string.select_jx_im))
                        .append(" &gt;&gt;  ")
                        .append(activity.getString(R.string.set_switch_open))
                        .append("<br><img alt=\"\" src=\"http://img.host.example/admin/pic/2455f5a8c22f11e8b412107b4446f14c.png\">")
                        .append("<br><br><b>")
                        .append(activity.getString(R.string.close_battery_save))
                        .append("</b><br>")
                        .append(activity.getString(R.string.desk_setting))
                        .append(" &gt;&gt; ")
                        .append(activity.getString(R.string.select_battery))
                        .append(" &gt;&gt; ")
                        .append(activity.getString(R.string.select_battery_use_save))
                        .append(" &gt;&gt;")
                        .append(activity.getString(R.string.select_jx_im))
                        .append(" &gt;&gt; ")
                        .append(activity.getString(R.string.close_all_switch))
                        .append("<br><img alt=\"\" src=\"http://img.host.example/admin/pic/27b6b996c22f11e8b412107b4446f14c.png\">")
                        .append("<br><br><br><br><b>")
                        .append(activity.getString(R.string.open_auto_permission))
                        .append("</b><br>")
                        .append(activity.getString(R.string.desk_phone_manager))
                        .append(" &gt;&gt; ")
                        .append(activity.getString(R.string.select_private_permission))
                        .append(" &gt;&gt; ")
                        .append(activity.getString(R.string.select_auto_manage))
                        .append(" &gt;&gt;")
                        .append(activity.getString(R.string.open_app))
                        .append("<br><img alt=\"\" src=\"http://img.host.example/admin/pic/27b6b996c22f11e8b412107b4446f14c.png\"><br></p>")
                        .toString()
                // Same hand-off as the vivo branch, so both guides open the same detail screen and
                // differ only in their title and body.
                AroUtils.goProblemDetailActivity(title, content)
            }
        }
    }
}
