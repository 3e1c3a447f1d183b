/*
 * Wraps a single integer model with no default, so callers must supply it.
 */
package com.jallalia.lib.im.bean

data class BeanDoubleRevokeModel(
        var model: Int,
)
