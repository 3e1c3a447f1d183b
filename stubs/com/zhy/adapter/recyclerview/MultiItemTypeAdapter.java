// Stand-in for zhy base-rvadapter (com.zhy.adapter.recyclerview.MultiItemTypeAdapter, not served): the project carries
// its own port in com.jallalia.lib.framework.widget.adapter; this name is that adapter, and its OnItemClickListener is
// the port's listener, so the project's adapters take it.
package com.zhy.adapter.recyclerview;

import android.content.Context;

import java.util.List;

public class MultiItemTypeAdapter<T> extends com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter<T> {

    public interface OnItemClickListener extends com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter.OnItemClickListener {
    }

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        super(context, datas);
    }
}
