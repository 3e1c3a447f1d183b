/*
 * Pairs one header media item with a mutable list of child items.
 */
package com.jallalia.encryptalbum.bean

import com.jallalia.lib.api.circle.BeanMomentMedia

data class MomentGroupEntity(
    var header: BeanMomentMedia,
    var childs: MutableList<BeanMomentMedia>
)
