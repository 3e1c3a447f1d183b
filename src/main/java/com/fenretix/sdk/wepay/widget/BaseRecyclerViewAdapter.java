/*
 * Owns its own copy of the item list for a RecyclerView. It gives each holder a callback that
 * writes a changed item back at the holder's current position and redraws only that row.
 */
package com.fenretix.sdk.wepay.widget;

import androidx.recyclerview.widget.RecyclerView;

import com.fenretix.sdk.wepay.features.payment.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over its data list; each holder binds its item and may replace it.
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends BaseViewHolder<T>> extends RecyclerView.Adapter<VH> {
    /**
     * setData copies into this list, so later changes to the caller's list are not seen. getData
     * returns this list itself, so changing it directly needs a notify call.
     */
    private final List<T> data = new ArrayList<>();

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bind(data.get(position), item -> {
            // Reads the position when the callback fires rather than the bound one, because rows
            // may have moved since binding. A position of -1 or one out of range drops the update.
            int index = holder.getAdapterPosition();
            if (index >= 0 && index < data.size()) {
                data.set(index, item);
                notifyItemChanged(index);
            }
        }, position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
