package com.fenretix.sdk.wepay.features.payment;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenretix.utils.function.Consumer;

/**
 * A view holder that binds one item; sub replaces the item in its adapter.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public abstract void bind(T item, Consumer<T> sub, int position);
}
