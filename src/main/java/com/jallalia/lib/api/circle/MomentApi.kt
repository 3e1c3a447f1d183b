/*
 * Collects the moment endpoint paths as compile-time constants, each starting with a slash.
 */
package com.jallalia.lib.api.circle

object MomentApi {

    const val MOMENT_ALBUM="/moments/album/all/list"
    const val MOMENT_ALBUM_INFO="/moments/profile"
    const val POST="/moments/add_moment"
    const val REQUEST_AUDIT="/moments/audit"


}
