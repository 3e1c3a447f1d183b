// Stand-in for zhy base-rvadapter (com.zhy.adapter.recyclerview.base.ViewHolder, not served): the project carries its
// own port in com.jallalia.lib.framework.widget.adapter.base, so the name points there.
package com.zhy.adapter.recyclerview.base

typealias ViewHolder = com.jallalia.lib.framework.widget.adapter.base.ViewHolder
