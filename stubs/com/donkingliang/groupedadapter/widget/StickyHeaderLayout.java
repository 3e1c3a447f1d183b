// Stand-in for GroupedRecyclerViewAdapter's com.donkingliang.groupedadapter.widget.StickyHeaderLayout (not
// served): a FrameLayout around a RecyclerView; when sticky, the header of the group at the top of the list is
// shown pinned above it (a header holder made and bound by the GroupedRecyclerViewAdapter).
package com.donkingliang.groupedadapter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

public class StickyHeaderLayout extends FrameLayout {

    private boolean sticky = true;
    private RecyclerView recyclerView;
    private BaseViewHolder stickyHolder;

    public StickyHeaderLayout(Context context) {
        super(context);
    }

    public StickyHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
        updateStickyView();
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (recyclerView == null && child instanceof RecyclerView) {
            recyclerView = (RecyclerView) child;
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    updateStickyView();
                }
            });
        }
    }

    /**
     * This stub pins the header without moving it. The library also slides the pinned header up as
     * the next group's header reaches the top, which this stub never does.
     */
    private void updateStickyView() {
        if (recyclerView == null) return;
        RecyclerView.Adapter<?> a = recyclerView.getAdapter();
        int first = -1;
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }
        if (!sticky || !(a instanceof GroupedRecyclerViewAdapter) || first < 0) {
            if (stickyHolder != null) stickyHolder.itemView.setVisibility(GONE);
            return;
        }
        GroupedRecyclerViewAdapter adapter = (GroupedRecyclerViewAdapter) a;
        int group = adapter.getGroupPositionForPosition(first);
        if (group < 0 || !adapter.hasHeader(group)) {
            if (stickyHolder != null) stickyHolder.itemView.setVisibility(GONE);
            return;
        }
        if (stickyHolder == null) {
            stickyHolder = (BaseViewHolder) adapter.onCreateViewHolder(this, GroupedRecyclerViewAdapter.TYPE_HEADER);
            super.addView(stickyHolder.itemView, -1, stickyHolder.itemView.getLayoutParams());
        }
        adapter.onBindHeaderViewHolder(stickyHolder, group);
        stickyHolder.itemView.setVisibility(VISIBLE);
    }
}
