/*
 * Pairs one AlbumDetailBean header with a mutable list of AlbumDetailBean children.
 */
package com.jallalia.encryptalbum.bean

data class GroupEntity(var header: AlbumDetailBean,var childs : MutableList<AlbumDetailBean>)
