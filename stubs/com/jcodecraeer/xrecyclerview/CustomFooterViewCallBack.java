// Stand-in for XRecyclerView's com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack (not served): told when the
// custom load-more footer given to XRecyclerView.setFootView starts loading, completes, or shows "no more".
package com.jcodecraeer.xrecyclerview;

import android.view.View;

public interface CustomFooterViewCallBack {
    void onLoadingMore(View yourFooterView);

    void onLoadMoreComplete(View yourFooterView);

    void onSetNoMore(View yourFooterView, boolean noMore);
}
