// Stand-in for GroupedRecyclerViewAdapter (com.donkingliang.groupedadapter.adapter, not served): a
// RecyclerView.Adapter over groups, each with an optional header, its children and an optional footer; the
// subclass gives counts, layouts and binds; positions are mapped to (group, child) here.
package com.donkingliang.groupedadapter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_CHILD = 3;

    protected Context mContext;

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    /** Number of adapter items the group takes: header + children + footer. */
    public int countGroupItem(int groupPosition) {
        int count = 0;
        if (groupPosition >= 0 && groupPosition < getGroupCount()) {
            if (hasHeader(groupPosition)) count++;
            count += getChildrenCount(groupPosition);
            if (hasFooter(groupPosition)) count++;
        }
        return count;
    }

    /** Adapter items of groups [start, start + count). */
    public int countGroupRangeItem(int start, int count) {
        int sum = 0;
        for (int i = start; i < start + count && i < getGroupCount(); i++) sum += countGroupItem(i);
        return sum;
    }

    /** The group the adapter position falls in, or -1. */
    public int getGroupPositionForPosition(int position) {
        int count = 0;
        int groups = getGroupCount();
        for (int i = 0; i < groups; i++) {
            count += countGroupItem(i);
            if (position < count) return i;
        }
        return -1;
    }

    /** The child index within its group for the adapter position, or -1 for a header/footer. */
    public int getChildPositionForPosition(int groupPosition, int position) {
        if (groupPosition < 0 || groupPosition >= getGroupCount()) return -1;
        int start = countGroupRangeItem(0, groupPosition);
        int child = position - start - (hasHeader(groupPosition) ? 1 : 0);
        return child >= 0 && child < getChildrenCount(groupPosition) ? child : -1;
    }

    /** TYPE_HEADER, TYPE_FOOTER or TYPE_CHILD for the adapter position. */
    public int judgeType(int position) {
        int itemCount = 0;
        int groups = getGroupCount();
        for (int i = 0; i < groups; i++) {
            if (hasHeader(i)) {
                itemCount++;
                if (position < itemCount) return TYPE_HEADER;
            }
            itemCount += getChildrenCount(i);
            if (position < itemCount) return TYPE_CHILD;
            if (hasFooter(i)) {
                itemCount++;
                if (position < itemCount) return TYPE_FOOTER;
            }
        }
        return TYPE_CHILD;
    }

    @Override
    public int getItemCount() {
        return countGroupRangeItem(0, getGroupCount());
    }

    @Override
    public int getItemViewType(int position) {
        // This stub always returns one of the three fixed types. In the library, a subclass can
        // give its own view types through getHeaderViewType, getChildViewType and
        // getFooterViewType, which this stub lacks. Here getHeaderLayout, getFooterLayout and
        // getChildLayout only ever receive 1, 2 or 3.
        return judgeType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout;
        if (viewType == TYPE_HEADER) layout = getHeaderLayout(viewType);
        else if (viewType == TYPE_FOOTER) layout = getFooterLayout(viewType);
        else layout = getChildLayout(viewType);
        View view = LayoutInflater.from(mContext).inflate(layout, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = judgeType(position);
        int group = getGroupPositionForPosition(position);
        if (type == TYPE_HEADER) {
            onBindHeaderViewHolder((BaseViewHolder) holder, group);
        } else if (type == TYPE_FOOTER) {
            onBindFooterViewHolder((BaseViewHolder) holder, group);
        } else {
            onBindChildViewHolder((BaseViewHolder) holder, group, getChildPositionForPosition(group, position));
        }
    }

    public void notifyGroupChanged(int groupPosition) {
        int index = countGroupRangeItem(0, groupPosition);
        int count = countGroupItem(groupPosition);
        if (count > 0) notifyItemRangeChanged(index, count);
    }

    /** Call after groups [groupPosition, groupPosition + count) were added to the data. */
    public void notifyGroupRangeInserted(int groupPosition, int count) {
        int index = countGroupRangeItem(0, groupPosition);
        int itemCount = countGroupRangeItem(groupPosition, count);
        if (itemCount > 0) notifyItemRangeInserted(index, itemCount);
    }
}
