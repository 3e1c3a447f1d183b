/*
 * Serializable holder for a merge flag, title, content and url; defaults are false and empty
 * strings.
 */
package com.jallalia.im.basic.bean

import java.io.Serializable

data class MsgMerge(var hasMerge: Boolean = false, var title: String = "", var content: String = "",
                    var url: String = ""): Serializable
