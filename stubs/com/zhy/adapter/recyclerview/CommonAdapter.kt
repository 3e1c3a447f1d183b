// Stand-in for zhy base-rvadapter (com.zhy.adapter.recyclerview.CommonAdapter, not served): the project carries its own
// port of this library in com.jallalia.lib.framework.widget.adapter, so the name points there.
package com.zhy.adapter.recyclerview

typealias CommonAdapter<T> = com.jallalia.lib.framework.widget.adapter.CommonAdapter<T>
