// Stand-in for zhy base-rvadapter (com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper, not served): the
// project carries its own port in com.jallalia.lib.framework.widget.adapter.wrapper, so the name points there.
package com.zhy.adapter.recyclerview.wrapper

typealias HeaderAndFooterWrapper<T> = com.jallalia.lib.framework.widget.adapter.wrapper.HeaderAndFooterWrapper<T>
