/*
 * Extends an item view delegate with a convert variant that also receives the update payloads.
 */
package com.jallalia.lib.framework.widget.adapter.base;

import java.util.List;

public interface ExtendItemViewDelegate<T> extends ItemViewDelegate<T> {
    void convert(ViewHolder holder, T t, int position, List<Object> payloads);
}
