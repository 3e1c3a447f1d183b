package com.jallalia.lib.utlis

/**
 * The phone's ROM (maker's system) and its version, as utilcode's RomUtils reads them.
 */
object RomUtils {

    @JvmStatic
    fun getRomInfo(): com.blankj.utilcode.util.RomUtils.RomInfo = com.blankj.utilcode.util.RomUtils.getRomInfo()
}
